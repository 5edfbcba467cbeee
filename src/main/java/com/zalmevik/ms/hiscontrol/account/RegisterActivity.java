/*
 * Drives one screen that serves both account registration and password recovery by phone, chosen
 * by the launching intent's "Register" and "FindPassword" extras. Field edits and focus changes
 * run local regex checks, then ask the shared AccountManager to check the name or phone. Results
 * come back through onAccountInfoNotify and are posted to uiHandler, which updates the validity
 * flags that the button handlers read. Requesting a code starts a one-second Timer that counts the
 * code button down from 60 before another request is allowed. The listener is added in onStart and
 * removed in onStop, which also clears the flags and fields.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.AccountManager.accountListener;
import com.zalmevik.ms.hiscontrol.account.PrivacyDialog.PrivacyCallBack;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements
		OnClickListener, accountListener, TextWatcher {
	private static final String TAG = "MS_HISCTRL_REG";
	private final static int WAIT_VALIDATE_CHECKSUM = 2;
	/**
	 * Message code posted by the timer task; it must differ from every code AccountManager sends
	 * through onAccountInfoNotify, because both share uiHandler's switch.
	 */
	private static final int RFREASH_TIMER = 2004;
	private static final int WAIT_DAILOG = 1;
	private static final int CHECK_USERNAME = 1;
	private static final int CHECK_PHONENUMBER = 2;
	private static final int OBTAIN_CHECKSUM = 3;
	private WaitDialog mWaitDialog;
	private boolean isNameValid = false;
	private boolean isPhoneValid = false;
	private boolean isCodeCorrect = false;
	private boolean isServiceAgree = false;
	private boolean isPrivacyAgree = false;
	private boolean isSelected = false;
	private boolean isRegister = false;
	private boolean isFindPwd = false;
	/**
	 * True when a new verification code may be requested; cleared just before a request and set
	 * again when the request fails or the countdown ends.
	 */
	private boolean isTimeout = false;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Seconds left on the code-button countdown; reset to 60 once it drops below zero.
	 */
	private int timeout = 60;
	/**
	 * Last phone number known to be usable or submitted for a code; onStart writes it back into
	 * the phone field after onStop has cleared it.
	 */
	private String registerPhone = null;

	private Handler mHandler;
	private AccountManager mAccountManager;
	private EditText ed_username;
	private ImageView img_name_canuse;
	private EditText ed_phone;
	private EditText ed_checkSum;
	private Button btn_obtainCheckSum;
	private Button btn_next;
	private ImageButton btn_back;
	private PrivacyDialog mPrivacyDailog = null;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent it = this.getIntent();
		// Both extras default to false, so an intent with neither leaves every mode-specific
		// branch in onClick and checkPhone inactive.
		isFindPwd = it.getBooleanExtra("FindPassword", false);
		isRegister = it.getBooleanExtra("Register", false);
		timeout = 60;
		// Starts true so the first tap on the code button may send a request.
		isTimeout = true;
		isSelected = false;

		if (isFindPwd == true)
			Log.d(TAG, "In find password page");

		if (isRegister == true)
			Log.d(TAG, "In register page");

		setContentView(R.layout.activity_register_step1);

		findViews();
		setOnTopbar();
		setViewClickListeners();

		mHandler = new uiHandler(this);
		mAccountManager = AccountManager.getUniqueInstance();

		// The privacy dialog reports acceptance here; a negative result leaves isSelected
		// unchanged.
		PrivacyCallBack mPrivacyCallBack = new PrivacyCallBack() {
			@Override
			public void notifyResult(boolean result) {
				if (result == true) {
					isSelected = true;
				}
			}
		};

		mPrivacyDailog = new PrivacyDialog(mContext, R.style.dialog_style,
				getWindowManager(), mPrivacyCallBack, null);
		// ShowDialog reuses this single instance for each waiting state.
		mWaitDialog = new WaitDialog(this, R.style.dialog_style);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Setting the text runs the TextWatcher, so an 11-character number restored here is
		// checked again and isPhoneValid, cleared in onStop, is recomputed.
		ed_phone.setText(registerPhone);
		
		Log.d(TAG, "onStart");
		// Paired with rmAccountListener in onStop, so account results are only delivered while the
		// activity is started.
		AccountManager.addAccoutListener(this);
		img_name_canuse.setVisibility(android.view.View.INVISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.i(TAG, "onStop");
		// After returning to the screen, these flags must be earned again from fresh checks.
		isNameValid = false;
		isPhoneValid = false;
		isCodeCorrect = false;

		isServiceAgree = false;
		isPrivacyAgree = false;
		ed_phone.setText("");
		ed_checkSum.setText("");
		AccountManager.rmAccountListener(this);
	}

	private void findViews() {
		ed_username = (EditText) findViewById(R.id.username);
		ed_phone = (EditText) this.findViewById(R.id.phone);
		ed_checkSum = (EditText) this.findViewById(R.id.checksum);
		img_name_canuse = (ImageView) this.findViewById(R.id.img_check_name);
		img_name_canuse.setVisibility(android.view.View.INVISIBLE);
		btn_obtainCheckSum = (Button) this.findViewById(R.id.btn_checksum);
		btn_next = (Button) this.findViewById(R.id.btn_next);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		ed_username.setFocusable(true);
	}

	private void setOnTopbar() {
		ImageButton feedbackButton = (ImageButton) findViewById(R.id.btn_device);
		TextView tx_title = (TextView) findViewById(R.id.tx_title);

		if (isRegister == true)
			tx_title.setText(mContext.getResources().getString(
					R.string.login_register));
		else if (isFindPwd == true)
			tx_title.setText(mContext.getResources().getString(
					R.string.login_find_pwd));

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:
					break;
				}
			}
		};
		feedbackButton.setVisibility(View.INVISIBLE);
	}

	private void setViewClickListeners() {
		// beforeTextChanged runs for edits in either field, so typing a username also hides the
		// availability image.
		ed_username.addTextChangedListener(this);
		ed_phone.addTextChangedListener(this);
		btn_obtainCheckSum.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Returning true for IME_ACTION_NEXT consumes the action after moving focus to the phone
		// field; other actions fall through to default handling.
		ed_username.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					ed_phone.setFocusable(true);
					ed_phone.requestFocus();
					flag = true;
				}
				return flag;
			}
		});

		ed_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus leaves the field; the name stays invalid until the
				// server answers with code 5.
				if (!hasFocus) {
					Log.d(TAG,
							"username editText lost focus, let's check validtion");
					isNameValid = false;
					if (validateNameLocally(ed_username.getText().toString())) {
						Log.d(TAG,
								"Need check whether:"
										+ ed_username.getText().toString()
										+ " can be used");
						// The answer arrives asynchronously through onAccountInfoNotify, not as a
						// return value.
						mAccountManager.validateUsername(ed_username.getText()
								.toString());
					} else {
						Log.d(TAG, "Please input correct username");
						ToastHelper.show(
								mContext,
								mContext.getResources().getString(
										R.string.notify_name_format),
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
		ed_phone.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consuming the next action skips the default focus move, so focus stays on the
				// phone field.
				return (actionId == EditorInfo.IME_ACTION_NEXT);
			}
		});
		ed_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Log.d(TAG,
							"phone editText lost focus, let's check validtion");

					checkPhone(ed_phone.getText().toString());
				}
			}
		});
		ed_phone.addTextChangedListener(this);
		ed_checkSum
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Consuming the done action skips the editor's default handling for it.
						return (actionId == EditorInfo.IME_ACTION_DONE);
					}
				});
	}

	private void startTimer() {
		// Each call builds a new Timer; stopTimer cancels it when the countdown ends.
		mTimer = new Timer();
		// 每秒发送一次刷新倒计时的消息
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = RFREASH_TIMER;
				// The task runs on the Timer's background thread, so it only posts a message and
				// leaves the button update to mHandler.
				mHandler.sendMessage(message);
			}// end run
		};
		// First tick after one second, then every second: timeout goes 59, 58, down to 0, and the
		// 61st tick takes it to -1, which handleMessage resets.
		mTimer.schedule(mTimerTask, 1000, 1 * 1000);
	}

	private void stopTimer() {
		// Null checks cover a stop before any countdown has started.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	private boolean validateNameLocally(String userName) {
		// 用户名必须有字母，数字或者@_.组成，第一个字母必须为字母，数字，最后一个字母必须是字母，数字的字串组成
		String regEx = "^[a-z0-9A-Z][@_.a-z0-9A-Z]{1,28}[a-z0-9A-Z]$";
		// 编译正则表达式
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(userName);
		// 字符串是否与正则表达式相匹配
		return matcher.matches();
	}

	private boolean validatePhoneLocally(String userPhone) {
		// 第一位为1，后面10位必须都是数字
		String regEx = "^1[0-9]{10}$";
		// 编译正则表达式
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(userPhone);
		// 字符串是否与正则表达式相匹配
		return matcher.matches();
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit in either watched field hides the indicator; it reappears only when the phone
		// is reported available.
		img_name_canuse.setVisibility(android.view.View.INVISIBLE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs for the username field too, so edits that are not in the phone field are
		// ignored here.
		if (s != ed_phone.getText()) {
			return;
		}
		// Only a complete 11-character entry is checked; shorter or longer text marks the phone
		// invalid without a toast.
		if (s.length() == 11) {
			checkPhone(new StringBuffer(s).toString());
		} else {
			Log.d(TAG, "on text changed, phone is not valid");
			isPhoneValid = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// CLEAR_TOP removes any activities above an existing LoginActivity in the task.
		case R.id.btn_back:
			Intent it = new Intent(mContext, LoginActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.btn_next:
			// Register mode only checks that a code was typed; phone validity is checked after the
			// server confirms the code, in handler case 24.
			if (isRegister == true) {
				if (ed_checkSum.getText().toString().length() == 0) {
					ToastHelper.show(
							this,
							mContext.getResources().getString(
									R.string.please_input_checksum),
							Toast.LENGTH_SHORT);
					return;
				}
				mAccountManager.validateMobileAuthCode(ed_phone.getText()
						.toString(), ed_checkSum.getText().toString());
				// The wait dialog stays until handler case 24 or 25 dismisses it or the user
				// cancels it.
				ShowDialog(WAIT_VALIDATE_CHECKSUM);
			}

			// Find-password mode does not verify the code here; the phone and code go to
			// PasswordActivity as extras.
			if (isFindPwd == true) {
				if (isPhoneValid != true) {
					ToastHelper.show(mContext, mContext.getResources()
							.getString(R.string.notify_invalid_phone),
							Toast.LENGTH_SHORT);
					break;
				}
				if (ed_checkSum.getText().length() == 0) {
					ToastHelper.show(
							mContext,
							mContext.getResources().getString(
									R.string.please_input_checksum),
							Toast.LENGTH_SHORT);
					break;
				}
				Log.d(TAG, "Go to find password page");
				Intent it_findpwd = new Intent(mContext, PasswordActivity.class);
				it_findpwd.putExtra("FindPassword", true);
				it_findpwd.putExtra("phone", ed_phone.getText().toString());
				it_findpwd.putExtra("checksum", ed_checkSum.getText()
						.toString());
				startActivity(it_findpwd);
			}

			break;
		case R.id.btn_checksum:
			if (isRegister == true) {
				// While the phone is unconfirmed, a tap only starts a check, and the user must tap
				// again after the server answers.
				if (isPhoneValid == false) {

					ToastHelper.show(mContext, mContext.getResources()
							.getString(R.string.please_wait_moment),
							Toast.LENGTH_SHORT);
					checkPhone(ed_phone.getText().toString());
					break;
				}

				if (isTimeout == true) {// 短信超时的时候才需要再次获取
					Log.d(TAG, "register account step1--obtain checksum");
					// Cleared before the request, so repeated taps send nothing until a failure
					// reply or the end of the countdown sets it again.
					isTimeout = false;
					mAccountManager.obtainMobileAuthCode(ed_phone.getText()
							.toString());
				}
			}

			if (isFindPwd == true) {
				// Saved before the validity check, so onStart restores the number even if it was
				// invalid.
				registerPhone = ed_phone.getText().toString();
				if (isPhoneValid == false) {
					ToastHelper.show(mContext, mContext.getResources()
							.getString(R.string.notify_invalid_phone),
							Toast.LENGTH_SHORT);
					break;
				}
				if (isTimeout == true) {// 短信超时的时候才需要再次获取
					Log.d(TAG, "find password by phone step1--obtain checksum");
					isTimeout = false;
					mAccountManager
							.findPwdByPhone(ed_phone.getText().toString());
				}
			}
			break;
		case R.id.btn_contract:

			// Toggles the flag that the privacy callback can also set.
			if (isSelected == false)
				isSelected = true;
			else {
				isSelected = false;
			}

			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press, not moves or release, decides whether to hide the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			Log.i(TAG, "ev.getAction() == MotionEvent.ACTION_DOWN");
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				Log.v(TAG, "isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so the tap still reaches the touched view.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			// Strict comparisons mean a touch exactly on the edge counts as outside and hides the
			// keyboard; a focused view that is not an EditText never hides it.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			return (!((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)));
		}
		return false;
	}

	// 隐藏软键盘
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onAccountInfoNotify(int msgId, int errorCode) {

		// The account code becomes msg.what and the error code arg1; posting to mHandler moves
		// handling onto the thread that ran onCreate.
		mHandler.obtainMessage(msgId, errorCode, 0).sendToTarget();
	}

	public class uiHandler extends Handler {

		WeakReference<RegisterActivity> activityWeakReference;

		uiHandler(RegisterActivity activity) {
			activityWeakReference = new WeakReference<RegisterActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RFREASH_TIMER:
				// Decrementing first makes the first tick show 59; at -1 the flag is restored, the
				// timer stopped and the button text reset.
				timeout--;
				btn_obtainCheckSum.setText(String.valueOf(timeout) + "秒");
				if (timeout < 0) {
					isTimeout = true;
					timeout = 60;
					stopTimer();
					btn_obtainCheckSum.setText(mContext.getResources()
							.getString(R.string.obtain_checksum));
				}
				break;
			case 4: // username not available
				Log.d(TAG, "username:" + ed_username.getText().toString()
						+ "can not be used");
				isNameValid = false;
				break;
			case 5: { // username available
				Log.d(TAG, "username:" + ed_username.getText().toString()
						+ "can be used");
				isNameValid = true;
				break;
			}
			case 7: { // phone number available
				Log.d(TAG, "phone number:" + ed_phone.getText().toString()
						+ "can be used");
				isPhoneValid = true;
				// Saved so onStart can put the number back after onStop clears the field.
				registerPhone = ed_phone.getText().toString();
				img_name_canuse.setVisibility(android.view.View.VISIBLE);
				break;
			}

			case 6: { // phone number not available
				Log.d(TAG, "phone number:" + ed_phone.getText().toString()
						+ "can not be used");
				isPhoneValid = false;
				img_name_canuse.setVisibility(android.view.View.INVISIBLE);
				break;
			}

			case 24: { // checksum validated
				if ((mWaitDialog != null) && (mWaitDialog.isShowing())) {
					mWaitDialog.dismiss();
				}

				// The code was accepted, but an unconfirmed phone still blocks moving on; the
				// early return also skips the toast at the end.
				if (isPhoneValid != true) {
					ToastHelper.show(mContext, mContext.getResources()
							.getString(R.string.notify_invalid_phone),
							Toast.LENGTH_SHORT);
					return;
				}

				Log.d(TAG, "Go to register page2");
				Intent it_register = new Intent(mContext, PasswordActivity.class);
				it_register.putExtra("Register", true);
				it_register.putExtra("phone", ed_phone.getText().toString());
				mContext.startActivity(it_register);
				break;
			}
			case 25: { // checksum validation failed
				if ((mWaitDialog != null) && (mWaitDialog.isShowing())) {
					mWaitDialog.dismiss();
				}
				break;
			}

			case 22: { // register checksum sent
				Log.d(TAG, "Obtain checksum for register successfully");
				// The countdown starts only once the server confirms a code was sent; isTimeout
				// stays false meanwhile.
				startTimer();
				break;
			}
			case 10: { // find-password checksum sent
				Log.d(TAG, "Obtain checksum for finding password by phone successfully");
				startTimer();
				break;
			}
			case 23: { // register checksum request failed
				Log.d(TAG, "Obtain checksum for register failed");
				// A failed request re-enables the code button at once, without a countdown.
				isTimeout = true;
				break;
			}
			case 11: { // find-password checksum request failed
				Log.d(TAG, "Obtain checksum for finding password by phone failed");
				isTimeout = true;
				break;
			}

			default:
				break;

			}
			// Every message that reaches here, timer ticks included with arg1 of 0, is passed with
			// its code and error value to AccountToastNotify.
			AccountToastNotify.showToast(msg.what, msg.arg1,
					Toast.LENGTH_SHORT);
		}

	}

	private void ShowDialog(int id) {
		// Both ids only change the text on the shared wait dialog; any other id shows nothing.
		if (id == WAIT_DAILOG) {

			mWaitDialog.setTextContent(R.string.try_login);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		} else if (id == WAIT_VALIDATE_CHECKSUM) {
			mWaitDialog.setTextContent(R.string.validating_checksum);
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
	}

	/**
	 * 创建Dialog的时候调用
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a fresh spinner dialog for each call, overwriting mProgressDialog; other ids go
		// to the superclass.
		switch (id) {
		case WAIT_DAILOG: {
			//创建ProgressDialog对象
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.try_login));
			mProgressDialog.setCancelable(true);
			// Requested before the dialog is first shown, because window features cannot change
			// once content is set.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		}
		case WAIT_VALIDATE_CHECKSUM: {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.validating_checksum));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		}

		default: {
			return super.onCreateDialog(id);
		}
		}//end of switch
	}

	private void checkPhone(String phone) {
		// Reset first, so a failed format check or a pending server check leaves the phone
		// invalid.
		isPhoneValid = false;
		if (validatePhoneLocally(ed_phone.getText().toString())) {
			// Register mode needs the server to confirm the number; the answer arrives as handler
			// case 7 or 6.
			if(isRegister == true) {
				Log.d(TAG,
						"Check whether "
								+ ed_phone.getText().toString()
								+ " can be used");
				mAccountManager.validatePhoneNumber(ed_phone.getText()
						.toString());
			}
			if(isFindPwd == true) {
				// Find-password mode accepts any correctly formatted number without asking the
				// server.
				isPhoneValid = true;
			}
		} else {
			Log.d(TAG, "Please input correct phone number");
			ToastHelper.show(
					mContext,
					mContext.getResources().getString(
							R.string.notify_invalid_phone),
					Toast.LENGTH_SHORT);
		}
	}
}
