// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the sign-on made through an OAuth partner.
package com.zalmevik.hitv.hicloud.bean.account;

public class ThirdAccountOauthLoginReplay extends ReplyInfo {
    public SignonReplyInfo signonReplyInfo;

    public SignonReplyInfo getSignonReplyInfo() { return signonReplyInfo; }
}
