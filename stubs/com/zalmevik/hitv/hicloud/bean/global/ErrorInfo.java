// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the error a failed reply carries.
package com.zalmevik.hitv.hicloud.bean.global;

public class ErrorInfo {
    private String errorCode;
    private String errorName;

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorName() { return errorName; }
    public void setErrorName(String errorName) { this.errorName = errorName; }

    @Override
    public String toString() {
        return "ErrorInfo[" + errorCode + ": " + errorName + "]";
    }
}
