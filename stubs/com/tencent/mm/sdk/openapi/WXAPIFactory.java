// Stands in for the WeChat SDK (sign-in and sharing through the WeChat app, which is not served here).
// The API it makes finds no WeChat app: nothing registers or is sent, and no sign-in ever happens.
// A sign-in response handed to the app's entry screen in its intent is still read and dispatched.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    /** Intent extras of a sign-in response: errCode (int), errStr and code (String). */
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_ERR_STR = "wx_resp_err_str";
    public static final String EXTRA_CODE = "wx_resp_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public void unregisterApp() {
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
