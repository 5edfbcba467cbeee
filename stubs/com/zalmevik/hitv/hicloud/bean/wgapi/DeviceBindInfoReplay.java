// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the device id registered for a wifi module, if any.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

public class DeviceBindInfoReplay extends BaseInfo {
    public String bindDeviceId;

    public String getBindDeviceId() { return bindDeviceId; }
}
