// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the devices bound to the customer.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceListReplay extends BaseInfo {
    public List<Device> deviceList = new ArrayList<Device>();

    public int getDeviceCount() { return deviceList.size(); }
    public List<Device> getDeviceList() { return deviceList; }
}
