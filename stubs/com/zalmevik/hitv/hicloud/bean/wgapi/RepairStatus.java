// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one step of a repair booking.
package com.zalmevik.hitv.hicloud.bean.wgapi;

public class RepairStatus {
    public String name;
    public int order;

    public String getName() { return name; }
    public int getOrder() { return order; }
}
