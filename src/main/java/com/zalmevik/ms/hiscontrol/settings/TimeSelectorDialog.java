/*
 * Shows a dialog with three linked wheels for picking a date, seeded from a Bundle's YEAR, MONTH
 * and DAYS ints. Each wheel's listener writes its value into the year, month or day field and
 * rewrites the date label. Turning the year or month wheel also swaps the day wheel's adapter so
 * it offers 28, 29, 30 or 31 days. The OK button passes the three current fields to the callback's
 * notifyDateInfo. onCreate must run findViews before setClickListeners, because findViews is where
 * btn_ok is assigned.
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
import android.widget.TextView;

import com.zalmevik.ms.control.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class TimeSelectorDialog extends Dialog implements
        View.OnClickListener {
	// Log
	private static final String TAG = "MS_HISCONTROL_TIMESEL";

	/**
	 * The date fields are 1-based for month and day (month 1 is January). The constructor fills
	 * them from the Bundle, and the wheel listeners update them after that.
	 */
	private Context mContext;
	private IPersonInfoCallBack mCallBack;
	private int year;
	private int month;
	private int day;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_days;

	private TextView tx_date;
	private Button btn_ok;

	private Calendar calendar = Calendar.getInstance();
	 /**
	  * These are list views of months_big and months_little, built in findViews. Every wheel
	  * listener reads them, so they must exist before any wheel can change.
	  */
	 private List<String> list_big;  
	    private List<String> list_little;

	/**
	 * Months are stored as decimal strings and matched against String.valueOf of a 1-based month
	 * number. A month found in neither array is treated as February.
	 */
	private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] months_little = { "4", "6", "9", "11" };

	private WindowManager mWindowManager;
	// Design block
	private int START_YEAR = 1900;
	// The range runs to this year, so that today's date (the default birthday) is on the wheel.
	private int END_YEAR = calendar.get(Calendar.YEAR);
	
	
	/**
	 * The Bundle is read with getInt, which yields 0 for an absent key. MONTH and DAYS are
	 * expected 1-based, like the fields.
	 */
	public TimeSelectorDialog(Context context,int theme,
			WindowManager windowmanager,IPersonInfoCallBack ncallback,Bundle ndate) {
	    super(context,theme);
	    mContext = context;
	    mCallBack = ncallback;
	    mWindowManager = windowmanager;
	    year = ndate.getInt("YEAR");
	    month = ndate.getInt("MONTH");
	    day = ndate.getInt("DAYS");
	    Log.d(TAG,"year:"+year+" month:"+month+" day:"+day);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_settings_date);
	    // The layout must be set before the views are looked up. The click listener is attached
	    // last because it needs btn_ok from findViews.
	    adjustDialogWidth();
	    findViews();
	    setClickListeners();
	}
	
	@Override
	protected void onStart() {
    }

	@Override
	public void onClick(View view) {
	    switch(view.getId()) {
	    case R.id.btn_ok:
	    	// The fields are reported as they stand at tap time, and the dialog is not dismissed
	    	// here.
	    	mCallBack.notifyDateInfo(year, month, day);
	    	break;
	    default:
	    	Log.d(TAG,"Should not run here");
	    	break;
	    }
	}
	
	private void findViews(){
	    btn_ok = (Button)findViewById(R.id.btn_ok);
	    tx_date = (TextView)findViewById(R.id.tx_date);
	    tx_date.setText("\u751f\u65e5:" + year + "\u5e74" + month + "\u6708" + day + "\u65e5");
	    
	    wv_year = (WheelView)findViewById(R.id.year);
	    wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("\u5e74");
		// Year items are offsets from START_YEAR, so 1990 becomes item 90 on the
		// START_YEAR..END_YEAR adapter.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_year.addChangingListener(onYearsChangedListener);

		wv_month = (WheelView)findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("\u6708");
		// Month items are zero-based, so month 5 is item 4.
		wv_month.setCurrentItem(month - 1);
		wv_month.addChangingListener(onMonthsChangedListener);

		wv_days = (WheelView)findViewById(R.id.day);
		list_big = Arrays.asList(months_big);  
		list_little = Arrays.asList(months_little);
		// The day range comes from the starting month and year. For example, month 2 of 2000 is in
		// neither list and 2000 % 400 == 0, giving 29 days. Month 2 of 1900 gives 28 days because
		// 1900 % 100 == 0 and 1900 % 400 != 0.
		if (list_big.contains(String.valueOf(month))) {
			wv_days.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month))) {
			wv_days.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// February has 29 days in a leap year
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400) == 0) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				wv_days.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		wv_days.setCyclic(true);
		wv_days.setLabel("\u65e5");
		// Day items are zero-based, so day 1 is item 0.
		wv_days.setCurrentItem(day - 1);
		wv_days.addChangingListener(onDaysChangedListener);
	}
	
	private void adjustDialogWidth(){
	    Display ndisplay = mWindowManager.getDefaultDisplay();
	    android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // The window's layout width is set to the display's full width in pixels.
	    lp.width = ndisplay.getWidth();
	    getWindow().setAttributes(lp);
	}
	
	private void setClickListeners(){
	    btn_ok.setOnClickListener(this);
	}
		
	/**
	 * The new year's day range is computed using the month taken from the month wheel (item + 1).
	 * The year field and the label are then updated, and the day field is left unchanged.
	 */
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {  
		@Override  
		public void onChanged(WheelView wheel, int oldValue, int newValue) {  
		// changing year refreshes days  
		  int year_num = newValue + START_YEAR;  

		        if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {  
		        	wv_days.setAdapter(new NumericWheelAdapter(1, 31));  
		        } else if (list_little.contains(String.valueOf(wv_month  
		                  .getCurrentItem() + 1))) {  
		        	wv_days.setAdapter(new NumericWheelAdapter(1, 30));  
		        } else {  
		            // February has 29 days in a leap year  
		            if (((year_num % 4 == 0) && (year_num % 100 != 0))  
			                    || (year_num % 400) == 0) {  
		            	wv_days.setAdapter(new NumericWheelAdapter(1, 29));  
		            } else {  
		            	wv_days.setAdapter(new NumericWheelAdapter(1, 28));  
		            }  
		        }  
		year = year_num;
		tx_date.setText("\u751f\u65e5:" + year + "\u5e74" + month + "\u6708" + day + "\u65e5");
		}  
	};  


	/**
	 * The February check reads the year from the year wheel, not the year field. For example,
	 * month item 1 (February) with the year wheel on 2023 gives 28 days, since 2023 % 4 != 0.
	 */
	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		  // changing month refreshes days  
		        int month_num = newValue + 1;  
		  
		        if (list_big.contains(String.valueOf(month_num))) {  
		        	wv_days.setAdapter(new NumericWheelAdapter(1, 31));  
		        } else if (list_little.contains(String.valueOf(month_num))) {  
		        	wv_days.setAdapter(new NumericWheelAdapter(1, 30));  
		        } else {  
		            // February has 29 days in a leap year
		            if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0  
			                    && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)  
			                    || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {  
		            	wv_days.setAdapter(new NumericWheelAdapter(1, 29));  
		            } else {  
		            	wv_days.setAdapter(new NumericWheelAdapter(1, 28));  
		            }  
		        }  
		  month = month_num;
		  tx_date.setText("\u751f\u65e5:" + year + "\u5e74" + month + "\u6708" + day + "\u65e5");
		}
	};
	
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {  
		  // Day item 0 maps to day 1.
		  day = newValue + 1;
		  tx_date.setText("\u751f\u65e5:" + year + "\u5e74" + month + "\u6708" + day + "\u65e5");
		}
	};

	
}
