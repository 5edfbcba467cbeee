// Stands in for the WeChat SDK's request base (sign-in and sharing service, not served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
