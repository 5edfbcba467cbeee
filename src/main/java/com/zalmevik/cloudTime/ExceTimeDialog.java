/*
 * Dialog for picking a task's run time on two wheels: hours 0 to 23 and minutes in quarter-hour
 * steps. The starting time comes from the bundle's "hour" and "min" entries. Each wheel change
 * updates mCurHour or mCurrMin and the hint text, and the OK button passes both values to the
 * ITimeTaskInfoCallBack before closing. The dialog is stretched to the full display width.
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
import com.wheel.StrericWheelAdapter;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class ExceTimeDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "MS_HISCONTROL_TIMESEL";
	private WheelView wv_hour;
	private WheelView wv_min;
	private WheelView wv_days;
	private Button btn_ok;
	private TextView tx_date;
	private Context mContext;
	private Calendar calendar = Calendar.getInstance();
	private List<String> list_big;
	private List<String> list_little;
	private String[] months_big = new String[] { "1", "3", "5", "7", "8", "10",
			"12" };
	private String[] months_little = new String[] { "4", "6", "9", "11" };
	private int year;
	private int month;
	private int day;
	private int mCurHour = 0;
	private int mCurrMin = 0;
	/**
	 * Only these minutes can be picked. The minute wheel's index points into this array, so index
	 * 3 gives 45.
	 */
	private String[] mMinArray = { "00", "15", "30", "45" };
	private WindowManager mWindowManager;

	private int START_YEAR = 1900, END_YEAR = 2025;

	
	/**
	 * A missing "hour" or "min" entry reads as 0, so the dialog then starts at 0:00.
	 */
	public ExceTimeDialog(Context context, int theme, WindowManager wm,
			ITimeTaskInfoCallBack callback, Bundle bundle) {
		super(context, theme);
		mContext = context;
		mCallBack = callback;
		mWindowManager = wm;
		mCurHour = bundle.getInt("hour");
		mCurrMin = bundle.getInt("min");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exce_time);
		// adjustDialogWidth and findViews both need the content view to be set first.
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
			// Reports the wheels' latest values; if no wheel was turned, these are still the
			// bundle values.
			mCallBack.notifyDateInfo(mCurHour, mCurrMin);
			dismiss();
			break;
		default:
			Log.d(TAG, "Should not run here");
			break;
		}
	}

	private void refreshTimeHint() {
		// The minute gets two digits as on the card, e.g. 8 and 0 show as "8:00".
		String hint = mContext.getString(R.string.cloud_time_exec_time)
				+ ": " + mCurHour + ":" + (mCurrMin < 10 ? "0" : "") + mCurrMin;

		tx_date.setText(hint);
	}

	private OnWheelChangedListener onHourChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wv, int oldValue, int newValue) {
			mCurHour = newValue;
			refreshTimeHint();
		}
	};

	private OnWheelChangedListener onMinChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			// Maps the wheel index back to a minute, so index 1 gives 15.
			mCurrMin = Integer.parseInt(mMinArray[newValue]);
			refreshTimeHint();
		}
	};
	private ITimeTaskInfoCallBack mCallBack;

	private void findViews() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tx_date = (TextView) findViewById(R.id.tx_date);
		wv_hour = (WheelView) findViewById(R.id.hour);
		// The hour wheel's index equals the hour, so mCurHour works as the starting index and
		// newValue works as the hour.
		wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hour.setCyclic(true);
		wv_hour.setLabel(mContext.getString(R.string.str_hour));
		wv_hour.setCurrentItem(mCurHour);
		wv_hour.addChangingListener(onHourChangedListener);

		// Finds the wheel index of the starting minute; for example, 30 gives 2.
		int minIndex = 0;
		while (minIndex < mMinArray.length) {
			if (Integer.parseInt(mMinArray[minIndex]) == mCurrMin) {
				break;
			}

			minIndex++;
		}

		wv_min = (WheelView) findViewById(R.id.min);
		wv_min.setAdapter(new StrericWheelAdapter(mMinArray));
		wv_min.setCyclic(true);
		wv_min.setLabel(mContext.getString(R.string.str_min));
		wv_min.setCurrentItem(minIndex);
		wv_min.addChangingListener(onMinChangedListener);

		// Shows the starting time in the hint before any wheel moves.
		refreshTimeHint();
	}

	private void adjustDialogWidth() {
		Display ndisplay = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Makes the dialog as wide as the display.
		lp.width = ndisplay.getWidth();

		getWindow().setAttributes(lp);
	}

	private void setClickListeners() {
		btn_ok.setOnClickListener(this);
	}
}
