// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the last status frame (Base64) a device reported.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

public class DeviceStatusByWifiIdReplay extends BaseInfo {
    public String deviceStatus;

    public String getDeviceStatus() { return deviceStatus; }
}
