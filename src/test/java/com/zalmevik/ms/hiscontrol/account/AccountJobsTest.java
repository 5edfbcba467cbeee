package com.zalmevik.ms.hiscontrol.account;

import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.await;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.awaitStart;
import static com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.control.wxapi.WXEntryActivity;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account screens against the cloud stand-in, and the input rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Controllers of every screen opened through start(), kept so that tearDown can pause and stop
     * each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // the launcher does this before any account screen opens; the preferences need it
        UtilsAppInfo.appContext = null; // static: it would keep an earlier test's application
        UtilsAppInfo.initAppInfo(RuntimeEnvironment.getApplication());
        // made once per process, with the application of its time; each test has a new application
        ReflectionHelpers.setStaticField(AccountManager.class, "singleInstance", null);
        // static too: screens that earlier tests left open would still get the account events
        ReflectionHelpers.<List<?>>getStaticField(AccountManager.class, "accountListeners").clear();
    }

    @After
    public void tearDown() {
        // Pause comes before stop, in the order of the activity lifecycle.
        for (ActivityController<?> c : screens) {
            c.pause().stop();
        }
        // Set by weChatSignsOn; without it, later tests would see WeChat as installed.
        System.clearProperty("wechat.installed");
    }

    @Test
    public void passwordLogin() {
        // A fresh number per test, so registering never hits an account made by an earlier run.
        String phone = phone();
        account(phone, "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        login(login, "", "secret1");
        // An empty name is rejected before any request is sent, so the toast is already there.
        assertEquals(text(R.string.notify_name_empty), toast());
        login(login, phone, "wrong12");
        // A wrong password is only known from the cloud's answer, so this polls for the toast.
        await(() -> text(R.string.error_pwd).equals(toast()));
        login(login, phone, "secret1");
        assertMainScreen(login);
        assertEquals(phone, UtilsPersistence.getLoginName());
        assertEquals(phone, AccountManager.getUniqueInstance().getUsername());
        // The token in the preferences and the one held by AccountManager must be the same.
        assertEquals(UtilsPersistence.getToken(), AccountManager.getUniqueInstance().checkoutUserInfo().getToken());
        // the next login screen offers the stored name
        assertEquals(phone, ((EditText) start(LoginActivity.class, null).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void demo() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.Demo).performClick();
        assertMainScreen(login);
        assertTrue(UtilsPersistence.isDemo());
        // Demo mode signs in without any token.
        assertEquals("", UtilsPersistence.getToken());
    }

    @Test
    public void registerWithSmsCode() {
        String phone = phone();
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("Register", true));
        set(reg, R.id.phone, phone);
        // The phone check answers asynchronously; the tick appears when the number is accepted.
        await(() -> reg.findViewById(R.id.img_check_name).getVisibility() == View.VISIBLE);
        // a name typed after the phone was accepted leaves the phone accepted
        set(reg, R.id.username, "name1");
        smsCodeThenPassword(reg, phone, "secret1");
        assertEquals(phone, UtilsPersistence.getLoginName());
    }

    @Test
    public void registerFailureShowsItsOwnToast() {
        String phone = phone();
        account(phone, "secret1");
        // Skips the code step by opening the password screen directly for a number that already
        // has an account.
        PasswordActivity pwd = start(PasswordActivity.class, new Intent().putExtra("Register", true).putExtra("phone", phone));
        password(pwd, "secret2", "secret2");
        pwd.findViewById(R.id.btn_finish).performClick();
        // not followed by the code-request toast of the next case
        await(() -> text(R.string.register_failed).equals(toast()));
        // A failed registration opens no further screen.
        assertNull(shadowOf(pwd).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenLogin() {
        String phone = phone();
        account(phone, "oldpwd1");
        // The FindPassword extra puts the same screen into reset mode.
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("FindPassword", true));
        set(reg, R.id.phone, phone);
        smsCodeThenPassword(reg, phone, "newpwd1");
        assertFalse(UtilsPersistence.isDemo());
    }

    @Test
    public void partnerCallbackSignsOn() {
        LoginActivity login = start(LoginActivity.class, null);
        // the network check runs the device's ping, which .ci/run puts in place
        login.findViewById(R.id.btn_qq).performClick();
        // The login screen's start intent is used to open the OAuth screen itself.
        Activity oauth = start(OAuthLoginActivity.class, awaitStart(login));
        // The WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // the stand-in hands out the callback address that the partner's page would go to
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertTrue(oauth.isFinishing());
        assertMainScreen(login);
    }

    @Test
    public void weChatMissing() {
        LoginActivity login = start(LoginActivity.class, null);
        // Without the wechat.installed property, WeChat counts as missing.
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals(text(R.string.notify_install_wechat), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An error code of -4 with a message: the entry screen toasts a fixed prefix followed by
        // that message, then finishes.
        Intent refused = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -4)
                .putExtra(WXAPIFactory.EXTRA_ERR_STR, "denied");
        WXEntryActivity wx = start(WXEntryActivity.class, refused);
        assertEquals("登录失败:denied", toast());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void weChatSignsOn() {
        // Makes WeChat count as installed for this test.
        System.setProperty("wechat.installed", "true");
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_wechat).performClick();
        // the WeChat app answers with a code at the app's entry screen
        Intent answer = awaitStart(login);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertMainScreen(start(WXEntryActivity.class, answer));
    }

    @Test
    public void showHidePassword() {
        LoginActivity login = start(LoginActivity.class, null);
        EditText pw = login.findViewById(R.id.password);
        // The first click shows the password as plain text; the second restores the password
        // variation.
        login.findViewById(R.id.btn_pwd_display).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pw.getInputType());
        login.findViewById(R.id.btn_pwd_display).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());
    }

    @Test
    public void userNamePattern() {
        LoginActivity login = start(LoginActivity.class, null);
        // Each name breaks the format: only two characters, a leading dot, a trailing dot, a
        // space, a '#'. The assertion's message names the one that failed.
        for (String name : new String[] { "ab", ".abc", "abc.", "a b", "abc#d" }) {
            login(login, name, "secret1");
            assertEquals(name, text(R.string.notify_name_format), toast());
        }
    }

    @Test
    public void phonePattern() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("FindPassword", true));
        // A number starting with 2, one containing a letter, and one with ten digits all fail the
        // format check.
        for (String phone : new String[] { "23812345678", "1381234567a", "1381234567" }) {
            set(reg, R.id.phone, phone);
            reg.findViewById(R.id.btn_next).performClick();
            assertEquals(phone, text(R.string.notify_invalid_phone), toast());
        }
        set(reg, R.id.phone, "13812345678");
        reg.findViewById(R.id.btn_next).performClick();
        assertEquals(text(R.string.please_input_checksum), toast());
    }

    @Test
    public void passwordRules() {
        PasswordActivity pwd = start(PasswordActivity.class, new Intent().putExtra("Register", true));
        // The first two break the length rule (5 and 16 characters), the last two contain a space
        // or a dot, which each get their own toast.
        String[] bad = { "abc12", "abcdefghij123456", "abc 123", "abc.123" };
        int[] toasts = { R.string.please_input_correct_password, R.string.please_input_correct_password,
                R.string.invalid_password, R.string.invalid_password };
        for (int i = 0; i < bad.length; i++) {
            password(pwd, bad[i], bad[i]);
            assertEquals(bad[i], text(toasts[i]), toast());
            assertFalse(pwd.findViewById(R.id.btn_finish).isClickable());
        }
        // '-', '{' and '}' are accepted, but a confirmation that differs still keeps finish
        // disabled.
        password(pwd, "a-b{c}1", "a-b{c}2");
        assertFalse(pwd.findViewById(R.id.btn_finish).isClickable());
        password(pwd, "a-b{c}1", "a-b{c}1");
        assertTrue(pwd.findViewById(R.id.btn_finish).isClickable());
        // the password changed after the two matched
        set(pwd, R.id.ed_password, "a-b{c}3");
        assertFalse(pwd.findViewById(R.id.btn_finish).isClickable());
    }

    @Test
    public void codeButtonCountsDownFromSixty() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("Register", true));
        TextView button = reg.findViewById(R.id.btn_checksum);
        for (int tick = 1; tick <= 61; tick++) {
            // Each call stands for one tick of the timer.
            reg.onAccountInfoNotify(2004, 0); // what the one-second timer posts
            idle();
            // Tick 1 shows 59 and tick 60 shows 0; tick 61 brings back the obtain_checksum label.
            if (tick == 1 || tick == 60) {
                assertEquals((60 - tick) + "秒", button.getText().toString());
            }
        }
        assertEquals(text(R.string.obtain_checksum), button.getText().toString());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the screen through resume before it is handed back.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Asks for the texted code, enters it and the new password; the main screen follows. */
    private void smsCodeThenPassword(RegisterActivity reg, String phone, String password) {
        // Requests the code; smsCode then waits for it to show up in the log.
        reg.findViewById(R.id.btn_checksum).performClick();
        set(reg, R.id.checksum, smsCode(phone));
        reg.findViewById(R.id.btn_next).performClick();
        PasswordActivity pwd = start(PasswordActivity.class, awaitStart(reg));
        password(pwd, password, password);
        pwd.findViewById(R.id.btn_finish).performClick();
        assertMainScreen(pwd);
    }

    private static void login(LoginActivity login, String name, String password) {
        set(login, R.id.username, name);
        set(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
    }

    private static void password(PasswordActivity pwd, String password, String confirm) {
        EditText pw = set(pwd, R.id.ed_password, password);
        // Robolectric's setText does not move focus, so focus loss is reported by hand to trigger
        // the password check.
        pw.getOnFocusChangeListener().onFocusChange(pw, false);
        set(pwd, R.id.ed_confirmPwd, confirm);
    }

    private static EditText set(Activity a, int id, String value) {
        EditText e = a.findViewById(id);
        e.setText(value);
        return e;
    }

    /** An account made through the app's own register call. */
    private static void account(String phone, String password) {
        // A one-element array so the lambda can write the result.
        int[] event = { -1 };
        // Only events 8 and 9 are recorded; any other event keeps the earlier value.
        AccountManager.accountListener l = (msg, error) -> event[0] = msg == 8 || msg == 9 ? msg : event[0];
        AccountManager.addAccoutListener(l);
        AccountManager.getUniqueInstance().register(phone, password, null, "1", phone);
        await(() -> event[0] >= 0);
        // Removing the listener keeps the static list from holding it into later steps.
        AccountManager.rmAccountListener(l);
        // 8 is the event the app sends once registration succeeds.
        assertEquals(8, event[0]);
    }

    /**
     * Added to the clock so that two calls in the same microsecond still get different numbers.
     */
    private static int phones = 0;

    private static String phone() {
        // 139 followed by eight zero-padded digits taken from microseconds plus the counter,
        // modulo 10^8; a value of 12345 gives 13900012345.
        return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    /** The code the cloud stand-in texted to the number: it writes it to the log. */
    private static String smsCode(String phone) {
        String[] code = { null };
        // Matches the phone, a non-digit, then the last run of 4 to 8 digits before only
        // non-digits to the end of the line. The loop keeps the last match, so the newest code
        // wins.
        Pattern p = Pattern.compile(phone + "\\D.*?(\\d{4,8})\\D*$");
        await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                Matcher m = p.matcher(item.msg);
                if (m.find()) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    private static void assertMainScreen(Activity from) {
        Intent it = awaitStart(from);
        assertEquals(HisControlMainActivity.class.getName(), it.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, it.getFlags());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        // Returns null before any toast, so await conditions can compare safely from the start.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.showtext)).getText().toString();
    }
}
