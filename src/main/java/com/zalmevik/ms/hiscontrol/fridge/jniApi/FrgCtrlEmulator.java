/*
 * Carries the state strings, local command, reply frame and outgoing command bytes that
 * FrgCtrlLogicHandler reads and writes directly through these package-private fields.
 */
package com.zalmevik.ms.hiscontrol.fridge.jniApi;

public class FrgCtrlEmulator {
    public static final int CMD_TYPE_102 = 0x66;
    public static final int CMD_SUBTYPE_0 = 0x0;
    public static final int CMD_SUBTYPE_64 = 0x40;
    String cmd_local;
    String devConfig;
    String curState;
    String newState;
    String devStatus;
    /**
     * Raw reply bytes from the device; this stays null until setRspFrame is called, and
     * parseRsp_state returns -1 while it is null.
     */
    byte[] commandRspFrame;
    byte[] cmd_send2dev;

    public FrgCtrlEmulator() {
        newState = "";
        curState = "";
        devConfig = "";
        cmd_local = "";
        commandRspFrame = null;
        devStatus = "";
    }

    public void setCurState(String state) {
        curState = state;
    }

    public String getNewState() {
        return newState;
    }

    public String getDevStatus() {
        return devStatus;
    }

    public String getDevConfig() {
        return devConfig;
    }

    public void setRspFrame(byte[] frame) {
        commandRspFrame = frame;
    }

    public void setCmdLocal(String localcmd) {
        cmd_local = localcmd;
    }

    public byte[] getCommand() {
        return cmd_send2dev;
    }

    /**
     * Replaces the command with a zero-filled array of cmdlen bytes; getCommand returns null
     * before the first call.
     */
    void setCommand(int cmdlen) {
        cmd_send2dev = new byte[cmdlen];
    }
}
