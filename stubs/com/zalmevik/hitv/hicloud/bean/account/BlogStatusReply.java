// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the OAuth partners the cloud signs on through.
package com.zalmevik.hitv.hicloud.bean.account;

import java.util.ArrayList;
import java.util.List;

public class BlogStatusReply extends ReplyInfo {
    public List<BlogInfo> blogList = new ArrayList<BlogInfo>();

    public List<BlogInfo> getBlogList() { return blogList; }
}
