// Stands in for the WeChat SDK (sign-in and sharing through the WeChat app, which is not served here).
// The API it makes finds no WeChat app unless the system property wechat.installed is true: then it
// plays the WeChat app. It registers, writes each share's scene and text to the log (tag WeChatStandIn)
// and answers a sign-in request by opening the app's <package>.wxapi.WXEntryActivity with a new code.
// A sign-in response handed to the app's entry screen in its intent is read and dispatched.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.util.UUID;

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

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            public void unregisterApp() {
            }

            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    Log.i("WeChatStandIn", "share to scene " + share.scene + ": "
                            + ((WXTextObject) share.message.mediaObject).text);
                } else if (req instanceof SendAuth.Req) {
                    String pkg = context.getPackageName();
                    context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, 0)
                            .putExtra(EXTRA_CODE, UUID.randomUUID().toString()));
                }
                return true;
            }

            public boolean isWXAppInstalled() {
                return Boolean.getBoolean("wechat.installed");
            }

            public int getWXAppSupportAPI() {
                return isWXAppInstalled() ? 0x21020001 : 0; // the first level that shares to the timeline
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
