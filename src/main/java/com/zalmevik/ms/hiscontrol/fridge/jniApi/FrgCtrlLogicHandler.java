/*
 * Bridges to the native frgctrl_logic library by passing this handler to native code and then
 * copying the command bytes or state left in its fields into a FrgCtrlEmulator. The check-state
 * and control calls build outgoing commands, and parseRsp_state decodes a reply frame into a new
 * state.
 */
package com.zalmevik.ms.hiscontrol.fridge.jniApi;

import android.util.Log;

public class FrgCtrlLogicHandler {

    public static final String TAG = "MS_HISCTRL_LOGIC";
    private static native void nativeObtainCmd_checkState(Object obj);
    private static native int nativeParseRsp_state(Object obj, byte[] buf);
    private static native int nativeObtainCmd_control(Object obj, String curState, String localCmd);
    
    static {
        Log.d(TAG, "load libfrgctrl_logic library");
        // Loading happens in the static initializer, so the native methods are bound before any
        // instance exists; a missing library makes class initialisation fail.
        System.loadLibrary("frgctrl_logic");
    }
    /**
     * After construction, Java never writes these fields, cmdlen or the cmdbuf contents, so copied
     * lengths and states are whatever the last native call left.
     */
    String devState;
    String devConfig;
    String newState;
    String checkResult;
    int devType;
    byte[] tmp;
    byte[] cmdbuf;
    int cmdlen;
    public FrgCtrlLogicHandler() {
        devState = null;
        devConfig = null;
        newState = null;
        checkResult = null;
        devType = -1;
        cmdbuf = new byte[100];
        cmdlen = 0;
    }
    
    public void obtainCommand_checkState(FrgCtrlEmulator emulator) {
        Log.d(TAG, "obtain command for check fridge state");
        // Gets a fresh 100-byte buffer on each call; the arraycopy below throws if cmdlen exceeds
        // the buffer length.
        cmdbuf = new byte[100];
        nativeObtainCmd_checkState(this);
        emulator.setCommand(cmdlen);
        System.arraycopy(cmdbuf, 0, emulator.cmd_send2dev, 0, cmdlen);
        Log.d(TAG, "command length is:" + cmdlen);
    }

    public int obtainCommand_control(FrgCtrlEmulator emulator) {
        int ret;

        Log.d(TAG, "local command is" + emulator.cmd_local);
        Log.d(TAG, "curStates are:" + emulator.curState);
        // Unlike the check-state call, this one does not reallocate cmdbuf, and a nonzero ret
        // leaves the emulator's command and newState unchanged.
        ret = nativeObtainCmd_control(this, emulator.curState, emulator.cmd_local);
        if (ret == 0) {
            emulator.setCommand(cmdlen);
            System.arraycopy(cmdbuf, 0, emulator.cmd_send2dev, 0, cmdlen);
            emulator.newState = newState;
        } else {
            Log.d(TAG, "101#0:" + emulator.cmd_local + "cannot be excuted");
        }
        return ret;
    }

    public int parseRsp_state(FrgCtrlEmulator emulator) {
        int ret;

        if(emulator.commandRspFrame != null) {
            for(int i = 0; i < emulator.commandRspFrame.length; i ++) {
                // Masking with 255 turns the signed byte into 0..255, so byte -1 logs as "ff".
                String temp = Integer.toHexString((emulator.commandRspFrame[i] & 255));
                Log.d(TAG, temp);
            }
            ret = nativeParseRsp_state(this,emulator.commandRspFrame);
            if(ret == 0) {
                emulator.newState = devState;
                return ret;
            } else {
                emulator.newState = null;
                return ret;
            }
        } else {
            Log.d(TAG, "command response frame is not valid");
            return -1;
        }
    }
}
