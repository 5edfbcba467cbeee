// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: a device bound to the customer.
package com.zalmevik.hitv.hicloud.bean.wgapi;

public class Device {
    public String wifiId;
    public String wgDeviceId;
    public String areaName;
    public String deviceNickName;

    public String getWifiId() { return wifiId; }
    public String getWgDeviceId() { return wgDeviceId; }
    public String getAreaName() { return areaName; }
    public String getDeviceNickName() { return deviceNickName; }
}
