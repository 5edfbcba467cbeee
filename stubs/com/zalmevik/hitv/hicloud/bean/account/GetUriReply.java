// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the address of a partner's OAuth page.
package com.zalmevik.hitv.hicloud.bean.account;

public class GetUriReply extends ReplyInfo {
    public String uri;

    public String getUri() { return uri; }
}
