/*
 * Robolectric tests of the user page for a signed-in account: logout, password change, profile
 * update and city choice. setUp clears the AccountManager and AreaInfoProvider singletons and the
 * static account listeners, replaces the main screen's static handler with one that records
 * message codes in toMain, signs in a fresh user, stores its profile, then builds UserActivity.
 * Results of these actions arrive asynchronously, so tests confirm them with waitUntil, which
 * idles the main looper between checks.
 */
package com.zalmevik.ms.hiscontrol.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.areainfo.AreaInfoProvider;
import com.zalmevik.ms.hiscontrol.deviceadd.SignedInHome;
import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user page of a signed-in user: logout, change password, profile, city. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private String name;
    private final List<Integer> toMain = new ArrayList<Integer>();
    private ActivityController<UserActivity> controller;
    private UserActivity a;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UtilsAppInfo.appContext = null;
        UtilsAppInfo.initAppInfo(app);
        // Nulls the static singleInstance of AccountManager and mAreaInfoProvider of
        // AreaInfoProvider, so getUniqueInstance builds new ones instead of returning those an
        // earlier test left.
        for (Class<?> c : new Class<?>[] { AccountManager.class, AreaInfoProvider.class }) {
            java.lang.reflect.Field f = c.getDeclaredField(c == AccountManager.class ? "singleInstance" : "mAreaInfoProvider");
            f.setAccessible(true);
            f.set(null, null);
        }
        // statics that screens left open by earlier tests still hold: they would answer the logout
        ReflectionHelpers.<List<?>>getStaticField(AccountManager.class, "accountListeners").clear();
        // the main screen under the user page, as Settings leaves it
        HisControlMainActivity.mCallbackHander = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toMain.add(msg.what);
            }
        };
        // an account of the cloud stand-in, signed in as the login screen leaves it
        name = "user" + System.nanoTime();
        // 139 plus the last eight digits of nanoTime, zero padded, 11 digits in all; nanoTime
        // 123456789012 gives 13956789012.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        SignedInHome.signIn(name, phone);
        UserInfo info = new UserInfo();
        info.setUserName(name);
        info.setMobile(phone);
        info.setLocation("Shandong Qingdao#Road 1");
        info.setBirthday(946684800L); // stored as the form stores it: 2000-01-01 00:00 GMT
        AccountManager.getUniqueInstance().storeUserInfo(info);
        controller = Robolectric.buildActivity(UserActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of a 20 ms sleep and a main-looper idle, about five seconds; the last
        // assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private String toast() {
        // Toasts here carry a custom view, so the text is read from its showtext TextView.
        return text((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showtext));
    }

    private void open(int link) {
        a.findViewById(link).performClick();
        // Idling runs what the click posted to the main looper before the test reads the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void changePassword(String old, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.ed_password)).setText(old);
        ((EditText) a.findViewById(R.id.ed_newPwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.ed_confirmPwd)).setText(confirm);
        a.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        a.findViewById(R.id.tx_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Logout finishes asynchronously; the session counts as ended once demo mode is back on.
        waitUntil(UtilsPersistence::isDemo);
        assertEquals("", UtilsPersistence.getToken());
        assertEquals(Arrays.asList(10001), toMain); // the main screen is told to go to the login
        assertEquals(a.getString(R.string.logout_success), toast());
    }

    @Test
    public void changePasswordChecksLocallyThenOnTheServer() throws Exception {
        open(R.id.tx_password);
        EditText oldPwd = a.findViewById(R.id.ed_password); // starts hidden; the eye shows it
        // The field starts as a hidden password; pressing the first eye button drops the password
        // variation so the text shows.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, oldPwd.getInputType());
        a.findViewById(R.id.btn_pwd_display_01).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, oldPwd.getInputType());
        // The first three attempts fail locally with their own toasts and need no wait: new and
        // confirmed password differ, a three-character password, and one containing a space.
        changePassword("secret1", "secret2", "secret3");
        assertEquals(a.getString(R.string.password_diffrent), toast());
        changePassword("secret1", "abc", "abc");
        assertEquals(a.getString(R.string.please_input_correct_password), toast());
        changePassword("secret1", "abc 1234", "abc 1234");
        assertEquals(a.getString(R.string.invalid_password), toast());
        // A wrong old password is refused only once the server answers, so that toast is awaited;
        // with the right one the change succeeds and the main fragment shows again.
        changePassword("wrong1", "secret2", "secret2");
        waitUntil(() -> toast().equals(a.getString(R.string.modify_password_failed)));
        changePassword("secret1", "secret2", "secret2");
        waitUntil(() -> toast().equals(a.getString(R.string.modify_password_success)));
        assertFalse(a.getFragmentManager().findFragmentById(R.id.frg_main).isHidden());
    }

    @Test
    public void profileUpdateIsStoredWithTheUserName() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In New York, midnight GMT of 2000-01-01 is still the evening of 1999-12-31 local time,
        // so the January 1 asserted below requires the page not to shift the stored birthday into
        // the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // behind GMT
        try {
            open(R.id.tx_customerInfo);
        } finally {
            // The default zone comes back even if opening fails, so only the profile rendering
            // runs in New York time.
            TimeZone.setDefault(zone);
        }
        assertEquals("2000年1月1日", text((TextView) a.findViewById(R.id.tx_birthday_info)));
        // Only the part of the stored location before # is shown.
        assertEquals("Shandong Qingdao", text((TextView) a.findViewById(R.id.tx_location_info)));
        ((EditText) a.findViewById(R.id.tx_name)).setText("Nick");
        a.findViewById(R.id.btn_update).performClick();
        AccountManager accounts = AccountManager.getUniqueInstance();
        // The update is saved asynchronously; the nickname appearing in the stored info shows it
        // has finished.
        waitUntil(() -> "Nick".equals(accounts.checkoutUserInfo().getNickname()));
        UserInfo stored = accounts.checkoutUserInfo();
        // The update keeps the user name and the full location, including the part after #.
        assertEquals(name, stored.getUserName());
        assertEquals("Shandong Qingdao#Road 1", stored.getLocation());
    }

    @Test
    public void cityChoiceTakesProvinceThenCityZone() throws Exception {
        AreaInfoProvider.getUniqueInstance(a).prepare(); // as the settings screen does
        open(R.id.tx_customerInfo);
        a.findViewById(R.id.tx_location).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.location) + ":Shandong Qingdao",
                text((TextView) d.findViewById(R.id.tx_location_info)));
        ListView list = (ListView) d.findViewById(R.id.lv_location);
        // The list fills asynchronously; its first level has three entries.
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // Item 0 sets the page's location to Beijing and swaps in the next level, again three
        // entries; item 2 there completes the location and closes the dialog.
        list.performItemClick(null, 0, 0);
        assertEquals("Beijing", text((TextView) a.findViewById(R.id.tx_location_info)));
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        assertEquals("Beijing Beijing Haidian", text((TextView) a.findViewById(R.id.tx_location_info)));
        assertFalse(d.isShowing());
    }
}
