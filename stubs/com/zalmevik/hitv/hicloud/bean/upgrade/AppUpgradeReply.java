// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the upgrade check; reply 1 means no new version, updateFlag 1 optional, 2 forced.
package com.zalmevik.hitv.hicloud.bean.upgrade;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;

public class AppUpgradeReply extends ReplyInfo {
    public int updateFlag;
    public String downloadUrl;
    public String signatureVerified;
    public long size;
    public String desc;
    public String versionName;
    public String checkSum;

    public int getUpdateFlag() { return updateFlag; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getSignatureVerified() { return signatureVerified; }
    public long getSize() { return size; }
    public String getDesc() { return desc; }
    public String getVersionName() { return versionName; }
    public String getCheckSum() { return checkSum; }
}
