// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one level of the service area list.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class RepairTaskAreaReply extends BaseInfo {
    public List<CrmArea> areas = new ArrayList<CrmArea>();

    public List<CrmArea> getAreas() { return areas; }
}
