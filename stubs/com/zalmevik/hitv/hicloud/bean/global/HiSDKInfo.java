// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the request envelope a service is made with.
package com.zalmevik.hitv.hicloud.bean.global;

public class HiSDKInfo {
    private String domainName;
    private String token;
    private String languageId;

    public void setDomainName(String domainName) { this.domainName = domainName; }
    public void setToken(String token) { this.token = token; }
    public String getToken() { return token; }
    public void setLanguageId(String languageId) { this.languageId = languageId; }
}
