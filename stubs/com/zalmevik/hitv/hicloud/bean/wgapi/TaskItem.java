// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one timer: a time ("H:MM") and its commands; Gson puts the field names on the wire.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import java.util.ArrayList;
import java.util.List;

public class TaskItem {
    private String exectime;
    private List<Cmd> cmdList = new ArrayList<Cmd>();

    public String getExectime() { return exectime; }
    public void setExectime(String exectime) { this.exectime = exectime; }
    public List<Cmd> getCmdList() { return cmdList; }
    public void setCmdList(List<Cmd> cmdList) { this.cmdList = cmdList; }
}
