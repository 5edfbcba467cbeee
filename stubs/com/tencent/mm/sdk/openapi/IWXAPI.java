// Stands in for the WeChat SDK's API object (service not served here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
