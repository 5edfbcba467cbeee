// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one province, city, region or road of the service area list.
package com.zalmevik.hitv.hicloud.bean.wgapi;

public class CrmArea {
    public String id;
    public String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
