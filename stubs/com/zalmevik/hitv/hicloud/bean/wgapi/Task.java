// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: a repair booking; dates are epoch milliseconds, commentCreateDate 0 until evaluated.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import java.util.ArrayList;
import java.util.List;

public class Task {
    public long id;
    public String deviceId;
    public String serviceType;
    public long createDate;
    public long updateDate;
    public long commentCreateDate;
    public List<RepairStatus> statusList = new ArrayList<RepairStatus>();
    public List<RepairStatus> allStatusList = new ArrayList<RepairStatus>();

    public long getId() { return id; }
    public String getDeviceId() { return deviceId; }
    public String getServiceType() { return serviceType; }
    public long getCreateDate() { return createDate; }
    public long getUpdateDate() { return updateDate; }
    public long getCommentCreateDate() { return commentCreateDate; }
    public List<RepairStatus> getStatusList() { return statusList; }
    public List<RepairStatus> getAllStatusList() { return allStatusList; }
}
