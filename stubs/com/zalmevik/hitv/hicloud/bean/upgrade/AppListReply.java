// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: an app list that AppListParser fills.
package com.zalmevik.hitv.hicloud.bean.upgrade;

import java.util.ArrayList;
import java.util.List;

public class AppListReply {
    public int totalCount;
    public String bannerPic;
    public String backgroundPic;
    private final List<AppInfo> list = new ArrayList<AppInfo>();

    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public void setBannerPic(String bannerPic) { this.bannerPic = bannerPic; }
    public void setBackgroundPic(String backgroundPic) { this.backgroundPic = backgroundPic; }
    public List<AppInfo> getList() { return list; }
}
