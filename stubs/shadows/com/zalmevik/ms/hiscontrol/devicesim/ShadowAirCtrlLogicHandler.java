// Stands in for the maker's native library airctrl_logic (AirCtrlLogicHandler's natives), which
// can't be had: builds and reads the air conditioner frames of SimHome.
package com.zalmevik.ms.hiscontrol.devicesim;

import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.configs.ConfigDiagnosis;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = AirCtrlLogicHandler.class, isInAndroidSdk = false)
public class ShadowAirCtrlLogicHandler {

    @Implementation
    protected static void nativeObtainCmd_102_0(Object handler) {
        command(handler, SimHome.frame(1, SimHome.QUERY, new int[0]));
    }

    @Implementation
    protected static int nativeObtainCmd_101_0(Object handler, String states, String cmd) {
        return control(handler, 1, states, cmd);
    }

    @Implementation
    protected static int nativeParseRsp_102_0(Object handler, byte[] rspFrame) {
        return parse(handler, 1, rspFrame);
    }

    @Implementation
    protected static int nativeCheckDevStatus(Object handler, byte[] rspFrame) throws JSONException {
        if (SimHome.values(1, rspFrame, SimHome.ANSWER) == null) {
            return -1;
        }
        JSONObject result = new JSONObject();
        for (String key : ConfigDiagnosis.diagnosisList) {
            result.put(key, 0);
        }
        for (int i = 4; i < rspFrame.length; i += 2) {
            result.put(ConfigDiagnosis.diagnosisList[rspFrame[i]], rspFrame[i + 1]);
        }
        ReflectionHelpers.setField(handler, "checkResult", result.toString());
        return 0;
    }

    /** Writes a frame into the handler's cmdbuf and cmdlen, as the native side does. */
    static void command(Object handler, byte[] frame) {
        byte[] buf = ReflectionHelpers.getField(handler, "cmdbuf");
        System.arraycopy(frame, 0, buf, 0, frame.length);
        ReflectionHelpers.setField(handler, "cmdlen", frame.length);
    }

    static int control(Object handler, int kind, String curState, String cmd) {
        int[] v = SimHome.apply(kind, curState, cmd);
        if (v == null) {
            return 1;
        }
        ReflectionHelpers.setField(handler, "newState", SimHome.json(kind, v));
        command(handler, SimHome.frame(kind, SimHome.CONTROL, v));
        return 0;
    }

    static int parse(Object handler, int kind, byte[] frame) {
        int[] v = SimHome.values(kind, frame, SimHome.ANSWER);
        if (v == null) {
            return -1;
        }
        ReflectionHelpers.setField(handler, "devState", SimHome.json(kind, v));
        return 0;
    }
}
