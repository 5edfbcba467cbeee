/*
 * Dialog for choosing female or male. It starts from the bundle's "SEX" value, lets the user
 * switch between the two text labels, and reports the choice through
 * IPersonInfoCallBack.notifySexInfo, sending NOCHANGE on cancel. onCreate inflates the layout,
 * widens the window to the display width and registers the clicks. onStart repaints the markers
 * and label colours for the current value each time the dialog is shown. No code here dismisses
 * the dialog; closing it is left to the callback's owner.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class SexInfoDialog extends Dialog implements View.OnClickListener {
	
	private static final String TAG = "MS_HISCONTROL_SEXINFO";
	
	/*
	 * Sex type
	 */
	public static final int  FEMALE = 0;
	/**
	 * NOCHANGE is only sent from the cancel button.
	 */
	public static final int  MALE = 1;
	public static final int  NOCHANGE = -1;
	
	private Context mContext;
	private Button btn_cancel;
	private Button btn_ok;
	private ImageButton btn_sex_female;
	private ImageButton btn_sex_male;
	private TextView tx_female;
	private TextView tx_male;
	private WindowManager mWindowManager;
	/**
	 * Overwritten by the constructor. onStart draws any value other than MALE as female, but OK
	 * sends the stored value back unchanged: a SEX of 5 shows as female and OK returns 5 unless a
	 * label was tapped first.
	 */
	private int sex = FEMALE;
	private IPersonInfoCallBack mCallBack = null;

	public SexInfoDialog(Context context, int theme,WindowManager wm,IPersonInfoCallBack callback,Bundle bundle) {
		super(context, theme);
		
		mContext = context;
		mCallBack = callback;
		mWindowManager = wm;
		// The bundle must not be null; a missing "SEX" key makes Bundle.getInt return 0, which is
		// FEMALE.
		sex = bundle.getInt("SEX");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_settings_userinfo_sex);
		
		findViews();
		adjustDialogWidth();
		setClickListeners();
	}
	
	@Override
	protected void onStart() {

		// Resets the button colours on each show, because the OK and cancel clicks swap them.
		btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
		btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
		
		if(sex == MALE){
			Log.d(TAG, "Sex info is male");
			btn_sex_female.setVisibility(View.INVISIBLE);
			btn_sex_male.setVisibility(View.VISIBLE);
			tx_male.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
			tx_female.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
		}else {
			Log.d(TAG, "Sex info is female");
			btn_sex_female.setVisibility(View.VISIBLE);
			btn_sex_male.setVisibility(View.INVISIBLE);
			tx_male.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
			tx_female.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
		}

	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.btn_ok:

				btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
				btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));	
				// Reports the value last chosen by a label tap or taken from the bundle.
				mCallBack.notifySexInfo(sex);
				
				break;
				
			case R.id.btn_cancel:
				
				btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
				btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
				mCallBack.notifySexInfo(NOCHANGE);
				
				break;
				
			case R.id.tx_male:
				
				Log.d(TAG,"Select male");
				
				// The visible marker and the highlighted label mark the chosen value, kept in step
				// with the sex field set below.
				btn_sex_female.setVisibility(View.INVISIBLE);
				btn_sex_male.setVisibility(View.VISIBLE);
				tx_female.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
				tx_male.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
				
				sex = MALE;
				
				break;
				
			case R.id.tx_female:
				
				Log.d(TAG,"Select female");
				
				btn_sex_female.setVisibility(View.VISIBLE);
				btn_sex_male.setVisibility(View.INVISIBLE);
				tx_male.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
				tx_female.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
				
				sex = FEMALE;
				
				break;
				
			default:
				
				Log.d(TAG, "Should not run here");
				break;
		 	}
	}

	private void findViews() {

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_sex_male = (ImageButton) findViewById(R.id.btn_sex_male);
		btn_sex_female = (ImageButton) findViewById(R.id.btn_sex_female);
		
		tx_female = (TextView) findViewById(R.id.tx_female);
		tx_male = (TextView) findViewById(R.id.tx_male);
	}

	private void adjustDialogWidth() {
		Display ndisplay = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the dialog window to the full display width in pixels.
        lp.width = ndisplay.getWidth();
        getWindow().setAttributes(lp);
	}
	
	private void setClickListeners(){
		/* Click listener */
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	
		// Only the labels change the choice; the marker image buttons get no listener and just
		// show the selection.
		tx_female.setOnClickListener(this);
		tx_male.setOnClickListener(this);
	}

}
