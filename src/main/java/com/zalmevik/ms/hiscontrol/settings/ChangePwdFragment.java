/*
 * Provides a change-password form with three password fields, each with an eye button that shows
 * or masks its text. The host activity must implement IUserInfoCallBack, which is cast in onAttach
 * and used for working mode, the progress dialog and the final result. On submit, the new password
 * must equal the confirmation and pass validatePwdLocally before AccountManager.modifyPassword is
 * called. Results come back through onAccountInfoNotify only while the fragment is resumed, and
 * they are reposted to uiHandler. onHiddenChanged resets the form each time the fragment is shown.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.AccountManager;
import com.zalmevik.ms.hiscontrol.account.AccountToastNotify;
import com.zalmevik.ms.hiscontrol.account.ToastHelper;
import com.zalmevik.ms.hiscontrol.account.UserInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdFragment extends Fragment implements View.OnClickListener, AccountManager.accountListener {
	private static final String TAG="MS_HISCONTROL_SETTING_PWD";
	private EditText ed_oldPwd;
	private EditText ed_newPwd;
	private EditText ed_checkPwd;
	private Button btn_ok;

	private ImageButton btn_pwd_dis_01;
	private ImageButton btn_pwd_dis_02;
	private ImageButton btn_pwd_dis_03;
	/**
	 * Each flag is true while its field shows plain text. They all reset to false whenever the
	 * fragment is shown.
	 */
	private boolean isPwdDis_01 = false, isPwdDis_02 = false, isPwdDis_03 = false;

	private TextView tx_title;
	private UserInfo mUserInfo;

	private Handler mHandler;

	private AccountManager mAccountManager;

	/**
	 * Assigned in onAttach, so it is available before any click or account message is handled.
	 */
	IUserInfoCallBack mUserInfoCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_password, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setOnClickListeners();
		// A Handler built without a Looper binds to the calling thread's looper. Here that is the
		// UI thread running onActivityCreated, so result handling runs there.
		mHandler = new uiHandler();
		mAccountManager = AccountManager.getUniqueInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IUserInfoCallBack.
		mUserInfoCallBack = (IUserInfoCallBack) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered only between onResume and onPause, so results arriving while
		// paused are not delivered to this fragment.
		AccountManager.addAccoutListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AccountManager.rmAccountListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hide) {

		// Runs only when the fragment becomes visible. It masks all three fields, resets the eye
		// icons and flags, clears any typed text and restores the hints.
		if (!hide) {
			setOnTopBar();
			Log.d(TAG, "Set working mode as true");
			mUserInfoCallBack.setWorking(true);
			isPwdDis_01 = isPwdDis_02 = isPwdDis_03 = false;
			btn_pwd_dis_01.setBackgroundResource(R.drawable.eye_grey_close);
			btn_pwd_dis_02.setBackgroundResource(R.drawable.eye_grey_close);
			btn_pwd_dis_03.setBackgroundResource(R.drawable.eye_grey_close);
			ed_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ed_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ed_checkPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ed_oldPwd.setText("");
			ed_newPwd.setText("");
			ed_checkPwd.setText("");
			ed_oldPwd.setHint(getActivity().getResources().getString(R.string.input_old_password));
			ed_newPwd.setHint(getActivity().getResources().getString(R.string.input_new_password));
			ed_checkPwd.setHint(getActivity().getResources().getString(R.string.input_password_confirm));
		}
	}

	private void setOnTopBar() {
		// The title view belongs to the activity's top bar, not to this fragment's layout.
		tx_title = (TextView) getActivity().findViewById(R.id.tx_title);

		tx_title.setText(getActivity().getResources().getString(R.string.modify_password));
	}

	@Override
	public void onAccountInfoNotify(int message, int errorcode) {
		Log.d(TAG, "Receive messege");
		// Maps the message code to what and the error code to arg1, then posts them so handling
		// happens on the handler's thread.
		mHandler.obtainMessage(message, errorcode, 0).sendToTarget();
	}

	public class uiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// password modified successfully
			case 18:
				mUserInfoCallBack.cancelDialog(0);
				mUserInfoCallBack.modifyPwd(true);
				break;
			// password modification failed
			case 19:
				mUserInfoCallBack.cancelDialog(0);
				mUserInfoCallBack.modifyPwd(false);
				break;
			}
			// Called for every message, not only the two cases above, and passes the code and
			// error code to the toast helper.
			AccountToastNotify.showToast(msg.what, msg.arg1, 0);
		}
	}

	private void findViews() {
		// Views are found through the host activity, so these ids must be unique across the
		// activity's whole layout.
		ed_oldPwd = (EditText) getActivity().findViewById(R.id.ed_password);
		ed_newPwd = (EditText) getActivity().findViewById(R.id.ed_newPwd);
		ed_checkPwd = (EditText) getActivity().findViewById(R.id.ed_confirmPwd);
		btn_ok = (Button) getActivity().findViewById(R.id.btn_next);
		btn_pwd_dis_01 = (ImageButton) getActivity().findViewById(R.id.btn_pwd_display_01);
		btn_pwd_dis_02 = (ImageButton) getActivity().findViewById(R.id.btn_pwd_display_02);
		btn_pwd_dis_03 = (ImageButton) getActivity().findViewById(R.id.btn_pwd_display_03);

	}

	private void setOnClickListeners() {
		btn_ok.setOnClickListener(this);
		btn_pwd_dis_01.setOnClickListener(this);
		btn_pwd_dis_02.setOnClickListener(this);
		btn_pwd_dis_03.setOnClickListener(this);
	}

	/**
	 * Returns 0 when the password is valid, -1 when its length is outside 6 to 15, and -2 when it
	 * contains a character outside the allowed set. For example, "abc12" gives -1, "abc def1"
	 * gives -2 because a space is not allowed, and "abcdef" gives 0.
	 */
	private int validatePwdLocally(String s) {
		int ret = 0;// ok
		// Length is checked first, so a too-short string containing bad characters still returns
		// -1.
		if ((s.length() > 15) || (s.length() < 6)) {
			ret = -1;// invalid length

		} else {
			// matches() requires the whole string to consist of characters from this class.
			// Letters, digits, tab and the listed punctuation are allowed; a space is not.
			String regEx = "[-\"\\{\\}\\[\\]?+a-z0-9A-Z\t`~!@#$%^&()_=:;<,>/\\']+";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(s);
			if (matcher.matches()) {
				ret = 0;// valid
			} else {
				ret = -2;// invalid contents
			}
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pwd_display_01:
			// Switching between plain and password input types is what reveals or masks the
			// field's current text.
			if (!isPwdDis_01) {
				btn_pwd_dis_01.setBackgroundResource(R.drawable.eye_grey_open);
				// Plain TYPE_CLASS_TEXT shows the characters, while adding
				// TYPE_TEXT_VARIATION_PASSWORD masks them.
				ed_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				btn_pwd_dis_01.setBackgroundResource(R.drawable.eye_grey_close);
				ed_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// The flag flips after the UI change, so the next click takes the other branch.
			isPwdDis_01 = !isPwdDis_01;
			break;
		case R.id.btn_pwd_display_02:
			if (!isPwdDis_02) {
				btn_pwd_dis_02.setBackgroundResource(R.drawable.eye_grey_open);
				ed_newPwd.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				btn_pwd_dis_02.setBackgroundResource(R.drawable.eye_grey_close);
				ed_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			isPwdDis_02 = !isPwdDis_02;
			break;
		case R.id.btn_pwd_display_03:
			if (!isPwdDis_03) {
				btn_pwd_dis_03.setBackgroundResource(R.drawable.eye_grey_open);
				ed_checkPwd.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				btn_pwd_dis_03.setBackgroundResource(R.drawable.eye_grey_close);
				ed_checkPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			isPwdDis_03 = !isPwdDis_03;
			break;
		case R.id.btn_next:
			Log.d(TAG, "Prepare to modify password");
			// Only the new password and its confirmation are compared. The old password is sent as
			// typed, without any local check.
			if (ed_newPwd.getText().toString().equals(ed_checkPwd.getText().toString())) {
				int ret = 0;
				ret = validatePwdLocally(ed_newPwd.getText().toString());
				// Each failed check shows a toast and returns before the dialog or the request, so
				// nothing is sent.
				if (ret == -1) {
					ToastHelper.show(getActivity(), getActivity().getResources().getString(R.string.please_input_correct_password), 1);
					return;
				}
				if (ret == -2) {
					ToastHelper.show(getActivity(), getActivity().getResources().getString(R.string.invalid_password), 1);
					return;
				}

				// The dialog stays up until uiHandler receives message 18 or 19 and calls
				// cancelDialog.
				mUserInfoCallBack.displayDialog(0);

				// The stored token is loaded into the manager before each request, so the latest
				// persisted token is the one used.
				mAccountManager.setToken(UtilsPersistence.getToken());
				mAccountManager.modifyPassword(ed_oldPwd.getText().toString(), ed_newPwd.getText().toString());

			} else {
				ToastHelper.show(getActivity(), getActivity().getResources().getString(R.string.password_diffrent), 1);
			}
			break;
		default:
			break;
		}
	}

}
