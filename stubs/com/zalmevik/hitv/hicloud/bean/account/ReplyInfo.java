// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: an account reply; reply is 0 on success, else error holds a numeric code.
package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

public class ReplyInfo {
    public int reply;
    public ErrorInfo error;

    public int getReply() { return reply; }
    public ErrorInfo getError() { return error; }
}
