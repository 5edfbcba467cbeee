// Stands in for the maker's native library frgctrl_logic (FrgCtrlLogicHandler's natives), which
// can't be had: builds and reads the fridge frames of SimHome.
package com.zalmevik.ms.hiscontrol.devicesim;

import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlLogicHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FrgCtrlLogicHandler.class, isInAndroidSdk = false)
public class ShadowFrgCtrlLogicHandler {

    @Implementation
    protected static void nativeObtainCmd_checkState(Object obj) {
        ShadowAirCtrlLogicHandler.command(obj, SimHome.frame(2, SimHome.QUERY, new int[0]));
    }

    @Implementation
    protected static int nativeParseRsp_state(Object obj, byte[] buf) {
        return ShadowAirCtrlLogicHandler.parse(obj, 2, buf);
    }

    @Implementation
    protected static int nativeObtainCmd_control(Object obj, String curState, String localCmd) {
        return ShadowAirCtrlLogicHandler.control(obj, 2, curState, localCmd);
    }
}
