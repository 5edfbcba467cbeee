// Stands in for the maker's native libraries hijson, hiconnect and HisenseControl (JniInterface's
// natives), which can't be had: the device stack on SimHome's network. Announcements and answers
// come through JniInterface's callbacks on the main looper, after the call has returned.
package com.zalmevik.ms.hiscontrol.devicesim;

import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.device.JniInterface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JniInterface.class, isInAndroidSdk = false)
public class ShadowJniInterface {

    @Implementation
    protected static int start(String hostname, int hostnameLen, int disableCache, String sslOption) {
        SimHome.started = true;
        for (SimHome.Device d : SimHome.DEVICES) {
            if (d.online) {
                SimHome.announce(d);
            }
        }
        return 0;
    }

    @Implementation
    protected static int finish() {
        SimHome.started = false;
        return 0;
    }

    /** The device forgets the home network and waits for Wi-Fi setup again. */
    @Implementation
    protected static int reset(String did) {
        SimHome.Device d = SimHome.find(did);
        if (d == null || !d.online) {
            return -1;
        }
        d.online = false;
        SimHome.announce(d);
        return 0;
    }

    @Implementation
    protected static int cmdSend(final String did, final byte[] cmd, int cmdLen) {
        final SimHome.Device d = SimHome.find(did);
        if (!SimHome.started || d == null || !d.online) {
            return -1;
        }
        SimHome.later(new Runnable() {
            @Override
            public void run() {
                byte[] answer = SimHome.receive(d, cmd);
                if (answer == null) {
                    JniInterface.cmdListener(did, 1, new byte[0], 0);
                } else {
                    JniInterface.cmdListener(did, 0, answer, answer.length);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected static void configureFinish() {
        SimHome.configuring = false;
    }

    /** Every device waiting for setup joins the network named; they come online soon after. */
    @Implementation
    protected static int configureStart(String ssid, int ssidLen, String password, int passwordLen,
            String sType, int sTypeLen) {
        if (ssid == null || ssid.isEmpty()) {
            return -1;
        }
        SimHome.configuring = true;
        SimHome.later(new Runnable() {
            @Override
            public void run() {
                for (SimHome.Device d : SimHome.DEVICES) {
                    if (SimHome.configuring && !d.online) {
                        d.online = true;
                        if (SimHome.started) {
                            SimHome.announce(d);
                        }
                    }
                }
            }
        });
        return 0;
    }

    @Implementation
    protected static DeviceInfo[] getDeviceList() {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (SimHome.Device d : SimHome.DEVICES) {
            if (SimHome.started && d.online) {
                list.add(new DeviceInfo(d.wifiId, "1.0", "", d.code, 0, d.kind));
            }
        }
        return list.toArray(new DeviceInfo[0]);
    }
}
