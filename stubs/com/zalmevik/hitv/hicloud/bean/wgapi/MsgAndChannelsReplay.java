// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: where the push server is and which channels the customer listens on.
package com.zalmevik.hitv.hicloud.bean.wgapi;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgAndChannelsReplay extends BaseInfo {
    public String pushServerIp;
    public String pushServerPort;
    public List<String> pushChannels = new ArrayList<String>();

    public String getPushServerIp() { return pushServerIp; }
    public String getPushServerPort() { return pushServerPort; }
    public List<String> getPushChannels() { return pushChannels; }
}
