// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the result of a device's timers.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

public class TaskResultReplay extends BaseInfo {
}
