// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one OAuth partner.
package com.zalmevik.hitv.hicloud.bean.account;

public class BlogInfo {
    public String blogName;

    public String getBlogName() { return blogName; }
}
