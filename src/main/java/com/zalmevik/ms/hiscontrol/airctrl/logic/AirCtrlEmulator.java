/*
 * Holds the data for one command as package-visible fields that same-package code fills in: the
 * bytes to send to a device, current and new state strings, device configuration, status and the
 * raw response frame.
 */
package com.zalmevik.ms.hiscontrol.airctrl.logic;

/**
 * 对命令数据的基础封装
 *
 */
public class AirCtrlEmulator {
    public static final int CMD_TYPE_102 = 102;
    public static final int CMD_SUBTYPE_0 = 0;
    public static final int CMD_SUBTYPE_64 = 64;
    
    byte[] cmd_send2dev;
    String newState = "";
    String curState = "";
    String devConfig = "";
    String cmd_local = "";
    
    byte[] commandRspFrame = null; /* 响应帧  */
    String devStatus = "";

    public void setCurState(String state){
        curState = state;
    }
    
    public String getNewState(){
        return newState;
    }
    
    public String getDevStatus(){
        return devStatus;
    }
    
    public String getDevConfig(){
        return devConfig;
    }

    public void setRspFrame (byte[] frame){
        commandRspFrame = frame;
    }
    
    public void setCmdLocal(String local){
    	cmd_local = local;
    }
    
    public byte[] getCommand() {
    	return cmd_send2dev;
    }
    
    /**
     * Allocates a fresh zero-filled buffer of the given length and replaces any earlier command;
     * getCommand returns null until this is called.
     */
    void setCommand(int length) {
    	cmd_send2dev = new byte[length];
    }
}
