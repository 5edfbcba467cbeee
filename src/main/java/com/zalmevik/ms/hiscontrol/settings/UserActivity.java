/*
 * Hosts three fragments found by id in the layout (main, password and user info) and shows one at
 * a time. The shown id is kept in viewId so onResume can restore it. Fragments reach this activity
 * through the IUserInfoCallBack methods and the public setWorking and switchFragment.
 * displayDialog and cancelDialog show and dismiss one shared wait dialog whose message is chosen
 * by work code, and a successful modifyPwd returns to the main fragment. While the working flag is
 * set, both the back button and the back key return to main instead of finishing. A touch outside
 * a focused EditText hides the soft keyboard.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.account.WaitDialog;

public class UserActivity extends Activity implements IUserInfoCallBack{
	// Log
	private static final String TAG = "MS_HISCONTROL_USERACTIVITY";
	
	// Declare
	private Context mContext;
	/**
	 * This flag is set by fragments through setWorking. It decides whether back returns to
	 * frg_main or finishes the activity.
	 */
	private boolean isWorking = false;
	/**
	 * Holds the last id passed to showFragment. It starts as frg_main in onCreate and is shown
	 * again on every onResume.
	 */
	private int viewId;
	private FragmentTransaction mFragmentTransaction;
	
	// View
	private TextView tx_title;
	private ImageButton btn_back;
	private WaitDialog mWaitDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_settings_userinfo);
		setOnTopbar();
		viewId = R.id.frg_main;
		// One wait dialog is created here and reused for every work code.
		mWaitDialog = new WaitDialog(this,R.style.dialog_style);
		}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applying viewId after a resume leaves exactly the remembered fragment visible.
		showFragment(viewId);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// set the top bar
	private void setOnTopbar() {
		tx_title = (TextView) findViewById(R.id.tx_title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);

		View.OnClickListener onTopBarButtonClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					if (isWorking) {
						Log.d(TAG,"working mode");
						showFragment(R.id.frg_main);
					} else
						finish();
					break;
				default:
					break;
			}
			}
		};

		btn_back.setOnClickListener(onTopBarButtonClick);
	}
	
	public void setWorking(boolean flag)
	{
	    isWorking = flag;
	}

	public void switchFragment(int view)
	{
	    showFragment(view);
	}

	
	@Override
	public void displayDialog(int work) {
		ShowDialog(work);
	}

	@Override
	public void cancelDialog(int work) {
		// The work code is ignored, and whatever the wait dialog is showing is dismissed.
		if(mWaitDialog != null && mWaitDialog.isShowing()) {
    		mWaitDialog.dismiss();
	    }
	}

	@Override
	public void logout(boolean result) {
		
	}

	@Override
	public void modifyPwd(boolean result) {
		if(result)
			showFragment(R.id.frg_main);
	}

	/**
	 * Each call builds a new transaction that hides the other two fragments and shows the
	 * requested one. viewId is stored before the switch, so an unknown id is still remembered, and
	 * its transaction only logs and commits with nothing hidden or shown.
	 */
	public void showFragment(int view) {
	    mFragmentTransaction = getFragmentManager().beginTransaction();
   	    viewId = view;
    	    switch (view) {
	    case R.id.frg_main:
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_password));
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_userInfo));
		mFragmentTransaction.show(getFragmentManager().findFragmentById(R.id.frg_main));
	        break;
	    case R.id.frg_password:
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_main));
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_userInfo));
		mFragmentTransaction.show(getFragmentManager().findFragmentById(R.id.frg_password));
		break;
	    case R.id.frg_userInfo:
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_password));
		mFragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.frg_main));
		mFragmentTransaction.show(getFragmentManager().findFragmentById(R.id.frg_userInfo));
		break;
	    default:
	    		Log.d(TAG,"Should not run here");
		break;
	    }			
	    mFragmentTransaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // process the back key
		   if ((keyCode == KeyEvent.KEYCODE_BACK)
			   && (event.getRepeatCount() == 0)) {
			   if (isWorking) {
				 Log.d(TAG,"Working mode is true");
				 showFragment(R.id.frg_main);
			   } else
			   finish();
		    return true;
	    }

	   return super.onKeyDown(keyCode, event);
    }
   
	// sets dialogs
	public final static int WAIT_CHANGE_PASSWORD = 0;
	public final static int WAIT_MODIFY_USERINFO = 1;
	public final static int WAIT_LOGOUT = 2;   
    public final static int WAIT_VALIDATE_CHECKSUM = 3;
	private ProgressDialog mProgressDialog;
	    
	/**
	 * Each code sets the wait dialog's message and makes it cancelable before showing it. Because
	 * the dialog is shared, a second call simply replaces its text.
	 */
	private void ShowDialog(int dialogId){
		if(dialogId == WAIT_CHANGE_PASSWORD) {
	    		mWaitDialog.setTextContent(R.string.resetting_password);
	    		mWaitDialog.setCancelable(true);
			mWaitDialog.show();
	    } else if(dialogId == WAIT_MODIFY_USERINFO) {
	    		mWaitDialog.setTextContent(R.string.setting_user_info);
	    		mWaitDialog.setCancelable(true);
			mWaitDialog.show();
	    } else if(dialogId == WAIT_LOGOUT) {
	    		mWaitDialog.setTextContent(R.string.do_logout);
	    		mWaitDialog.setCancelable(true);
			mWaitDialog.show();
	    } else if(dialogId == WAIT_VALIDATE_CHECKSUM) {
	    		mWaitDialog.setTextContent(R.string.validating_checksum);
	    		mWaitDialog.setCancelable(true);
	    		mWaitDialog.show();
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case WAIT_CHANGE_PASSWORD:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.resetting_password));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		case WAIT_MODIFY_USERINFO:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.setting_user_info));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		case WAIT_LOGOUT:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.do_logout));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		case WAIT_VALIDATE_CHECKSUM:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.validating_checksum));
			mProgressDialog.setCancelable(true);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return mProgressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. The event always continues through super, so the touch
		// still reaches its target after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				Log.v(TAG, "isShouldHideInput");
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true when the focused view is an EditText and the touch
	 * lies outside its bounds.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// getLocationInWindow writes the view's left and top edges into l, and the bounds are
			// built from those plus its width and height. Comparisons are strict, so with left 20
			// and width 100 a touch at x 20 or x 120 counts as outside.
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides the soft keyboard attached to the given window token.
	 */
	private void hideSoftInput(IBinder token) {
		// A null token skips the call. HIDE_NOT_ALWAYS leaves a keyboard that was opened with
		// SHOW_FORCED.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
