// Stands in for the maker's cloud servers (account, device gateway, fridge, upgrade), which can't be
// had: the one in-memory cloud that every service of this process serves from.
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.wgapi.Device;
import com.zalmevik.hitv.hicloud.bean.wgapi.Task;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

final class Cloud {
    static final String TAG = "HiCloudStandIn";
    static final long TOKEN_LIFE = 2 * 3600;
    static final int REFRESH_LIFE = 30 * 24 * 3600;

    // Codes the app reacts to
    static final String BAD_TOKEN = "100026";
    static final String TRY_LATER = "100041";
    static final String BAD_EMAIL = "201008";
    static final String BAD_PASSWORD = "201009";
    static final String EMAIL_USED = "201011";
    static final String PHONE_USED = "201058";
    static final String BAD_REFRESH_TOKEN = "202010";
    static final String WRONG_PASSWORD = "202012";
    // Codes the app only shows as a failure
    static final String BAD_APP = "100001";
    static final String BAD_REQUEST = "100002";
    static final String NOT_FOUND = "100004";
    static final String NAME_USED = "201010";
    static final String BAD_CODE = "201059";

    static final Cloud CLOUD = new Cloud();

    /** Areas, fridge catalogue, repair steps and settings, read from cloud.json beside this class. */
    final JSONObject data;
    final AtomicInteger ids = new AtomicInteger(10000);
    final Map<String, Boolean> appCodes = new ConcurrentHashMap<String, Boolean>();
    final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** customer id -> account fields, under the keys the account calls send */
    final Map<Integer, Map<String, String>> accounts = new ConcurrentHashMap<Integer, Map<String, String>>();
    final Map<String, String[]> smsCodes = new ConcurrentHashMap<String, String[]>();
    /** wifi id -> registered device; customer id -> wifi id -> that customer's binding */
    final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    final Map<Integer, Map<String, Device>> binds = new ConcurrentHashMap<Integer, Map<String, Device>>();
    /** wifi id -> the last timer upload */
    final Map<String, Map<String, String>> timers = new ConcurrentHashMap<String, Map<String, String>>();
    final Map<Integer, List<Task>> tasks = new ConcurrentHashMap<Integer, List<Task>>();

    static final class Session {
        final String token = newId();
        String refresh = newId();
        final long created = now();
        final int customerId;

        Session(int customerId) {
            this.customerId = customerId;
        }
    }

    private Cloud() {
        InputStream in = Cloud.class.getResourceAsStream("cloud.json");
        try {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException("cloud.json", e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A system property hicloud.KEY overrides the settings of cloud.json. */
    String setting(String key) {
        return System.getProperty("hicloud." + key, data.optJSONObject("settings").optString(key));
    }

    /** The live session of an access token, or null. */
    Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && now() < s.created + TOKEN_LIFE ? s : null;
    }

    /** The account signed on with an access token, or null (also for anonymous sessions). */
    Map<String, String> account(String token) {
        Session s = session(token);
        return s == null ? null : accounts.get(s.customerId);
    }

    /** The account with this login name or mobile number, or null. */
    Map<String, String> find(String name) {
        for (Map<String, String> a : accounts.values()) {
            if (name != null && (name.equals(a.get("loginName")) || name.equals(a.get("mobilePhone")))) {
                return a;
            }
        }
        return null;
    }

    /** Opens a session; customer id 0 is an anonymous one. */
    SignonReplyInfo signon(int customerId) {
        Session s = new Session(customerId);
        sessions.put(s.token, s);
        SignonReplyInfo r = new SignonReplyInfo();
        r.token = s.token;
        r.tokenCreateTime = s.created;
        r.tokenExpireTime = TOKEN_LIFE;
        r.refreshToken = s.refresh;
        r.refreshTokenExpiredTime = REFRESH_LIFE;
        r.customerId = customerId;
        return r;
    }

    Map<String, Device> binds(int customerId) {
        Map<String, Device> m = binds.get(customerId);
        if (m == null) {
            m = new ConcurrentHashMap<String, Device>();
            binds.put(customerId, m);
        }
        return m;
    }

    List<Task> tasks(int customerId) {
        List<Task> l = tasks.get(customerId);
        if (l == null) {
            l = new CopyOnWriteArrayList<Task>();
            tasks.put(customerId, l);
        }
        return l;
    }

    static <T extends ReplyInfo> T fail(T reply, String code, String name) {
        reply.reply = 1;
        reply.error = error(code, name);
        return reply;
    }

    static <T extends BaseInfo> T fail(T reply, String code, String name) {
        reply.status = "1";
        reply.errorInfo = error(code, name);
        return reply;
    }

    private static ErrorInfo error(String code, String name) {
        ErrorInfo e = new ErrorInfo();
        e.setErrorCode(code);
        e.setErrorName(name);
        return e;
    }
}
