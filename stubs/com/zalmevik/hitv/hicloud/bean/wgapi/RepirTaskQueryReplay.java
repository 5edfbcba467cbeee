// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the customer's repair bookings.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class RepirTaskQueryReplay extends BaseInfo {
    public List<Task> tasks = new ArrayList<Task>();

    public List<Task> getTasks() { return tasks; }
}
