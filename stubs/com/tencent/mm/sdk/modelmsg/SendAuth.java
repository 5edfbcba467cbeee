// Stands in for the WeChat SDK's sign-in request and response (service not served here).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1; // the type WXEntryActivity takes for a sign-in response
        }
    }
}
