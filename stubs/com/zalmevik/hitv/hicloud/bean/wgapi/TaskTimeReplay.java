// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the timers saved for a device.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskTimeReplay extends BaseInfo {
    public List<TaskItem> taskItemList = new ArrayList<TaskItem>();
    public int taskMode;
    public int available;
    public int customerid;
    public long lastUpdateTime;
    public String wifiId;
    public String signatureVerified;

    public List<TaskItem> getTaskItemList() { return taskItemList; }
    public int getTaskMode() { return taskMode; }
    public int getAvailable() { return available; }
    public void setAvailable(int available) { this.available = available; }
    public int getCustomerid() { return customerid; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public String getWifiId() { return wifiId; }
    public String getSignatureVerified() { return signatureVerified; }
}
