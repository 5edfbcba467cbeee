// Stands in for the WeChat SDK's shared message (service not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public Object mediaObject;
    public String description;
}
