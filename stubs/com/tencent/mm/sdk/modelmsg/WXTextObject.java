// Stands in for the WeChat SDK's text content of a shared message (service not served here).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
