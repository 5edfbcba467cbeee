// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the single-sign-on authentication reply (0 anonymous, 1 failure, 2 existing session).
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeSSO extends ReplyInfo {
    public String code;
    public String token;

    public String getCode() { return code; }
    public String getToken() { return token; }
}
