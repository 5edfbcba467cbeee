// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one command of a timer; Gson puts the field names on the wire.
package com.zalmevik.hitv.hicloud.bean.wgapi;

public class Cmd {
    private int cmdId;
    private int cmdParm;
    private int cmdOrder;

    public int getCmdId() { return cmdId; }
    public void setCmdId(int cmdId) { this.cmdId = cmdId; }
    public int getCmdParm() { return cmdParm; }
    public void setCmdParm(int cmdParm) { this.cmdParm = cmdParm; }
    public int getCmdOrder() { return cmdOrder; }
    public void setCmdOrder(int cmdOrder) { this.cmdOrder = cmdOrder; }
}
