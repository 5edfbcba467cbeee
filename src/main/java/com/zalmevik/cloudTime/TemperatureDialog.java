/*
 * Shows a cyclic wheel of whole temperatures from 18 to 32 degrees and reports the picked value
 * through ITimeTaskInfoCallBack when OK is pressed. The constructor turns the "temp" bundle value
 * into a wheel index by subtracting 18. The wheel listener turns the index back into degrees and
 * marks the value as changed. OK sends the callback only if the wheel moved, then closes the
 * dialog.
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
import android.widget.TextView;

import com.zalmevik.ms.control.R;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class TemperatureDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "MS_HISCONTROL_TIMESEL";
	private WindowManager mWindowManager;
	private Button btn_ok;
	
	private TextView tx_date;
	private WheelView temp;

	
    private ITimeTaskInfoCallBack mCallBack;
    private Context mContext;
    
	private Calendar calendar = Calendar.getInstance();
	private int day,month,year;
	private String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
	private String[] months_little = {"4", "6", "9", "11"};
	private int START_YEAR = 1900,END_YEAR = 2025;
	/**
	 * mTempValue holds a wheel index until the wheel first moves, and the temperature in degrees
	 * after that; mChange records which of the two it holds.
	 */
	private int mTempValue = 0;
	private boolean mChange = false;
	
	private List<String> list_little;
	private List<String> list_big;
	
	/**
	 * @param bundle 包含温度 ("temp")
	 */
	public TemperatureDialog(Context context,int theme,WindowManager wm,
			ITimeTaskInfoCallBack callback,Bundle bundle) {
		super(context, theme);
		this.mContext = context;
		this.mCallBack = callback;
		this.mWindowManager = wm;
		
		mTempValue = bundle.getInt("temp");
		// Index 0 shows 18, so a stored 24 becomes index 6.
		mTempValue -= 18;
		
		Log.d(TAG, "year:"+year+" month:"+month+" day:"+day);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_temperature);
		adjustDialogWidth();
		findViews();
		setClickListeners();
	}
	
	@Override
	protected void onStart() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// If the wheel was never moved, no callback is sent and the dialog just closes.
			if(mChange)
				mCallBack.notifyTemperatureInfo(mTempValue);
            dismiss();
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
		
		btn_ok 			= (Button) findViewById(R.id.btn_ok);
		tx_date			= (TextView)findViewById(R.id.tx_date);
		temp			= (WheelView) findViewById(R.id.temp);
		// The adapter covers 18 to 32 inclusive, which is 15 items, with index 0 showing 18;
		// setCyclic lets the wheel wrap from 32 back to 18.
		temp.setAdapter(new NumericWheelAdapter(18,32));
		temp.setCyclic(true);
		temp.setLabel("℃");
		// This uses the index computed in the constructor, so it must run before any wheel change
		// turns mTempValue into degrees.
		temp.setCurrentItem(mTempValue);
		temp.addChangingListener(onTempChangedListener);
	}
	

	
	/**
	 * 调整对话框窗口的宽度
	 */
	private void adjustDialogWidth()
	{
		Display ndisplay = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ndisplay.getWidth();
		getWindow().setAttributes(lp);
	}
	
    // Listener List
    
    private OnWheelChangedListener onTempChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wv, int oldValue, int newValue) {
			mChange = true;
			// newValue is an item index: turning the wheel to index 8 stores 26.
			mTempValue = newValue+18;
			
		}
	};

	private void setClickListeners()
	{
		btn_ok.setOnClickListener(this);
	}
}
