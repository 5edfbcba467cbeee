// Stands in for the WeChat SDK's response base (sign-in and sharing service, not served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
