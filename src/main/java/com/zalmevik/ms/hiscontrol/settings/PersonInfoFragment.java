/*
 * Shows the signed-in user's profile (nickname, mobile, sex, birthday, city plus detail address,
 * email) and sends edits back through AccountManager. Each time the fragment is un-hidden it
 * reloads the stored UserInfo, fills the views and rebuilds the sex, date and city dialogs, which
 * report choices through mCallBack. A changed phone must pass a local format check and then a
 * server auth code: requesting the code starts a 60-second Timer countdown, and a valid code leads
 * to updateUserInfo. AccountManager results reach onAccountInfoNotify only while the fragment is
 * resumed and are replayed on uiHandler, which switches on codes 20 to 25 and RFREASH_TIMER.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.AccountManager.accountListener;
import com.zalmevik.ms.hiscontrol.account.AccountToastNotify;
import com.zalmevik.ms.hiscontrol.account.ToastHelper;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonInfoFragment extends Fragment implements OnClickListener,
		accountListener, TextWatcher {
	private TextView tx_title;
	private EditText tx_name;
	private EditText tx_mobilePhone;
	private TextView tx_sex;
	private TextView tx_sex_info;
	private TextView tx_birthday;
	private TextView tx_birthday_info;
	private TextView tx_location;
	private TextView tx_location_info;
	private EditText tx_dltaLocation;
	private EditText tx_email;
	private EditText tx_checksum;

	private ImageButton btn_sex;
	private ImageButton btn_birthday;
	private ImageButton btn_location;
	private Button btn_ok;
	private Button btn_checkSum;
	private static final String TAG = "MS_HISCONTROL_PSNFRG";
	/**
	 * True only when the phone text differs from originPhone and matches validatePhoneLocally;
	 * isUserModPhone is true whenever it differs at all, and onClick combines the two.
	 */
	private boolean isPhoneModified = false;
	private boolean isUserModPhone = false;
	/**
	 * Stored number loaded on show; replaced by newInfo's mobile once handler case 20 runs, so
	 * later edits compare against the saved value.
	 */
	private String originPhone;
	private Handler mHandler;
	private AccountManager mAccountManager;
	/**
	 * Message code for countdown ticks, handled in the same switch as the account result codes 20
	 * to 25.
	 */
	private static final int RFREASH_TIMER = 2004;
	private UserInfo mUserInfo = null;
	private int sex;
	private long birthday;
	private String location;
	private String email;
	/**
	 * Birthday parts with a 1-based month, seeded into TimeSelectorDialog's bundle.
	 */
	private int year;
	private int month;
	private int day;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Seconds left in the auth code countdown; stopTimer puts it back to 60.
	 */
	private int timeout = 60;
	/**
	 * True when a code may be requested; a checksum click sets it false, and stopTimer or handler
	 * case 23 sets it true again.
	 */
	private boolean isTimeout = true;

	/**
	 * Built by updateUserInfo and read by handler case 20, which stores it as the current user
	 * info.
	 */
	private UserInfo newInfo;
    //work as a bridge to communicate with Activity
	IUserInfoCallBack callBack;

	/**
	 * Receives results from the three dialogs and writes them into the views and the birthday
	 * field.
	 */
	private IPersonInfoCallBack mCallBack;
	private SexInfoDialog sexInfoDialog;
	private TimeSelectorDialog timeDialog;
	private CityListDialog cityDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_userinfo, container,
                false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, whose hierarchy contains this fragment's
		// inflated layout by this point.
		findViews();
		setOnClickListeners();
		mCallBack = new IPersonInfoCallBack() {
			@Override
			public void notifySexInfo(int info) {
				sexInfoDialog.dismiss();
				// -1 closes the dialog and leaves the text unchanged; 1 shows male, any other
				// value female.
				if (info == -1)
					return;
				tx_sex_info.setText((info == 1) ? getActivity().getResources()
						.getString(R.string.male) : getResources().getString(
						R.string.female));
			}

			@Override
			public void notifyDateInfo(int year, int month, int day) {
				timeDialog.dismiss();
				// The date text is parsed back in GMT and divided by 1000, so birthday holds
				// seconds since the epoch; for example 1970年1月2日 gives 86400.
				tx_birthday_info.setText(year + "年" + month + "月" + day + "日");
				SimpleDateFormat sDate = new SimpleDateFormat(
						"yyyy年MM月dd日");
				sDate.setTimeZone(TimeZone.getTimeZone("GMT"));
				try {
					Date date_long = sDate
							.parse(year + "年" + month + "月" + day + "日");
					birthday = date_long.getTime() / 1000;
					Log.d(TAG, "Birthday:" + birthday);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void notifyCityInfo(String info) {
				tx_location_info.setText(info);
			}
		};
		// Created on the main thread, so timer ticks and account results posted here run where
		// views may be touched.
		mHandler = new uiHandler();
		mAccountManager = AccountManager.getUniqueInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (IUserInfoCallBack) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed; results that arrive while paused are not received.
		AccountManager.addAccoutListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AccountManager.rmAccountListener(this);
	}

	@Override
	public void onDestroy() {
		// Cancels the countdown and drops queued ticks so the handler does not update views after
		// destruction.
		stopTimer();
		if (mHandler != null) {
			mHandler.removeMessages(RFREASH_TIMER);
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible resets the countdown flags and reloads every field from stored user
		// info, replacing any unsaved edits; hiding only stops the timer.
		if (!hidden) {
			Log.d(TAG, "Set working mode as true");
			setOnTopBar();
			timeout = 60;
			isTimeout = true;
			isUserModPhone = false;

			btn_checkSum.setBackgroundColor(getResources().getColor(
					R.color.color_black_cccbcb));
			btn_checkSum.setClickable(false);
			btn_checkSum.setText(getActivity().getResources().getString(
					R.string.obtain_checksum));

			mUserInfo = mAccountManager.checkoutUserInfo();
			originPhone = mUserInfo.getMobile();
			tx_name.setText(mUserInfo.getNickname());
			// The text watcher is already attached, so an 11-character number here runs
			// checkMobilePhone, which finds it equal to originPhone.
			tx_mobilePhone.setText(originPhone);
			// Stored sex 0 shows female; every other value shows male.
			tx_sex_info
					.setText((mUserInfo.getSex() == 0) ? getActivity()
							.getResources().getString(R.string.female)
							: getResources().getString(R.string.male));
			birthday = mUserInfo.getBirthday();
			// Zero means no birthday and is shown as 1970-1-1; otherwise seconds are converted in
			// GMT, for example 86400 gives 1970-1-2, with 1 added because Calendar.MONTH counts
			// from 0.
			if (birthday != 0) {
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTime(new Date(birthday * 1000));
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				year = 1970;
				month = 1;
				day = 1;
			}
			tx_birthday_info.setText(year + "年" + month + "月" + day + "日");

			// 城市#详细地址
			String plc = mUserInfo.getLocation();
			// Location is stored as "city#detail": "A#B" puts A in the city label and B in the
			// detail field, and a trailing '#' leaves the detail empty. Text without '#' leaves
			// both views untouched.
			if (plc != null && plc.length() != 0 && plc.indexOf('#') != -1) {
				tx_location_info.setText(plc.substring(0, plc.indexOf('#')));
				if (plc.indexOf('#') != plc.length()) {
					tx_dltaLocation.setText(plc.substring(plc.indexOf('#') + 1,
							plc.length()));
				}
			}
			tx_email.setText(mUserInfo.getEmail());
			
			// One bundle is filled step by step: SEX is 0 when the label reads female and 1
			// otherwise, then YEAR, MONTH and DAYS, then LOCATION (the city part or null), with
			// each dialog built after its keys are added.
			Bundle bundle = new Bundle();
			bundle.putInt("SEX", (tx_sex_info.getText().equals(
					getResources().getString(R.string.female))) ? 0 : 1);
			sexInfoDialog = new SexInfoDialog(getActivity(),
					R.style.dialog_style, getActivity().getWindowManager(),
					mCallBack, bundle);

			bundle.putInt("YEAR", year);
			bundle.putInt("MONTH", month);
			bundle.putInt("DAYS", day);
			timeDialog = new TimeSelectorDialog(getActivity(),
					R.style.dialog_style, getActivity().getWindowManager(),
					mCallBack, bundle);

			if (mUserInfo.getLocation() != null
					&& mUserInfo.getLocation().contains("#")) {
				bundle.putString("LOCATION",
						mUserInfo.getLocation().substring(0,
								mUserInfo.getLocation().indexOf('#')));
			} else {
				bundle.putString("LOCATION", null);
            }
            cityDialog = new CityListDialog(getActivity(), R.style.dialog_style, getActivity()
                    .getWindowManager(), mCallBack, bundle);

            // Tells the host activity the fragment is in working mode.
            callBack.setWorking(true);
			isPhoneModified = false;
			btn_checkSum.setBackgroundColor(getResources().getColor(
					R.color.color_black_cccbcb));
			// The checksum button stays grey and unclickable until checkMobilePhone accepts a
			// changed number.
			btn_checkSum.setFocusable(false);
		} else {
			stopTimer();
		}
	}

	/**
	 * Every view comes from the activity by id, so the layout must already be attached.
	 */
	private void findViews() {
        tx_title = (TextView) getActivity().findViewById(R.id.tx_title);
        tx_name = (EditText) getActivity().findViewById(R.id.tx_name);
        tx_mobilePhone = (EditText) getActivity().findViewById(R.id.tx_phone);
        tx_sex = (TextView) getActivity().findViewById(R.id.tx_sex);
        tx_sex_info = (TextView) getActivity().findViewById(R.id.tx_sex_info);
        tx_birthday = (TextView) getActivity().findViewById(R.id.tx_birthday);
        tx_birthday_info = (TextView) getActivity().findViewById(
                R.id.tx_birthday_info);
        tx_location = (TextView) getActivity().findViewById(R.id.tx_location);
        tx_location_info = (TextView) getActivity().findViewById(
                R.id.tx_location_info);
        tx_dltaLocation = (EditText) getActivity().findViewById(R.id.tx_home);
        tx_email = (EditText) getActivity().findViewById(R.id.tx_email);
        tx_checksum = (EditText) getActivity().findViewById(R.id.tx_phonechecksum);

        btn_sex = (ImageButton) getActivity().findViewById(R.id.btn_sex);
        btn_birthday = (ImageButton) getActivity().findViewById(R.id.btn_birthday);
        btn_location = (ImageButton) getActivity().findViewById(R.id.btn_location);
        btn_ok = (Button) getActivity().findViewById(R.id.btn_update);
        btn_checkSum = (Button) getActivity().findViewById(R.id.btn_checksum);
    }

	private void setOnClickListeners() {
		btn_sex.setOnClickListener(this);
		btn_birthday.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_checkSum.setOnClickListener(this);

		tx_birthday.setOnClickListener(this);
		tx_sex.setOnClickListener(this);
        tx_location.setOnClickListener(this);
        // Losing focus validates the number even when its length is not 11, which onTextChanged
        // alone would not do.
        tx_mobilePhone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Log.d(TAG, "phone editText lost focus, let's check it");
                    checkMobilePhone();
                }
            }
        });
        tx_mobilePhone.addTextChangedListener(this);
    }

	/**
	 * The watcher is removed during the check because reverting the text would otherwise re-enter
	 * onTextChanged, and it is added back at the end. An unchanged number only clears
	 * isUserModPhone. A changed valid number enables the checksum button. A changed invalid number
	 * shows a toast, restores originPhone and disables the button, while isUserModPhone stays
	 * true.
	 */
	private void checkMobilePhone() {
		// check if the mobile phone has been modified
        tx_mobilePhone.removeTextChangedListener(this);
        Log.d(TAG, "origin phone is:" + originPhone);
        Log.d(TAG, "tx_mobile phone is:" + tx_mobilePhone.getText().toString());
        if (!tx_mobilePhone.getText().toString().equals(originPhone)) {
            isUserModPhone = true;
            Log.d(TAG, "Mobile phone is different");
            if (validatePhoneLocally(tx_mobilePhone.getText().toString())) {
                isPhoneModified = true;
                Log.d(TAG, "User has been modified it's phone number");
                btn_checkSum
                        .setBackgroundResource(R.drawable.button_register_selector);
                btn_checkSum.setClickable(true);
            } else {
                isPhoneModified = false;
                ToastHelper
                        .show(getActivity(), getActivity().getResources()
                                .getString(R.string.notify_invalid_phone), Toast.LENGTH_SHORT);
                tx_mobilePhone.setText(originPhone);
                btn_checkSum.setBackgroundColor(getResources().getColor(
                        R.color.color_black_cccbcb));
                btn_checkSum.setClickable(false);
            }
        } else {
            isUserModPhone = false;
            Log.d(TAG, "Mobile phone remain same");
        }
        tx_mobilePhone.addTextChangedListener(this);
    }

	private void setOnTopBar() {
		tx_title.setText(getResources().getString(R.string.persion_info));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checksum:
			// The isTimeout guard blocks a second request while one is pending or the countdown
			// runs; result 22 starts the timer and 23 allows a retry.
			if (isTimeout) {
				Log.d(TAG, "obtain checksum");
				isTimeout = false;
				mAccountManager.obtainMobileAuthCode(tx_mobilePhone.getText()
						.toString());
			}
			break;
		case R.id.tx_sex:
		case R.id.btn_sex:
			sexInfoDialog.show();
			break;
		case R.id.btn_location:
        case R.id.tx_location:
            cityDialog.show();
            break;
		case R.id.btn_update:
			Log.d(TAG, "Check phone number again before do update user info");
			// Re-checks first. A changed but invalid number stops here, its text already reverted.
			// A changed valid number with an empty code field only shows a toast. A changed valid
			// number with a code shows dialog 3 and validates the code, and result 24 then calls
			// updateUserInfo. An unchanged number updates at once.
			checkMobilePhone();

			if (isUserModPhone && !isPhoneModified) {
				Log.d(TAG,
						"User want modify phone number, but the phone number is not valid");
				break;
			}

			if (isUserModPhone && isPhoneModified && tx_checksum.length() == 0) {
				ToastHelper.show(getActivity(), getActivity().getResources()
						.getString(R.string.please_input_checksum),
						Toast.LENGTH_SHORT);
				break;
			} else if (isUserModPhone && isPhoneModified) {
				callBack.displayDialog(3);
				mAccountManager.validateMobileAuthCode(tx_mobilePhone.getText()
						.toString(), tx_checksum.getText().toString());
				break;
			}

			updateUserInfo();
			break;
        case R.id.tx_birthday:
        case R.id.btn_birthday:
            timeDialog.show();
            break;
        default:
            break;
        }

    }

    private boolean validatePhoneLocally(String strPattern) {
        // Accepts exactly 11 digits starting with 1: a 1 followed by ten digits matches, while a
        // number starting with 2 or having 10 digits does not.
        String regEx = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(strPattern);
        return matcher.matches();
    }

    /**
     * Runs on the main thread and calls AccountToastNotify.showToast with the message code and
     * error code after every message, timer ticks included.
     */
    public class uiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 20 closes dialog 1, treats the new mobile as the original, clears the phone
                // flags, disables the checksum button and stores newInfo; case 21 only closes
                // dialog 1.
                case 20:
                    callBack.cancelDialog(1);
                    originPhone = newInfo.getMobile();
                    isUserModPhone = false;
                    isPhoneModified = false;
                    btn_checkSum.setBackgroundColor(getResources().getColor(
                            R.color.color_black_cccbcb));
                    btn_checkSum.setClickable(false);

                    mAccountManager.storeUserInfo(newInfo);
                    break;
                case 21:
                    callBack.cancelDialog(1);
                    break;
                case 22:
                    Log.d(TAG, "Obtain checksum successfully");
                    startTimer();
                    break;
                case 23:
                    Log.d(TAG, "Obtain checksum for register failed");
                    isTimeout = true;
                    break;
                case RFREASH_TIMER:
                    // Decremented before display, so the first tick shows 59 and the label counts
                    // down to 0; the next tick reaches -1, and stopTimer resets the count and
                    // restores the button text.
                    timeout--;
                    Log.d(TAG, "Receive timer msg");
                    btn_checkSum.setText(String.valueOf(timeout) + "秒");
                    if (timeout < 0) {
                        stopTimer();
                        btn_checkSum.setText(getActivity().getResources().getString(
                                R.string.obtain_checksum));
                    }
                    break;
                // Cases 24 and 25 both stop the countdown and close dialog 3; only 24 goes on to
                // send the profile update.
                case 24:
                    stopTimer();
                    btn_checkSum.setText(getActivity().getResources().getString(
                            R.string.obtain_checksum));
                    Log.d(TAG, "checksum ok");
                    callBack.cancelDialog(3);
                    updateUserInfo();
                    break;
                case 25:
                    stopTimer();
                    btn_checkSum.setText(getActivity().getResources().getString(
                            R.string.obtain_checksum));
                    Log.d(TAG, "checksum failed");
                    callBack.cancelDialog(3);
                    break;
                default:
                    break;
            }
            AccountToastNotify.showToast(msg.what, msg.arg1, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onAccountInfoNotify(int message, int errorCode) {
        // The error code travels as arg1, so the handler applies the result on the main thread
        // whichever thread AccountManager calls from.
        mHandler.obtainMessage(message, errorCode, 0).sendToTarget();
    }

    /**
     * First tick after one second, then one every second; the task runs on the Timer's own thread,
     * so it only posts RFREASH_TIMER and leaves view changes to the handler.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = RFREASH_TIMER;
                mHandler.sendMessage(message);
            }
        };
        // 参数：1000，延时1秒，1000，每隔一秒
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Resetting isTimeout and timeout here is what re-enables code requests after success,
        // failure or hiding.
        isTimeout = true;
        timeout = 60;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an 11-character number triggers the full check; any other length greys out and
        // disables the checksum button.
        if (s.length() == 11) {
            Log.d(TAG, "on text changed, check phone");
            checkMobilePhone();
        } else {
            btn_checkSum.setBackgroundColor(getResources().getColor(
                    R.color.color_black_cccbcb));
            btn_checkSum.setClickable(false);
        }
    }

    /**
     * Shows dialog 1, builds newInfo from the current view text and sends it; the result comes
     * back to the handler as case 20 or 21.
     */
    private void updateUserInfo() {
        // 1. On text change for phone number
        // 2. If By local validation, tip user to input checksum(by
        // local validation)
        // 3. Use the check sum input by user to convert existed one
        // 4. Update the record if sever respond OK, otherwise treat it as
        // failure

        Log.d(TAG, "Prepare to update user info");
        callBack.displayDialog(1);
        // Loads the persisted token into AccountManager before the update request.
        mAccountManager.setToken(UtilsPersistence.getToken());
        Log.d(TAG, "Token is set");
        newInfo = new UserInfo();
        // Token, customer and user name fields are copied from the stored user info so the update
        // carries the current session and the stored row keeps its user name.
        newInfo.setUserName(mAccountManager.checkoutUserInfo().getUserName());
        newInfo.setToken(mAccountManager.checkoutUserInfo().getToken());
        newInfo.setTokenCreate(mAccountManager.checkoutUserInfo()
                .getTokenCreate());
        newInfo.setTokenExpired(mAccountManager.checkoutUserInfo()
                .getTokenExpired());
        newInfo.setCustomerId(mAccountManager.checkoutUserInfo()
                .getCustomerId());
        newInfo.setBirthday(birthday);
        newInfo.setEmail(tx_email.getText().toString());
        // Uses the same "city#detail" form that onHiddenChanged splits when loading.
        newInfo.setLocation(tx_location_info.getText().toString() + "#"
                + tx_dltaLocation.getText().toString());
        newInfo.setMobile(tx_mobilePhone.getText().toString());
        newInfo.setNickname(tx_name.getText().toString());
        // When the label matches neither the female nor the male string, setSex is not called and
        // newInfo keeps its default sex.
        if (tx_sex_info.getText().toString()
                .equals(getActivity().getResources().getString(R.string.female))) {
            newInfo.setSex(0);
        } else if (tx_sex_info.getText().toString()
                .equals(getActivity().getResources().getString(R.string.male))) {
            newInfo.setSex(1);
        }
        mAccountManager.updateUserInfo(newInfo);
    }
}
