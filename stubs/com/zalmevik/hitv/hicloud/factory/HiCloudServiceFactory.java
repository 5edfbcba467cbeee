// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: hands
// out the services, which all serve from the process's one in-memory cloud.
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.FridgeService;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.service.UpgradeService;
import com.zalmevik.hitv.hicloud.service.WgApiService;

public class HiCloudServiceFactory {
    public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo info) {
        return new HiCloudAccountService(info);
    }

    public static WgApiService getWgApiService(HiSDKInfo info) {
        return new WgApiService(info);
    }

    public static FridgeService getFridgeService(HiSDKInfo info) {
        return new FridgeService(info);
    }

    public static UpgradeService getUpgradeService(HiSDKInfo info) {
        return new UpgradeService(info);
    }
}
