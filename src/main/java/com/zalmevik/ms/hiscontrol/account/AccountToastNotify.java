/*
 * Turns the outcome of an account request to the cloud into a toast message. A caller passes a
 * request type, the cloud's error number and a display length. showToast first asks ConfigCloud
 * whether that error number still leaves the token usable. If it does not, it clears and refreshes
 * the token through HisMainManager. It then picks a string resource by type and error number and
 * hands it to ToastHelper, using a context and resources read once from the application context.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.upgrade.HisControlApp;

public class AccountToastNotify {
    /**
     * Both fields are set when the class is first initialized, so HisControlApp must already hold
     * its context before the first call here; if getAppContext() returned null, the initializer of
     * the next field would throw.
     */
    private static Context mContext = HisControlApp.getAppContext();
    private static Resources mResources = HisControlApp.getAppContext().getResources();

    private final static String TAG = "AccountToast";

    /**
     * These are forwarded as the length argument, but several branches below replace the caller's
     * value with LENGTH_LONG.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    
    /**
     * type selects the request whose result is reported, errnum is the cloud's result code (every
     * failure branch treats -2 as a connection failure), and length is forwarded unless a branch
     * forces LENGTH_LONG.
     */
    public static void showToast(int type, int errnum, int length) {
        Log.d(TAG, "Communicate with cloud---error num:" + errnum);
        // This check runs for every type, success types included, and before the switch, so an
        // error number that ends the token clears it even when the type shows no toast.
        if (!ConfigCloud.isTokenUseful(String.valueOf(errnum))) {
            HisMainManager.getInstance().clearToken();
            HisMainManager.getInstance().refreshTokenInfo();
        }

        // Types not listed below show nothing. In each failure type, errnum -2 is checked first
        // and maps to connect_error before any type-specific code.
        switch (type) {
        case 0:
            ToastHelper.show(mContext, mResources.getString(R.string.login_success), length);
            break;
        case 1:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else if (errnum == 202012) {
                ToastHelper.show(mContext, mResources.getString(R.string.error_pwd), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.login_failed), length);
            }
            break;
        case 6:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else if (errnum == 201058) {
                ToastHelper.show(mContext, mResources.getString(R.string.phone_be_used), length);
            } else {
                // The raw code is appended to the message; for example, errnum 201001 gives the
                // phone_invalid text followed by ":201001".
                ToastHelper.show(mContext, mResources.getString(R.string.phone_invalid) + ":" + errnum, length);
            }
            break;
        case 9:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else if (errnum == 201009) {
                ToastHelper.show(mContext, mResources.getString(R.string.password_invalid), length);
            } else if (errnum == 201058) {
                ToastHelper.show(mContext, mResources.getString(R.string.phone_be_used), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.register_failed), length);
            }
            break;
        case 11:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.obtain_checksum_failed), length);
            }
            break;
        case 13:
            if (errnum == -2 ) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.find_password_failed), length);
            }
            break;
        case 16:
            ToastHelper.show(mContext, mResources.getString(R.string.logout_success), length);
            break;
        case 17:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.logout_failed), length);
            }
            break;
        case 18:
            ToastHelper.show(mContext, mResources.getString(R.string.modify_password_success), length);
            break;
        case 19:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.modify_password_failed), length);
            }
            break;
        case 20:
            // This ignores the caller's length and uses LENGTH_LONG, as do the fallback branches
            // of types 21, 23, 25 and 27 to 31.
            ToastHelper.show(mContext, mResources.getString(R.string.update_user_info_success), LENGTH_LONG);
            break;
        case 21:
            if (errnum == -2) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else if(errnum == 201008) {
            	ToastHelper.show(mContext, mResources.getString(R.string.invalid_email),length);
            } else if(errnum == 201058) {
            	ToastHelper.show(mContext, mResources.getString(R.string.phone_be_used),length);
            } else if(errnum == 201011) {
            	ToastHelper.show(mContext, mResources.getString(R.string.mail_be_used),length);
            } else {
                // Only this fallback forces LENGTH_LONG; the specific codes checked above keep the
                // caller's length.
                ToastHelper.show(mContext, mResources.getString(R.string.update_user_info_failed), LENGTH_LONG);
            }
            break;
        case 23:
            if (errnum == -2 ) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else if (errnum == 100041) {
            	// 100041 gets a retry-later message at the caller's length instead of the long
            	// checksum failure text.
            	ToastHelper.show(mContext, mResources.getString(R.string.please_try_later), length);
            }else {
                // Two string resources are joined with a comma into one message.
                ToastHelper.show(mContext, mResources.getString(R.string.obtain_checksum_failed)+","+mResources.getString(R.string.please_try_it), LENGTH_LONG);
            }
            break;
        case 25:
            if (errnum == -2 ) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.checksum_invalid), LENGTH_LONG);
            }
            break;
        // These three types share one handling: the connection error, or request_logininfo_failed
        // shown long.
        case 27:
        case 29:
        case 31:
            if (errnum == -2 ) {
                ToastHelper.show(mContext, mResources.getString(R.string.connect_error), length);
            } else {
                ToastHelper.show(mContext, mResources.getString(R.string.request_logininfo_failed), LENGTH_LONG);
            }
            break;    
        }
    }

}
