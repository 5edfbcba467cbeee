// Stands in for the maker's cloud SDK and its account server, which can't be had: accounts,
// sign-on, tokens and SMS codes, kept in the process's in-memory Cloud. SMS codes go to the log.
package com.zalmevik.hitv.hicloud.service;

import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.BlogInfo;
import com.zalmevik.hitv.hicloud.bean.account.BlogStatusReply;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.GetUriReply;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.ThirdAccountOauthLoginReplay;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static com.zalmevik.hitv.hicloud.service.Cloud.CLOUD;
import static com.zalmevik.hitv.hicloud.service.Cloud.fail;

/**
 * Each call answers at once from memory, with no network request. Accounts, sessions and SMS codes
 * therefore end with the process, whereas the maker's account server keeps accounts across
 * restarts.
 */
public class HiCloudAccountService {
    private static final Random RANDOM = new Random();
    private final HiSDKInfo info;

    public HiCloudAccountService(HiSDKInfo info) {
        this.info = info;
    }

    public AppCodeReply appAuth(Map<String, String> map) {
        AppCodeReply r = new AppCodeReply();
        if (SDKUtil.isEmpty(map.get("appKey")) || SDKUtil.isEmpty(map.get("appSecret"))) {
            return fail(r, Cloud.BAD_APP, "unknown app");
        }
        r.code = Cloud.newId();
        CLOUD.appCodes.put(r.code, true);
        return r;
    }

    /** This cloud keeps no single-sign-on sessions, so the reply is always 0: sign on anonymously. */
    public AppCodeSSO appAuthSSO(Map<String, String> map) {
        AppCodeSSO r = new AppCodeSSO();
        AppCodeReply app = appAuth(map);
        r.code = app.code;
        return app.reply == 0 ? r : fail(r, Cloud.BAD_APP, "unknown app");
    }

    /** An empty login name opens an anonymous session. */
    public SignonReplyInfo signon(Map<String, String> map) {
        if (!knownApp(map)) {
            return fail(new SignonReplyInfo(), Cloud.BAD_APP, "unknown app code");
        }
        if (SDKUtil.isEmpty(map.get("loginName"))) {
            return CLOUD.signon(0);
        }
        Map<String, String> a = CLOUD.find(map.get("loginName"));
        if (a == null || !a.get("password").equals(map.get("password"))) {
            return fail(new SignonReplyInfo(), Cloud.WRONG_PASSWORD, "wrong name or password");
        }
        return CLOUD.signon(Integer.parseInt(a.get("customerId")));
    }

    public SignonReplyInfo register(Map<String, String> map) {
        SignonReplyInfo r = new SignonReplyInfo();
        String name = map.get("loginName");
        if (!knownApp(map)) {
            return fail(r, Cloud.BAD_APP, "unknown app code");
        } else if (SDKUtil.isEmpty(name) || CLOUD.find(name) != null) {
            return fail(r, Cloud.NAME_USED, "name taken");
        } else if (badPassword(map.get("password"))) {
            return fail(r, Cloud.BAD_PASSWORD, "password must have 6 to 15 characters");
        }
        String problem = contactProblem(map, null);
        if (problem != null) {
            return fail(r, problem, "contact taken or invalid");
        }
        Map<String, String> a = new ConcurrentHashMap<String, String>();
        for (String key : new String[] { "loginName", "password", "mobilePhone", "email" }) {
            if (map.get(key) != null) {
                a.put(key, map.get(key));
            }
        }
        int id = CLOUD.ids.incrementAndGet();
        a.put("customerId", String.valueOf(id));
        CLOUD.accounts.put(id, a);
        return CLOUD.signon(id);
    }

    public CustomerInfo getCustomerInfo() {
        CustomerInfo r = new CustomerInfo();
        Map<String, String> a = CLOUD.account(info.getToken());
        if (a == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        r.loginName = a.get("loginName");
        r.name = r.loginName;
        r.nickName = a.get("nickName");
        r.mobilePhone = a.get("mobilePhone");
        r.address = a.get("address");
        r.email = a.get("email");
        r.gender = a.containsKey("sex") ? Integer.parseInt(a.get("sex")) : 0;
        r.birth = a.containsKey("birthday") ? Long.parseLong(a.get("birthday")) : 0;
        return r;
    }

    public ReplyInfo updateCustomerInfo(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        Map<String, String> a = CLOUD.account(info.getToken());
        if (a == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        String problem = contactProblem(map, a);
        if (problem != null) {
            return fail(r, problem, "contact taken or invalid");
        }
        try {
            Integer.parseInt(map.get("sex"));
            Long.parseLong(map.get("birthday"));
        } catch (NumberFormatException e) {
            return fail(r, Cloud.BAD_REQUEST, "sex and birthday must be numbers");
        }
        for (String key : new String[] { "nickName", "mobilePhone", "sex", "birthday", "address", "email" }) {
            if (map.get(key) != null) {
                a.put(key, map.get(key));
            }
        }
        return r;
    }

    public PicList getCustomerPicList() {
        PicList r = new PicList();
        return CLOUD.account(info.getToken()) == null ? fail(r, Cloud.BAD_TOKEN, "token invalid") : r;
    }

    /** Reply 0 when no account has the number. */
    public ReplyInfo validateMobile(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        if (CLOUD.session(info.getToken()) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        return CLOUD.find(map.get("mobilePhone")) == null ? r : fail(r, Cloud.PHONE_USED, "number taken");
    }

    /** Reply 0 when no account has the name. */
    public ReplyInfo validateUserName(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        if (CLOUD.session(info.getToken()) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        return CLOUD.find(map.get("loginName")) == null ? r : fail(r, Cloud.NAME_USED, "name taken");
    }

    /** Texts a code to the account's number, for findPassswordByCode. */
    public ReplyInfo findPassswordCode(Map<String, String> map) {
        if (CLOUD.session(info.getToken()) == null) {
            return fail(new ReplyInfo(), Cloud.BAD_TOKEN, "token invalid");
        }
        Map<String, String> a = CLOUD.find(map.get("loginName"));
        if (a == null || a.get("mobilePhone") == null) {
            return fail(new ReplyInfo(), Cloud.NOT_FOUND, "no such account");
        }
        return sendCode(a.get("mobilePhone"));
    }

    public ReplyInfo findPassswordByCode(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        Map<String, String> a = CLOUD.find(map.get("loginName"));
        if (CLOUD.session(info.getToken()) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        } else if (a == null || !takeCode(a.get("mobilePhone"), map.get("checkCode"))) {
            return fail(r, Cloud.BAD_CODE, "wrong code");
        } else if (badPassword(map.get("newPwd"))) {
            return fail(r, Cloud.BAD_PASSWORD, "password must have 6 to 15 characters");
        }
        a.put("password", map.get("newPwd"));
        return r;
    }

    public ReplyInfo modifyPassword(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        Map<String, String> a = CLOUD.account(info.getToken());
        if (a == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        } else if (!a.get("password").equals(map.get("oldPwd"))) {
            return fail(r, Cloud.WRONG_PASSWORD, "wrong password");
        } else if (badPassword(map.get("newPwd"))) {
            return fail(r, Cloud.BAD_PASSWORD, "password must have 6 to 15 characters");
        }
        a.put("password", map.get("newPwd"));
        return r;
    }

    /** Swaps a live access token for a new session. */
    public SignonReplyInfo refreshToken() {
        Cloud.Session s = CLOUD.session(info.getToken());
        if (s == null) {
            return fail(new SignonReplyInfo(), Cloud.BAD_TOKEN, "token invalid");
        }
        CLOUD.sessions.remove(s.token);
        return CLOUD.signon(s.customerId);
    }

    /** Swaps a refresh token that has not expired for a new session; no token at all is a bad request. */
    public SignonReplyInfo refreshToken2(Map<String, String> map) {
        if (SDKUtil.isEmpty(map.get("refreshToken"))) {
            return fail(new SignonReplyInfo(), Cloud.BAD_REQUEST, "no refresh token");
        }
        for (Cloud.Session s : CLOUD.sessions.values()) {
            if (s.refresh.equals(map.get("refreshToken")) && Cloud.now() < s.created + Cloud.REFRESH_LIFE) {
                s.refresh = ""; // used up; the old access token still runs to its own end
                return CLOUD.signon(s.customerId);
            }
        }
        return fail(new SignonReplyInfo(), Cloud.BAD_REFRESH_TOKEN, "refresh token invalid");
    }

    /** Ends the session of the token. */
    public ReplyInfo logout(Map<String, String> map) {
        ReplyInfo r = new ReplyInfo();
        return CLOUD.session(info.getToken()) != null && CLOUD.sessions.remove(info.getToken()) != null ? r
                : fail(r, Cloud.BAD_TOKEN, "token invalid");
    }

    public ReplyInfo sendMobileAuthCode(String token, String phone) {
        return CLOUD.session(token) == null ? fail(new ReplyInfo(), Cloud.BAD_TOKEN, "token invalid") : sendCode(phone);
    }

    public ReplyInfo checkMobileAuthCode(String token, String phone, String code) {
        ReplyInfo r = new ReplyInfo();
        if (CLOUD.session(token) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        return takeCode(phone, code) ? r : fail(r, Cloud.BAD_CODE, "wrong code");
    }

    public BlogStatusReply getBinders() {
        BlogStatusReply r = new BlogStatusReply();
        if (CLOUD.session(info.getToken()) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        for (String name : new String[] { "QQ", "Sina" }) {
            BlogInfo b = new BlogInfo();
            b.blogName = name;
            r.blogList.add(b);
        }
        return r;
    }

    /**
     * No partner's sign-in page can be had, so the address handed out is the app's own callback with
     * a one-time code, as the partner would send it back after the user signed in.
     */
    public GetUriReply getUri(Map<String, String> map) {
        GetUriReply r = new GetUriReply();
        if (CLOUD.session(map.get("accessToken")) == null) {
            return fail(r, Cloud.BAD_TOKEN, "token invalid");
        }
        r.uri = map.get("callBackPath") + "?code=" + Cloud.newId() + "&mblogId=" + map.get("mblogId");
        return r;
    }

    /** Signs on the account this device holds with the partner, made on first use. */
    public ThirdAccountOauthLoginReplay thirdAccountOauthLogin(Map<String, String> map) {
        ThirdAccountOauthLoginReplay r = new ThirdAccountOauthLoginReplay();
        if (!knownApp(map)) {
            return fail(r, Cloud.BAD_APP, "unknown app code");
        } else if (!("&" + map.get("callbackParams")).matches(".*&code=[^&]+.*")) {
            return fail(r, Cloud.BAD_CODE, "no partner code");
        }
        String name = "oauth" + map.get("thirdPlatformId") + "_" + map.get("deviceId");
        Map<String, String> a = CLOUD.find(name);
        if (a == null) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("loginName", name);
            m.put("password", Cloud.newId().substring(0, 12));
            m.put("appCode", map.get("appCode"));
            r.signonReplyInfo = register(m);
        } else {
            r.signonReplyInfo = CLOUD.signon(Integer.parseInt(a.get("customerId")));
        }
        return r;
    }

    private static boolean knownApp(Map<String, String> map) {
        return map.get("appCode") != null && CLOUD.appCodes.containsKey(map.get("appCode"));
    }

    private static boolean badPassword(String password) {
        return password == null || password.length() < 6 || password.length() > 15;
    }

    /** The code for a mobile number or e-mail that is malformed or held by another account, else null. */
    private static String contactProblem(Map<String, String> map, Map<String, String> self) {
        String email = map.get("email");
        Map<String, String> phoneOwner = CLOUD.find(map.get("mobilePhone"));
        if (phoneOwner != null && phoneOwner != self) {
            return Cloud.PHONE_USED;
        } else if (!SDKUtil.isEmpty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Cloud.BAD_EMAIL;
        }
        for (Map<String, String> a : CLOUD.accounts.values()) {
            if (a != self && !SDKUtil.isEmpty(email) && email.equals(a.get("email"))) {
                return Cloud.EMAIL_USED;
            }
        }
        return null;
    }

    /** Texts a new code to the number, at most once a minute; the stand-in writes it to the log. */
    private static ReplyInfo sendCode(String phone) {
        String[] last = CLOUD.smsCodes.get(String.valueOf(phone));
        if (last != null && Cloud.now() - Long.parseLong(last[1]) < 60) {
            return fail(new ReplyInfo(), Cloud.TRY_LATER, "a code was sent less than a minute ago");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CLOUD.smsCodes.put(String.valueOf(phone), new String[] { code, String.valueOf(Cloud.now()) });
        Log.i(Cloud.TAG, "SMS to " + phone + ": your code is " + code);
        return new ReplyInfo();
    }

    /** True, and the code used up, when it is the one last texted to the number. */
    private static boolean takeCode(String phone, String code) {
        String[] sent = CLOUD.smsCodes.get(String.valueOf(phone));
        if (sent == null || SDKUtil.isEmpty(code) || !sent[0].equals(code)) {
            return false;
        }
        CLOUD.smsCodes.put(String.valueOf(phone), new String[] { "", sent[1] });
        return true;
    }
}
