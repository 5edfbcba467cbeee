/*
 * Lets the user choose between a single-run and an everyday repeat setting and reports the choice
 * through ITimeTaskInfoCallBack. The constructor reads the "repeat" int from the bundle into both
 * the working value and the initial value. onCreate inflates the layout, looks up the views,
 * widens the window and wires the click listeners, and onStart then paints the highlight from the
 * working value. Tapping a label changes the working value and the highlight; OK reports the
 * working value, Cancel reports the initial one, and both then dismiss the dialog.
 */
package com.zalmevik.cloudTime;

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

public class RepeatInfoDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "MS_HISCONTROL_SEXINFO";
	private WindowManager mWindowManager;
	private Button btn_cancel,btn_ok;
	private ImageButton btn_sex_male,btn_sex_female;
	private TextView tx_female,tx_male;
	
    private ITimeTaskInfoCallBack mCallBack;
    private Context mContext;
    
	/**
	 * sex is the working selection that the label taps change; initValue keeps the bundle value so
	 * Cancel can hand it back unchanged.
	 */
	private int sex = 0;
	private int initValue = 0;
	
	public static final int FEMALE = 0;     // 每天
	public static final int MALE = 1;       // 单次
	public static final int NOCHANGE = -1;  // 未改变
	
	/**
	 * @param bundle 包含重复设置 ("repeat")
	 */
	public RepeatInfoDialog(Context context,int theme,WindowManager wm,
			ITimeTaskInfoCallBack callback,Bundle bundle) {
		super(context, theme);
		this.mContext = context;
		this.mCallBack = callback;
		this.mWindowManager = wm;
		
		// Bundle.getInt returns 0 when "repeat" is absent, so a missing key starts both values at
		// 0.
		initValue = sex = bundle.getInt("repeat");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_repeat_info);
		findViews();
		// Window attributes are changed only after setContentView, so the width set here applies
		// to the inflated dialog.
		adjustDialogWidth();
		setClickListeners();
	}
	
	@Override
	protected void onStart() {
		btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
		btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
		// Only MALE takes this branch; any other value, such as 0 or 2, falls to the everyday
		// branch below.
		if(sex == MALE){ // 单次
			btn_sex_female.setVisibility(View.INVISIBLE);
			btn_sex_male.setVisibility(View.VISIBLE);
			tx_male.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
			tx_female.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
		}else{ // 每天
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
				// The callback runs before dismiss, so the receiver gets the value while the
				// dialog is still showing.
				mCallBack.notifyRepeatInfo(sex);
	            dismiss();
				break;
			case R.id.btn_cancel:
				btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
				btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
				// Cancel still calls the callback, but with initValue. If the bundle held 1 and
				// the user tapped everyday, the caller still receives 1.
				mCallBack.notifyRepeatInfo(initValue);
		        dismiss();
				break;
			case R.id.tx_single:
				btn_sex_female.setVisibility(View.INVISIBLE);
				btn_sex_male.setVisibility(View.VISIBLE);
				tx_female.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
				tx_male.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
				sex = MALE;
				break;
			case R.id.tx_everyday:
				btn_sex_female.setVisibility(View.VISIBLE);
				btn_sex_male.setVisibility(View.INVISIBLE);
				tx_male.setTextColor(mContext.getResources().getColor(R.color.color_tx_black));
				tx_female.setTextColor(mContext.getResources().getColor(R.color.color_login_bg));
				sex = 2;
				break;
			default:
				Log.d(TAG, "Should not run here");
				break;
		}
	}
	
    /**
     * 初始化子组件
     */
	private void findViews()
	{
		// This must run after setContentView in onCreate, or findViewById finds nothing and
		// onStart and setClickListeners would dereference null.
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok 			= (Button) findViewById(R.id.btn_ok);
		
        btn_sex_male = (ImageButton) findViewById(R.id.btn_sex_male);
        btn_sex_female 	= (ImageButton) findViewById(R.id.btn_sex_female);
        
        // The text views are bound to the tx_everyday and tx_single ids, which are the ids onClick
        // switches on.
        tx_female = (TextView) findViewById(R.id.tx_everyday);
        tx_male = (TextView) findViewById(R.id.tx_single);
	}
	
	/**
	 * 调整对话框窗口的宽度
	 */
	private void adjustDialogWidth()
	{
		Display ndisplay = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dialog width is set to the full width of the default display; the height is left
		// unchanged.
		lp.width = ndisplay.getWidth();
		getWindow().setAttributes(lp);
	}
	
	private void setClickListeners()
	{
		// Only the two buttons and the two labels get listeners; the image buttons only show which
		// choice is selected.
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tx_female.setOnClickListener(this);
		tx_male.setOnClickListener(this);
	}
}
