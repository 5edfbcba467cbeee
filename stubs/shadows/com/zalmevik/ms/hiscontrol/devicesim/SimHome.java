// Stands in for the home appliances and the maker's native device libraries (hijson, hiconnect,
// HisenseControl, airctrl_logic, frgctrl_logic), which can't be had: a simulated home network with
// one air conditioner and one fridge waiting for Wi-Fi setup, and the frames they speak. The
// shadows beside this class run on it (registered in src/test/resources/robolectric.properties).
//
// Frames: [kind (1 air, 2 fridge), op, values...]; op 102 asks the state, 101 sets it, 0xE6 answers.
// Air values: power (0/1), temp (16..30); its answer adds a pair (index in
// ConfigDiagnosis.diagnosisList, level) per fault. Fridge values: mode (index in MODES),
// refrigerator, freezer. The page's states are JSON: air {"power":0,"temp":26}, fridge
// {"mode":"smart","refrigerator":5,"freezer":-18}; its commands: air a JSON object of the values
// to change, fridge a mode code. Setting devicesim.faults.<wifiId>=key=level,... puts faults on a
// device; each device reports its last answer (Base64) as the setting hicloud.status.<wifiId>.
package com.zalmevik.ms.hiscontrol.devicesim;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zalmevik.ms.hiscontrol.configs.ConfigDiagnosis;
import com.zalmevik.ms.hiscontrol.device.JniInterface;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;
import com.zalmevik.pushserver.PushServer;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimHome {
    static final byte QUERY = 102, CONTROL = 101, ANSWER = (byte) 0xE6;
    static final String[] MODES = {"smart", "eco"};
    private static final int[][] MODE_TEMPS = {{5, -18}, {6, -17}};

    /** One appliance: the code printed on its label, its Wi-Fi module's id, kind and state. */
    public static final class Device {
        public final String wifiId, code;
        final int kind;
        final int[] initial;
        int[] values;
        boolean online;

        Device(String wifiId, String code, int kind, int... values) {
            this.wifiId = wifiId;
            this.code = code;
            this.kind = kind;
            this.initial = values;
        }
    }

    public static final Device AIR = new Device("0C8C24A1E401", "ZKAC0001E401", 1, 0, 26);
    public static final Device FRIDGE = new Device("0C8C24A1E402", "ZBFR0002E402", 2, 0, 5, -18);
    static final Device[] DEVICES = {AIR, FRIDGE};
    static boolean started, configuring;

    static {
        reset();
    }

    private SimHome() {
    }

    /** Back to the start: no stack, every device waiting for Wi-Fi setup in its first state. */
    public static void reset() {
        started = false;
        configuring = false;
        for (Device d : DEVICES) {
            d.online = false;
            d.values = d.initial.clone();
            System.clearProperty("hicloud.status." + d.wifiId);
        }
    }

    static Device find(String wifiId) {
        for (Device d : DEVICES) {
            if (d.wifiId.equalsIgnoreCase(String.valueOf(wifiId))) {
                return d;
            }
        }
        return null;
    }

    /** Runs a device's message on the main looper, after the native call has returned. */
    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void announce(final Device d) {
        later(new Runnable() {
            @Override
            public void run() {
                JniInterface.devInfoListener(d.wifiId, "1.0", "", d.code, 0, d.kind, d.online ? 1 : 0);
            }
        });
    }

    /** What the device answers to a frame: its state after it, or null when it is not for it. */
    static byte[] receive(Device d, byte[] f) {
        if (f != null && f.length == 2 && f[0] == d.kind && f[1] == QUERY) {
            return answer(d);
        }
        int[] v = values(d.kind, f, CONTROL);
        if (v == null || !inRange(d.kind, v)) {
            return null;
        }
        d.values = v;
        return answer(d);
    }

    private static byte[] answer(Device d) {
        byte[] f = frame(d.kind, ANSWER, d.values);
        String faults = System.getProperty("devicesim.faults." + d.wifiId, "");
        for (String s : faults.split(",")) {
            int i = Arrays.asList(ConfigDiagnosis.diagnosisList).indexOf(s.split("=")[0]);
            if (i >= 0) {
                f = Arrays.copyOf(f, f.length + 2);
                f[f.length - 2] = (byte) i;
                f[f.length - 1] = Byte.parseByte(s.split("=")[1]);
            }
        }
        System.setProperty("hicloud.status." + d.wifiId, Base64.encodeToString(f, Base64.NO_WRAP));
        try {
            PushServer.publishDeviceStatus("wg_cus_" + UtilsPersistence.getCustomerId(), d.wifiId, f);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    static byte[] frame(int kind, byte op, int[] values) {
        byte[] f = new byte[2 + values.length];
        f[0] = (byte) kind;
        f[1] = op;
        for (int i = 0; i < values.length; i++) {
            f[2 + i] = (byte) values[i];
        }
        return f;
    }

    /** The values of a frame of this kind and op (an answer may carry faults after them), else null. */
    static int[] values(int kind, byte[] f, byte op) {
        int n = kind == 1 ? 2 : 3;
        if (f == null || f.length < 2 + n || f[0] != kind || f[1] != op
                || (f.length != 2 + n && (op != ANSWER || kind != 1 || f.length % 2 != 0))) {
            return null;
        }
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            v[i] = f[2 + i];
        }
        return v;
    }

    static boolean inRange(int kind, int[] v) {
        if (kind == 1) {
            return (v[0] == 0 || v[0] == 1) && v[1] >= 16 && v[1] <= 30;
        }
        return v[0] >= 0 && v[0] < MODES.length && v[1] == MODE_TEMPS[v[0]][0] && v[2] == MODE_TEMPS[v[0]][1];
    }

    static String json(int kind, int[] v) {
        try {
            if (kind == 1) {
                return new JSONObject().put("power", v[0]).put("temp", v[1]).toString();
            }
            return new JSONObject().put("mode", MODES[v[0]]).put("refrigerator", v[1]).put("freezer", v[2])
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The state after the page's command, or null when the command can't be carried out. */
    static int[] apply(int kind, String curState, String cmd) {
        if (kind == 2) {
            int m = Arrays.asList(MODES).indexOf(cmd);
            return m < 0 ? null : new int[] {m, MODE_TEMPS[m][0], MODE_TEMPS[m][1]};
        }
        try {
            JSONObject cur = new JSONObject(String.valueOf(curState));
            JSONObject c = new JSONObject(String.valueOf(cmd));
            int[] v = {cur.getInt("power"), cur.getInt("temp")};
            for (Iterator<String> k = c.keys(); k.hasNext();) {
                String key = k.next();
                int i = Arrays.asList("power", "temp").indexOf(key);
                if (i < 0) {
                    return null;
                }
                v[i] = c.getInt(key);
            }
            return inRange(kind, v) ? v : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
