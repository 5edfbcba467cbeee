// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: a gateway reply; errorInfo is null and status "0" on success.
package com.zalmevik.hitv.hicloud.bean.global;

public class BaseInfo {
    public ErrorInfo errorInfo;
    public String status = "0";

    public ErrorInfo getErrorInfo() { return errorInfo; }
    public String getStatus() { return status; }
}
