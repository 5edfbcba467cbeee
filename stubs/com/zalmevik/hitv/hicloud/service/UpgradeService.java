// Stands in for the maker's cloud SDK and its upgrade server, which can't be had: it offers the
// version that the settings upgrade.* of cloud.json (or system properties hicloud.upgrade.*) name,
// and no new version while upgrade.versionCode is empty.
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppUpgradeReply;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import static com.zalmevik.hitv.hicloud.service.Cloud.CLOUD;

public class UpgradeService {
    private final HiSDKInfo info;

    public UpgradeService(HiSDKInfo info) {
        this.info = info;
    }

    /** Reply 1 when there is no newer version than versionCode; 2 with an error on a bad token. */
    public AppUpgradeReply checkAppUpgrade(String packageName, String versionCode, String mcc, String phoneOperationBrand) {
        AppUpgradeReply r = new AppUpgradeReply();
        String newCode = CLOUD.setting("upgrade.versionCode");
        if (CLOUD.session(info.getToken()) == null) {
            Cloud.fail(r, Cloud.BAD_TOKEN, "token invalid").reply = 2;
        } else if (SDKUtil.isEmpty(newCode) || Integer.parseInt(newCode) <= Integer.parseInt(versionCode)) {
            r.reply = 1;
        } else {
            r.updateFlag = Boolean.parseBoolean(CLOUD.setting("upgrade.force")) ? 2 : 1;
            r.versionName = CLOUD.setting("upgrade.versionName");
            r.downloadUrl = CLOUD.setting("upgrade.url");
            r.checkSum = CLOUD.setting("upgrade.md5");
            r.size = Long.parseLong(CLOUD.setting("upgrade.size"));
            r.desc = CLOUD.setting("upgrade.desc");
        }
        return r;
    }
}
