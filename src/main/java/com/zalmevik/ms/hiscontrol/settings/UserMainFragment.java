/*
 * Shows the user-settings main menu with three entries (personal info, password change, logout),
 * each reachable through a text label and an icon. Clicks go to the hosting activity through
 * IUserInfoCallBack, which onAttach takes from the activity. Logout needs confirmation in
 * LogoutDialog; only then is AccountManager.logout called. Results come back through
 * onAccountInfoNotify and are re-posted to uiHandler, so they are handled on the main thread. On
 * success the persisted session is reset. The fragment listens for account events only between
 * onResume and onPause.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.AccountToastNotify;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

public class UserMainFragment extends Fragment implements View.OnClickListener, AccountManager.accountListener{

    private static final String TAG = "MS_HISCONTROL_FRGMAIN";

    private View viewHolder;
    private AccountManager mAccountManager;

    private TextView tx_personInfo;
    private TextView tx_changePwd;
    private TextView tx_logout;
    private TextView tx_title;

    private ImageButton btn_personInfo;
    private ImageButton btn_changePwd;
    private ImageButton btn_logout;

    /**
     * The hosting activity, set in onAttach; it shows and cancels dialogs, switches fragments and
     * receives the logout result.
     */
    private IUserInfoCallBack mIUserInfoCallBack;

    private LogoutDialog mLogoutDialog;
    private LogoutDialog.LogoutCallBack logoutCallBack;

    /**
     * Created at the end of onActivityCreated, which the lifecycle runs before onResume registers
     * the listener, so onAccountInfoNotify always finds it set.
     */
    private Handler mHandler;
    private UserInfo mUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        viewHolder = inflater.inflate(R.layout.fragment_settings_main, container, false);

        return viewHolder;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before setOnClickListeners, which dereferences the fields it fills; tx_title
        // comes from the activity's layout, not from this fragment's view.
        findViews();
        setOnClickListeners();

        mAccountManager = AccountManager.getUniqueInstance();

        // On either answer the dialog is dismissed; on yes, the activity opens dialog 2 and the
        // persisted token is handed to the account manager before logout is called.
        logoutCallBack = new LogoutDialog.LogoutCallBack(){

            @Override
            public void notifyResult(boolean yes) {
                mLogoutDialog.dismiss();
                if(yes == true){
                    mIUserInfoCallBack.displayDialog(2);
                    mAccountManager.setToken(UtilsPersistence.getToken());
                    mAccountManager.logout();
                }
            }
        };
        mLogoutDialog = new LogoutDialog(getActivity(), R.style.dialog_style, getActivity().getWindowManager(), logoutCallBack, null);

        setOnTopBar();

        mHandler = new uiHandler();
    }



    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so account results are only delivered while the
        // fragment is resumed.
        AccountManager.addAccoutListener(this);
        mIUserInfoCallBack.setWorking(false);
    }



    @Override
    public void onPause() {
        super.onPause();
        AccountManager.rmAccountListener(this);
    }



    /**
     * Show/hide transactions do not call onResume, so the working flag and the shared activity
     * title are restored here when the fragment becomes visible again.
     */
    public void onHiddenChanged(boolean hidden){
        if(hidden == false){
            mIUserInfoCallBack.setWorking(false);
            setOnTopBar();
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement IUserInfoCallBack.
        mIUserInfoCallBack = (IUserInfoCallBack) activity;
    }

    private void findViews() {
        tx_personInfo = (TextView) viewHolder.findViewById(R.id.tx_customerInfo);
        tx_changePwd = (TextView) viewHolder.findViewById(R.id.tx_password);
        tx_logout = (TextView) viewHolder.findViewById(R.id.tx_logout);
        tx_title = (TextView) getActivity().findViewById(R.id.tx_title);

        btn_personInfo = (ImageButton) viewHolder.findViewById(R.id.btn_customerInfo);
        btn_changePwd = (ImageButton) viewHolder.findViewById(R.id.btn_password);
        btn_logout = (ImageButton) viewHolder.findViewById(R.id.btn_logout);
    }



    private void setOnClickListeners() {
        tx_personInfo.setOnClickListener(this);
        tx_changePwd.setOnClickListener(this);
        tx_logout.setOnClickListener(this);

        btn_personInfo.setOnClickListener(this);
        btn_changePwd.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }



    private void setOnTopBar(){
        tx_title.setText(getActivity().getResources().getString(R.string.userinfo));
    }



    @Override
    public void onClick(View v) {
        // The text and the icon of each entry share a case, so both act the same; logout only
        // opens the confirmation dialog here.
        switch(v.getId()) {
        case R.id.tx_password:
        case R.id.btn_password:
        mIUserInfoCallBack.switchFragment(R.id.frg_password);
            break;

        case R.id.tx_customerInfo:
        case R.id.btn_customerInfo:
            mIUserInfoCallBack.switchFragment(R.id.frg_userInfo);
            break;

        case R.id.tx_logout:
        case R.id.btn_logout:{
            mLogoutDialog.show();
            break;
        }

        default:{
            Log.d(TAG, "Do not attention this view, do nothing");
            break;
            }
        }
    }



    @Override
    public void onAccountInfoNotify(int what, int error_code) {
        // what becomes msg.what and error_code becomes arg1; posting to mHandler moves the
        // handling onto the thread that created the handler.
        mHandler.obtainMessage(what, error_code, 0).sendToTarget();
    }


    public class uiHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Code 16 cancels dialog 2 and wipes the stored session: login flag false, name and
            // both tokens empty, both token times zero, demo mode on. It then posts 10001 to the
            // main activity's static handler and reports success.
            switch(msg.what){
            // logout succeeded
            case 16:
                mIUserInfoCallBack.cancelDialog(2);
                UtilsPersistence.setLand(false);
                UtilsPersistence.setLoginName("");
                UtilsPersistence.setToken("");
                UtilsPersistence.setTokenTime(0L, 0L);
                UtilsPersistence.setRefreshToken("");
                UtilsPersistence.setRefreshTokenTime(0L, 0L);
                UtilsPersistence.setDemo(true);
                HisControlMainActivity.mCallbackHander.obtainMessage(10001).sendToTarget();
                mIUserInfoCallBack.logout(true);
                break;

            // logout failed
            case 17:
                // On failure only the dialog is closed and false is reported; the stored session
                // is left as it was.
                mIUserInfoCallBack.cancelDialog(2);
                mIUserInfoCallBack.logout(false);
                break;

            default:
                break;
            }

            // Runs for every message, including codes not handled above, passing the code and the
            // error from arg1.
            AccountToastNotify.showToast(msg.what, msg.arg1, 0);
        }
    }
}
