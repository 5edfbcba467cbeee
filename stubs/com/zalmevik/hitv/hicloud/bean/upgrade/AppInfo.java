// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: one app of an app list.
package com.zalmevik.hitv.hicloud.bean.upgrade;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
    public long id, commentsNumber, downloadNumber, price, packageSize;
    public int grade, priceItemId, storeType, versionCode, upgradeType, keywordStartPos, keywordEndPos, playMode, rankType;
    public String name, pictureUrl, developer, lastUpdateDate, version, orderdStatus, packageName, downloadUrl, md5Sign,
            releasenote, description;
    public boolean updateFlag, runFlag, uninstallFlag, manageFlag;
    private final List<String> screenShots = new ArrayList<String>();
    private final List<String> genres = new ArrayList<String>();

    public void setId(long id) { this.id = id; }
    public void setGrade(int grade) { this.grade = grade; }
    public void setName(String name) { this.name = name; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
    public void setDeveloper(String developer) { this.developer = developer; }
    public void setCommentsNumber(long commentsNumber) { this.commentsNumber = commentsNumber; }
    public void setDownloadNumber(long downloadNumber) { this.downloadNumber = downloadNumber; }
    public void setLastUpdateDate(String lastUpdateDate) { this.lastUpdateDate = lastUpdateDate; }
    public void setVersion(String version) { this.version = version; }
    public void setPrice(long price) { this.price = price; }
    public void setPriceItemId(int priceItemId) { this.priceItemId = priceItemId; }
    public void setOrderdStatus(String orderdStatus) { this.orderdStatus = orderdStatus; }
    public void setStoreType(int storeType) { this.storeType = storeType; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public void setMd5Sign(String md5Sign) { this.md5Sign = md5Sign; }
    public void setPackageSize(long packageSize) { this.packageSize = packageSize; }
    public void setUpgradeType(int upgradeType) { this.upgradeType = upgradeType; }
    public void setReleasenote(String releasenote) { this.releasenote = releasenote; }
    public void setKeywordStartPos(int keywordStartPos) { this.keywordStartPos = keywordStartPos; }
    public void setKeywordEndPos(int keywordEndPos) { this.keywordEndPos = keywordEndPos; }
    public void setPlayMode(int playMode) { this.playMode = playMode; }
    public void setUpdateFlag(boolean updateFlag) { this.updateFlag = updateFlag; }
    public void setRunFlag(boolean runFlag) { this.runFlag = runFlag; }
    public void setUninstallFlag(boolean uninstallFlag) { this.uninstallFlag = uninstallFlag; }
    public void setManageFlag(boolean manageFlag) { this.manageFlag = manageFlag; }
    public void setDescription(String description) { this.description = description; }
    public void setRankType(int rankType) { this.rankType = rankType; }
    public List<String> getScreenShots() { return screenShots; }
    public List<String> getGenres() { return genres; }
}
