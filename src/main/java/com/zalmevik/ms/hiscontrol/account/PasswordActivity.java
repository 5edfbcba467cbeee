/*
 * Collects a new password twice and uses it either to register an account for a phone number or to
 * reset a password with a checksum; the mode, phone and checksum arrive as intent extras. Focus
 * loss on the first field records its validity, a shared text watcher enables the finish button
 * only when both texts match and that validity holds, and the finish click calls AccountManager.
 * Results come back through the account listener registered between onStart and onStop, are posted
 * to a main-thread handler, and on success persist the session and open the main screen.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordActivity extends BaseActivity implements View.OnClickListener,TextWatcher,AccountManager.accountListener{
    private static final String TAG = "MS_HISCTRL_PWD";
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private WaitDialog mWaitDialog;
    private EditText ed_password;
    private EditText ed_confirmPwd;
    private Button btn_finish;
    private ImageButton btn_back;
    private ImageButton btn_pwd_dis_01,btn_pwd_dis_02;
    /**
     * Each flag is true while its field shows plain text; the eye buttons flip it and onStart
     * resyncs it from the field's input type.
     */
    private boolean isPwdDis = false,isConfirmPwdDis=false;


    private boolean isRegister = false;
    private boolean isFindPwd = false;
    /**
     * Holds one of the PWD_* codes below. It starts at PWD_EMPTY and keeps it only until the first
     * focus loss, since validatePwdLocally returns only PWD_LEN_ERR, PWD_INVALID or PWD_VALID.
     */
    private int isPwdValid = PWD_EMPTY;
    /**
     * Written only by onTextChanged and read by the finish button's touch listener to choose which
     * toast to show.
     */
    private boolean isPwdSame = false;
    private uiHandler mHandler;
    /**
     * Both come from intent extras in onCreate and stay null if the caller did not supply them.
     */
    private String phone = null;
    private String checksum = null;
    private AccountManager mAccountManager;


    private static int PWD_NOT_SAME = -4;
    private static int PWD_EMPTY = -3;
    private static int PWD_INVALID = -2;
    private static int PWD_LEN_ERR = -1;
    private static int PWD_VALID = 0;


    /**
     * These ids are shared by ShowDialog and onCreateDialog, which must agree on which text
     * belongs to each id.
     */
    private static final int WAIT_CHANGE_PASSWORD = 3;
    private static final int WAIT_REGISTE_USER = 4;
    private static final int WAIT_DAILOG = 5;


    private static final int TYPE_USERNAME = 0x00;
    /**
     * Passed to register as String.valueOf(TYPE_PHONE), which is "1".
     */
    private static final int TYPE_PHONE = 0x01;
    private static final int TYPE_EMAIL = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent it = getIntent();
        // The mode flags must be read before setOnTopbar and findViews, which choose texts from
        // them; if both are true, the register texts win because they are set second.
        isFindPwd = it.getBooleanExtra("FindPassword", false);
        isRegister = it.getBooleanExtra("Register", false);
        phone = it.getStringExtra("phone");
        checksum = it.getStringExtra("checksum");

        if(isRegister){
            Log.d(TAG,"In register page");
        }
        if(isFindPwd){
            Log.d(TAG,"In find password page");
        }
        // The layout must be set before setOnTopbar and findViews look up views in it.
        setContentView(R.layout.activity_password);

        setOnTopbar();
        findViews();
        // Created here on the main thread, so the handler is bound to the main looper and account
        // callbacks from any thread are handled there.
        mHandler = new uiHandler(this);
        mAccountManager = AccountManager.getUniqueInstance();
        setViewClickListeners();
        mWaitDialog = new WaitDialog(this, R.style.dialog_style);
    }

    private void findViews(){
        ed_password = (EditText)findViewById(R.id.ed_password);
        ed_confirmPwd = (EditText)findViewById(R.id.ed_confirmPwd);
        btn_finish = (Button)findViewById(R.id.btn_finish);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        // The finish button starts grey, matching the disabled look that onTextChanged restores
        // whenever the fields stop matching.
        btn_finish.setBackgroundColor(getResources().getColor(R.color.color_black_cccbcb));
        btn_pwd_dis_01 = (ImageButton)findViewById(R.id.btn_pwd_display_01);
        btn_pwd_dis_02 = (ImageButton)findViewById(R.id.btn_pwd_display_02);

        if(isFindPwd){
            btn_finish.setText(mContext.getResources().getString(R.string.finish));
        }

        if(isRegister){
            btn_finish.setText(mContext.getResources().getString(R.string.login_register));
        }
    }

    private void setOnTopbar() {
        ImageButton deviceButton = (ImageButton)findViewById(R.id.btn_device);
        TextView tx_title = (TextView)findViewById(R.id.tx_title);

        if(isFindPwd){
            tx_title.setText(mContext.getResources().getString(R.string.set_new_password));
        }
        if(isRegister){
            tx_title.setText(mContext.getResources().getString(R.string.set_password));
        }

        deviceButton.setVisibility(View.INVISIBLE);
    }

    private void setViewClickListeners(){
        //next will move focus on the next EditText
        ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ed_confirmPwd.setFocusable(true);
                    ed_confirmPwd.requestFocus();
                    handled = true;
                }
                return handled;
            }

        });

        //if the password editText loses focus,check the validation of it
        ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Log.d(TAG,"username editText lost focus, let's check validtion");
                    // The result is kept in isPwdValid, so later text edits are judged against
                    // this check until the field loses focus again.
                    isPwdValid = validatePwdLocally(ed_password.getText().toString());
                    if(isPwdValid != PWD_VALID){
                        Log.d(TAG,"Please input correct username");
                        if(isPwdValid == PWD_LEN_ERR){
                            ToastHelper.show(mContext, mContext.getResources().getString(R.string.please_input_correct_password), Toast.LENGTH_SHORT);
                        }
                        else if(isPwdValid == PWD_INVALID){
                            ToastHelper.show(mContext, mContext.getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT);
                        }
                    }
                    else{
                        Log.d(TAG,"password is valid");
                    }
                }
            }
        });

        //check the matching of the password and confirmPasswprd
        ed_confirmPwd.addTextChangedListener(this);
        ed_password.addTextChangedListener(this);

        btn_finish.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_finish.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked, so one toast appears per press. Returning false
                // lets the touch continue to normal handling, so the click listener still fires
                // when the button is clickable.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if ((isPwdValid == PWD_EMPTY)){
                        ToastHelper.show(mContext, mContext.getResources().getString(R.string.please_input_password), Toast.LENGTH_SHORT);
                    }
                    else if(!isPwdSame){
                        ToastHelper.show(mContext, mContext.getResources().getString(R.string.password_diffrent), Toast.LENGTH_SHORT);
                    }
                }

                return false;
            }
        });

        btn_pwd_dis_01.setOnClickListener(this);
        btn_pwd_dis_02.setOnClickListener(this);

        //set password EditText to get focus
        ed_password.setFocusable(true);

        //set the finish button can't click
        btn_finish.setClickable(false);
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.i(TAG,"onStart");
        AccountManager.addAccoutListener(this);
        // Both fields may be masked again after a restart, so the toggles follow each field's
        // current masking.
        isPwdDis = (ed_password.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD;
        isConfirmPwdDis = (ed_confirmPwd.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.i(TAG,"onStop");
        // Pairs with the registration in onStart, so results that arrive while the activity is
        // stopped are not delivered here.
        AccountManager.rmAccountListener(this);
    }

    /**
     * Accepts 3 to 30 characters that begin and end with a letter or digit and may hold @, _ or .
     * in between; for example "a_b" matches and "_ab" does not.
     */
    private boolean validateNameLocally(String name){
        String regEx = "^[a-z0-9A-Z][@_.a-z0-9A-Z]{1,28}[a-z0-9A-Z]$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Accepts exactly 11 digits starting with 1; "13800000000" matches, while "2380000000" and a
     * 10-digit string do not.
     */
    private boolean validatePhoneLocally(String phone){
        String regEx = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Length is checked first, so a 5-character string returns PWD_LEN_ERR whatever its
     * characters. A length of 6 to 15 then passes only if every character is in the allowed set:
     * letters, digits, tab and listed punctuation, but not space or period. For example, "abc
     * 1234" returns PWD_INVALID.
     */
    private int validatePwdLocally(String password){

        if((password.length() > 15)||(password.length()<6)){
            return PWD_LEN_ERR;
        }

        String regEx = "[-\"\\{\\}\\[\\]?+a-z0-9A-Z\t`~!@#$%^&()_=:;<,>/\\']+";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(password);
        if(matcher.matches()){
            return PWD_VALID;
        }
        else{
            return PWD_INVALID;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on edits to either password field. It compares the current texts but relies
        // on the validity recorded at the last focus loss.
        String confirmPwd = ed_confirmPwd.getText().toString();
        // Example: with "abc123" validated and the confirm field holding "abc12", the button stays
        // grey and unclickable; typing "3" makes the texts equal and enables it.
        if(confirmPwd.equals(ed_password.getText().toString())&&(isPwdValid==PWD_VALID)){
            Log.d(TAG,"password content is same");
            // Swapping the background here, and the color in the else branch, keeps the button's
            // look in step with its clickability.
            btn_finish.setBackgroundResource(R.drawable.button_register_selector);
            btn_finish.setClickable(true);
            isPwdSame = true;
        }
        else{
            //register buttton can't click
            btn_finish.setBackgroundColor(getResources().getColor(R.color.color_black_cccbcb));
            btn_finish.setClickable(false);
            isPwdSame = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:{
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing RegisterActivity in the task and
                // finishes the activities above it. The mode flag is passed back so that screen
                // reopens in the same mode.
                Intent it = new Intent(mContext,RegisterActivity.class);
                if(isFindPwd){
                    it.putExtra("FindPassword", true);
                }
                if(isRegister){
                    it.putExtra("Register", true);
                }
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                break;
            }
            case R.id.btn_pwd_display_01:{
                if(!isPwdDis){
                    btn_pwd_dis_01.setBackgroundResource(R.drawable.eye_grey_open);
                    // A plain TYPE_CLASS_TEXT without the password variation shows the characters;
                    // the else branch restores masking.
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else{
                    btn_pwd_dis_01.setBackgroundResource(R.drawable.eye_grey_close);
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isPwdDis = !isPwdDis;
                break;
            }
            case R.id.btn_pwd_display_02:{
                if(!isConfirmPwdDis){
                    btn_pwd_dis_02.setBackgroundResource(R.drawable.eye_grey_open);
                    ed_confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else{
                    btn_pwd_dis_02.setBackgroundResource(R.drawable.eye_grey_close);
                    ed_confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isConfirmPwdDis = !isConfirmPwdDis;
                break;
            }
            case R.id.btn_finish:{
                // The register branch ends with its own break, so the reset branch runs only when
                // isRegister is false; if neither flag is set, the click does nothing.
                if(isRegister){
                    Log.d(TAG,"Register with phone:"+phone);
                    ShowDialog(WAIT_REGISTE_USER);
                    // The confirm field's text is sent, which equals the password because the
                    // button is clickable only while the two match. The phone is passed both as
                    // the login name and as the contact value.
                    mAccountManager.register(phone,ed_confirmPwd.getText().toString(),null,String.valueOf(TYPE_PHONE),phone);
                    break;
                }

                if(isFindPwd){
                    Log.d(TAG,"Reset password");
                    ShowDialog(WAIT_CHANGE_PASSWORD);
                    mAccountManager.findPwdByChecksum(checksum,ed_confirmPwd.getText().toString(),phone);
                }
            }
        }
    }

    /**
     * hide the softInput when touching outside the focused EditText
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard is hidden on every touch-down outside the focused EditText. The event is
        // still passed to super, so the touch also reaches the view underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(TAG,"ev.getAction() == MotionEvent.ACTION_DOWN");
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                Log.v(TAG,"isShouldHideInput");
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. For an EditText at (40,200) sized 300x50, the right edge is 340 and the bottom is
     * 250; a touch at (100,220) keeps the keyboard, while (100,300) hides it. The comparisons are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onAccountInfoNotify(int message,int errorcode){
        // The message code becomes msg.what and the error code msg.arg1, so handling moves onto
        // the main thread.
        mHandler.obtainMessage(message,errorcode,0).sendToTarget();
    }

    public class uiHandler extends Handler {
        /**
         * This reference is not read; handleMessage uses the enclosing activity's fields directly.
         */
        WeakReference<PasswordActivity> activityWeakReference;

        uiHandler(PasswordActivity activity){
            activityWeakReference = new WeakReference<PasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            Log.d(TAG,"Receive message");
            // Every code closes the shared wait dialog if it is showing. Codes 8 and 0 also save
            // the session and leave the screen, and 12 starts a login.
            switch(msg.what){
                case 9:{
                    Log.d(TAG,"Registe failed");
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    break;
                }
                case 8:{
                    Log.d(TAG,"Regist successfully");
                    UserInfo mUser = mAccountManager.getUserInfoData();
                    // The customer id, token and token times from AccountManager are copied into
                    // the stored UserInfo before it is saved.
                    mUser.setCustomerId(mAccountManager.getCustomerId());
                    mUser.setToken(mAccountManager.getToken());
                    mUser.setTokenCreate(mAccountManager.getTokenCreate());
                    mUser.setTokenExpired(mAccountManager.getTokenExpiredTime());
                    mAccountManager.storeUserInfo(mUser);
                    UtilsPersistence.setLand(true);
                    // The phone number is saved as the login name.
                    UtilsPersistence.setLoginName(phone);
                    UtilsPersistence.setToken(mAccountManager.getToken());
                    UtilsPersistence.setTokenTime(mAccountManager.getTokenExpiredTime(), mAccountManager.getTokenCreate());
                    UtilsPersistence.setRefreshToken(mAccountManager.getRefreshToken());
                    // The refresh-token start time is the current time in seconds since the epoch
                    // (milliseconds divided by 1000).
                    UtilsPersistence.setRefreshTokenTime(mAccountManager.getRefreshTokenExpire(), System.currentTimeMillis()/1000);
                    UtilsPersistence.setDemo(false);
                    UtilsPersistence.setCustomerId(mAccountManager.getCustomerId());
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    Intent it = new Intent(mContext,HisControlMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from the
                    // main screen does not return to this page.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(it);
                    break;
                }
                case 13:{
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    break;
                }
                case 1:{
                    Log.d(TAG,"login failed");
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    break;
                }
                case 12:{
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    // The dialog is dismissed first because loginHiCloud reuses the same
                    // WaitDialog with the login text.
                    loginHiCloud();
                    break;
                }
                case 0:{
                    Log.d(TAG,"login successfully");
                    Log.d(TAG,"obtain token");
                    UserInfo mUser = mAccountManager.getUserInfoData();
                    mUser.setCustomerId(mAccountManager.getCustomerId());
                    mUser.setToken(mAccountManager.getToken());
                    mUser.setTokenCreate(mAccountManager.getTokenCreate());
                    mUser.setTokenExpired(mAccountManager.getTokenExpiredTime());
                    mAccountManager.storeUserInfo(mUser);
                    UtilsPersistence.setLand(true);
                    UtilsPersistence.setLoginName(phone);
                    UtilsPersistence.setToken(mAccountManager.getToken());
                    UtilsPersistence.setTokenTime(mAccountManager.getTokenExpiredTime(), mAccountManager.getTokenCreate());
                    UtilsPersistence.setRefreshToken(mAccountManager.getRefreshToken());
                    UtilsPersistence.setRefreshTokenTime(mAccountManager.getRefreshTokenExpire(), System.currentTimeMillis()/1000);
                    UtilsPersistence.setDemo(false);
                    UtilsPersistence.setCustomerId(mAccountManager.getCustomerId());
                    if((mWaitDialog!=null)&&(mWaitDialog.isShowing()))
                        mWaitDialog.dismiss();
                    Intent it = new Intent(mContext,HisControlMainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(it);
                    break;
                }
                default:
                    break;
            }
            // This runs after the switch for every code, including ones that fall to default,
            // passing the error code from arg1.
            AccountToastNotify.showToast(msg.what, msg.arg1, 0);
        }
    }

    /**
     * All three ids reuse one WaitDialog, changing only its text; any other id shows nothing.
     */
    private void ShowDialog(int id)
    {
        if(id==WAIT_CHANGE_PASSWORD){
            mWaitDialog.setTextContent(R.string.resetting_password);
            mWaitDialog.setCancelable(true);
            mWaitDialog.show();
        }
        else if(id==WAIT_REGISTE_USER){
            mWaitDialog.setTextContent(R.string.registering);
            mWaitDialog.setCancelable(true);
            mWaitDialog.show();
        }
        else if(id == WAIT_DAILOG){
            mWaitDialog.setTextContent(R.string.try_login);
            mWaitDialog.setCancelable(true);
            mWaitDialog.show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id){
        switch(id){
            case WAIT_CHANGE_PASSWORD:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.resetting_password));
                mProgressDialog.setCancelable(true);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                return mProgressDialog;
            case WAIT_REGISTE_USER:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.registering));
                mProgressDialog.setCancelable(true);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                return mProgressDialog;
            case WAIT_DAILOG:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.try_login));
                mProgressDialog.setCancelable(true);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                return mProgressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Logs in with the phone number and the confirmed password, showing the try-login wait dialog
     * until a result message arrives.
     */
    private void loginHiCloud(){
        ShowDialog(WAIT_DAILOG);
        mAccountManager.login(phone, ed_confirmPwd.getText().toString());
    }
}
