// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the app code an app authentication hands out.
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeReply extends ReplyInfo {
    public String code;

    public String getCode() { return code; }
}
