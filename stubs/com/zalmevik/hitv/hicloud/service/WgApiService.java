// Stands in for the maker's cloud SDK and its device gateway server, which can't be had: device
// bindings, timers, repair bookings and the service area list, kept in the process's in-memory
// Cloud. A device's last status is what it reported as the setting status.<wifiId>; a booking's
// step is the setting repair.step.<deviceId> or repair.step.
package com.zalmevik.hitv.hicloud.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.BindDeviceListReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.CrmArea;
import com.zalmevik.hitv.hicloud.bean.wgapi.Device;
import com.zalmevik.hitv.hicloud.bean.wgapi.DeviceBindInfoReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.DeviceStatusByWifiIdReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.MsgAndChannelsReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepairStatus;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepairTaskAreaReply;
import com.zalmevik.hitv.hicloud.bean.wgapi.RepirTaskQueryReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.Task;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskResultReplay;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskTimeReplay;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import static com.zalmevik.hitv.hicloud.service.Cloud.CLOUD;
import static com.zalmevik.hitv.hicloud.service.Cloud.fail;

public class WgApiService {
    private final HiSDKInfo info;
    private Map<String, String> account;
    private int customerId;

    public WgApiService(HiSDKInfo info) {
        this.info = info;
    }

    public BindDeviceListReplay getBindDeviceList() {
        BindDeviceListReplay r = new BindDeviceListReplay();
        if (signedOn(r)) {
            r.deviceList.addAll(CLOUD.binds(customerId).values());
        }
        return r;
    }

    /** The push server is named by the settings push.host and push.port. */
    public MsgAndChannelsReplay getMsgAndChannels(int customerId, long lastTime, String tag) {
        MsgAndChannelsReplay r = new MsgAndChannelsReplay();
        if (signedOn(r)) {
            r.pushServerIp = CLOUD.setting("push.host");
            r.pushServerPort = CLOUD.setting("push.port");
            r.pushChannels.add("wg_cus_" + this.customerId);
        }
        return r;
    }

    /** The device id registered for the wifi module; none when it was never registered. */
    public DeviceBindInfoReplay queryDeviceBindInfo(String wifiId) {
        DeviceBindInfoReplay r = new DeviceBindInfoReplay();
        Device d = CLOUD.devices.get(String.valueOf(wifiId));
        if (signedOn(r) && d != null) {
            r.bindDeviceId = d.wgDeviceId;
        }
        return r;
    }

    /** Registers the device behind a wifi module; a module the maker shipped takes only its label's code. */
    public BaseInfo createDeviceBind(String wifiId, String wgDeviceId, String areaName) {
        BaseInfo r = new BaseInfo();
        String label = CLOUD.data.optJSONObject("modules").optString(String.valueOf(wifiId), null);
        if (signedOn(r) && (SDKUtil.isEmpty(wifiId) || SDKUtil.isEmpty(wgDeviceId))) {
            return fail(r, Cloud.BAD_REQUEST, "wifi id and device id needed");
        } else if (r.errorInfo == null && label != null && !label.equalsIgnoreCase(wgDeviceId)) {
            return fail(r, Cloud.BAD_CODE, "device code does not belong to the module");
        } else if (r.errorInfo == null) {
            CLOUD.devices.put(wifiId, device(wifiId, wgDeviceId, areaName, null));
        }
        return r;
    }

    /** Binds a registered device to the customer. */
    public BaseInfo addUserDeviceBind(String wifiId, String nickName) {
        BaseInfo r = new BaseInfo();
        Device d = CLOUD.devices.get(String.valueOf(wifiId));
        if (signedOn(r) && d == null) {
            return fail(r, Cloud.NOT_FOUND, "device not registered");
        } else if (r.errorInfo == null) {
            CLOUD.binds(customerId).put(wifiId, device(wifiId, d.wgDeviceId, d.areaName, nickName));
        }
        return r;
    }

    public BaseInfo updateDeviceDefineInfo(String wifiId, String name, String area) {
        BaseInfo r = new BaseInfo();
        Device d = bound(r, wifiId);
        if (d != null) {
            d.deviceNickName = name;
            d.areaName = area;
        }
        return r;
    }

    /** Unbinds the device from the customer; md5Pwd is MD5(password + customer id). */
    public BaseInfo delUserDeviceBind(String wifiId, String md5Pwd) {
        BaseInfo r = new BaseInfo();
        if (bound(r, wifiId) != null && passwordOk(r, md5Pwd)) {
            CLOUD.binds(customerId).remove(wifiId);
        }
        return r;
    }

    /** Unbinds the device from every customer and forgets it. */
    public BaseInfo delDeviceBindAll(String wifiId, String md5Pwd) {
        BaseInfo r = new BaseInfo();
        if (bound(r, wifiId) != null && passwordOk(r, md5Pwd)) {
            CLOUD.devices.remove(wifiId);
            CLOUD.timers.remove(wifiId);
            for (Map<String, Device> m : CLOUD.binds.values()) {
                m.remove(wifiId);
            }
        }
        return r;
    }

    /** The last status frame the bound device reported (setting status.<wifiId>). */
    public DeviceStatusByWifiIdReplay getDeviceStatusByWifiId(String wifiId) {
        DeviceStatusByWifiIdReplay r = new DeviceStatusByWifiIdReplay();
        if (bound(r, wifiId) != null) {
            r.deviceStatus = CLOUD.setting("status." + wifiId);
        }
        return r;
    }

    public TaskTimeReplay getTaskTime(String wifiId) {
        TaskTimeReplay r = new TaskTimeReplay();
        if (bound(r, wifiId) == null) {
            return r;
        }
        Map<String, String> t = CLOUD.timers.get(wifiId);
        if (t != null) {
            r = new Gson().fromJson(t.get("taskItemList"), TaskTimeReplay.class);
            r.available = Integer.parseInt(t.get("available"));
            r.taskMode = Integer.parseInt(t.get("taskMode"));
            r.lastUpdateTime = Long.parseLong(t.get("time"));
        }
        r.wifiId = wifiId;
        r.customerid = customerId;
        return r;
    }

    public TaskResultReplay getTaskResult(String wifiId) {
        TaskResultReplay r = new TaskResultReplay();
        bound(r, wifiId);
        return r;
    }

    /** Keys wifiId, available, taskMode and taskItemList (JSON {"taskItemList":[...]}). */
    public BaseInfo uploadTaskTime(HashMap<String, String> map) {
        BaseInfo r = new BaseInfo();
        if (bound(r, map.get("wifiId")) != null) {
            try {
                new Gson().fromJson(map.get("taskItemList"), TaskTimeReplay.class).getTaskItemList().size();
                Integer.parseInt(map.get("available"));
                Integer.parseInt(map.get("taskMode"));
            } catch (RuntimeException e) {
                return fail(r, Cloud.BAD_REQUEST, "bad timer: " + e);
            }
            Map<String, String> t = new HashMap<String, String>(map);
            t.put("time", String.valueOf(Cloud.now()));
            CLOUD.timers.put(map.get("wifiId"), t);
        }
        return r;
    }

    public BaseInfo uploadTaskAvaiable(String wifiId, String flag) {
        BaseInfo r = new BaseInfo();
        if (bound(r, wifiId) != null && flag != null && flag.matches("[01]")) {
            Map<String, String> t = CLOUD.timers.get(wifiId);
            if (t == null) {
                t = new HashMap<String, String>();
                t.put("taskItemList", "{}");
                t.put("taskMode", "0");
                CLOUD.timers.put(wifiId, t);
            }
            t.put("available", flag);
            t.put("time", String.valueOf(Cloud.now()));
        } else if (r.errorInfo == null) {
            fail(r, Cloud.BAD_REQUEST, "flag must be 0 or 1");
        }
        return r;
    }

    /** Books a repair at the first of the repair steps named in cloud.json. */
    public BaseInfo repirTaskInsert(HashMap<String, String> map) {
        BaseInfo r = new BaseInfo();
        if (signedOn(r)) {
            Task t = new Task();
            t.id = CLOUD.ids.incrementAndGet();
            t.deviceId = map.get("deviceId");
            t.serviceType = map.get("serviceType");
            t.createDate = System.currentTimeMillis();
            t.updateDate = t.createDate;
            JSONArray steps = CLOUD.data.optJSONArray("repairSteps");
            for (int i = 0; i < steps.length(); i++) {
                RepairStatus s = new RepairStatus();
                s.name = steps.optString(i);
                s.order = i + 1;
                t.allStatusList.add(s);
            }
            t.statusList.add(t.allStatusList.get(0));
            CLOUD.tasks(customerId).add(t);
        }
        return r;
    }

    public RepairTaskAreaReply getProvinces() {
        return areas("0");
    }

    public RepairTaskAreaReply getCities(String provinceId) {
        return areas(provinceId);
    }

    public RepairTaskAreaReply getRegions(String cityId) {
        return areas(cityId);
    }

    public RepairTaskAreaReply getRoads(String regionId) {
        return areas(regionId);
    }

    /**
     * The customer's repair bookings; the three filters are sent empty. The service staff's part:
     * each booking stands at the step (1 = booked) that the setting repair.step.<deviceId>, else
     * repair.step, names.
     */
    public RepirTaskQueryReplay repirTaskQuery(String deviceId, String startDate, String endDate) {
        RepirTaskQueryReplay r = new RepirTaskQueryReplay();
        if (signedOn(r)) {
            for (Task t : CLOUD.tasks(customerId)) {
                String step = CLOUD.setting("repair.step." + t.deviceId);
                step = step.isEmpty() ? CLOUD.setting("repair.step") : step;
                int n = Math.max(1, Math.min(Integer.parseInt(step), t.allStatusList.size()));
                if (n != t.statusList.size()) {
                    t.statusList = new ArrayList<RepairStatus>(t.allStatusList.subList(0, n));
                    t.updateDate = System.currentTimeMillis();
                }
            }
            r.tasks.addAll(CLOUD.tasks(customerId));
        }
        return r;
    }

    public BaseInfo repirTaskComment(String taskId, float star, String comment) {
        BaseInfo r = new BaseInfo();
        if (signedOn(r)) {
            for (Task t : CLOUD.tasks(customerId)) {
                if (String.valueOf(t.id).equals(taskId)) {
                    t.commentCreateDate = System.currentTimeMillis();
                    Log.i(Cloud.TAG, "repair " + taskId + " rated " + star + ": " + comment);
                    return r;
                }
            }
            fail(r, Cloud.NOT_FOUND, "no such repair");
        }
        return r;
    }

    public BaseInfo repairAppFeedbackInsert(String comment, String phone, String name) {
        BaseInfo r = new BaseInfo();
        if (signedOn(r)) {
            Log.i(Cloud.TAG, "feedback from " + name + " (" + phone + "): " + comment);
        }
        return r;
    }

    /** True when the token is a customer's; else the reply carries the token error. */
    private boolean signedOn(BaseInfo r) {
        account = CLOUD.account(info.getToken());
        if (account == null) {
            fail(r, Cloud.BAD_TOKEN, "token invalid");
            return false;
        }
        customerId = Integer.parseInt(account.get("customerId"));
        return true;
    }

    /** The customer's binding of the device, or null with the error in the reply. */
    private Device bound(BaseInfo r, String wifiId) {
        Device d = signedOn(r) ? CLOUD.binds(customerId).get(String.valueOf(wifiId)) : null;
        if (d == null && r.errorInfo == null) {
            fail(r, Cloud.NOT_FOUND, "device not bound");
        }
        return d;
    }

    private boolean passwordOk(BaseInfo r, String md5Pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((account.get("password") + customerId).getBytes(StandardCharsets.UTF_8));
            if (String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(md5Pwd)) {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        fail(r, Cloud.WRONG_PASSWORD, "wrong password");
        return false;
    }

    private RepairTaskAreaReply areas(String parentId) {
        RepairTaskAreaReply r = new RepairTaskAreaReply();
        JSONArray list = CLOUD.data.optJSONObject("areas").optJSONArray(String.valueOf(parentId));
        if (!signedOn(r) || list == null) {
            return r;
        }
        for (int i = 0; i < list.length(); i++) {
            CrmArea a = new CrmArea();
            a.id = list.optJSONArray(i).optString(0);
            a.name = list.optJSONArray(i).optString(1);
            r.areas.add(a);
        }
        return r;
    }

    private static Device device(String wifiId, String wgDeviceId, String areaName, String nickName) {
        Device d = new Device();
        d.wifiId = wifiId;
        d.wgDeviceId = wgDeviceId;
        d.areaName = areaName;
        d.deviceNickName = nickName;
        return d;
    }
}
