/*
 * A full-screen dialog for picking a service date and a time-of-day slot. The constructor takes
 * the date to preselect (year, 1-based month, day) and a slot label from a Bundle. onCreate builds
 * four wheels from them. The change listeners on the year, month and day wheels write back into
 * the year, month and day fields, rebuild the day wheel's range when needed and refresh the header
 * text. Pressing OK hands those fields and the chosen slot label to the DateCallBack; the
 * listeners rely on the wheels that findViews creates, so they only act after onCreate.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.ListWheelAdapter;
import kankan.wheel.widget.ListWheelView;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class ServiceDateDialog2 extends Dialog implements View.OnClickListener {
    private static final String TAG = "MS_HISCONTROL_TIMESEL";
	private Context mContext;
	private DateCallBack mCallBack;
	private TextView btn_ok;
	private TextView tx_date;	
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_days;
	private ListWheelView wv_time;
	private Calendar calendar = Calendar.getInstance();
	private WindowManager mWindowManager;
	private String dateRange="";
	/**
	 * Months with 31 days, kept as strings so they can be matched against String.valueOf of a
	 * 1-based month number; February is the only month in neither this list nor the next.
	 */
	private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] months_little = { "4", "6", "9", "11" };

	private List<String> list_big;
	private List<String> list_little;
	// The range runs to next year, so that today's year is always on the wheel (a fixed end year
	// left it off once passed, and the wheel wrapped to 1900).
	private int START_YEAR = 1900, END_YEAR = calendar.get(Calendar.YEAR) + 1;
	/**
	 * Six labels on the slot wheel: the three slot strings appear twice, so onClick folds indices
	 * 3 to 5 back onto 0 to 2.
	 */
	private String[] items = {
			UtilsHelper.getString(R.string.service_time_allday),
			UtilsHelper.getString(R.string.service_time_morning),
			UtilsHelper.getString(R.string.service_time_afternoon),
			UtilsHelper.getString(R.string.service_time_allday),
			UtilsHelper.getString(R.string.service_time_morning),
			UtilsHelper.getString(R.string.service_time_afternoon) };;
    /**
     * Current selection, shared by the wheel listeners, the header text and onClick; month and day
     * are 1-based, so wheel index 0 means month 1 or day 1.
     */
    private int year;
    private int month;
    private int day;

    public ServiceDateDialog2(Context mcontext, int theme,
                              WindowManager windowManager, DateCallBack callback, Bundle b) {
        super(mcontext, theme);
        mContext = mcontext;
        mCallBack = callback;
        mWindowManager = windowManager;
        
        // Keys YEAR, MONTH and DAYS must hold the date to preselect; a missing int key reads as 0.
        year = b.getInt("YEAR");
        month = b.getInt("MONTH");
        day = b.getInt("DAYS");
        dateRange = b.getString("DATE_RANGE");
        
        Log.d(TAG, "year:"+year+" month:"+month+" day:"+day);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up its views, and findViews must run
        // before setClickListeners, which uses the btn_ok it assigns.
        setContentView(R.layout.service_date2);       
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
        case R.id.btn_ok: {
        	String info = "";
        	// The slot label is derived from the wheel position at the moment of the click, since
        	// no listener is attached to the time wheel.
        	switch (wv_time.getCurrentItem()) {
    		case 0:
    		case 3:
    			info = UtilsHelper.getString(R.string.service_time_allday);
    			break;
    		case 1:
    		case 4:
    			info = UtilsHelper.getString(R.string.service_time_morning);
    			break;
    		case 2:
    		case 5:
    			info = UtilsHelper.getString(R.string.service_time_afternoon);
    			break;
    		default:
    			break;
    		}
            // year, month and day are whatever the wheel listeners last wrote, or the constructor
            // values if no wheel moved.
            mCallBack.notifyDateInfo(year,month,day,info);
            break;
        }
        
		default:
			Log.d(TAG, "Should not run here");
			break;
        }
    }
    
    @SuppressLint("NewApi")
	private void findViews() {
    	
    	btn_ok = (TextView) findViewById(R.id.btn_ok);    
    	
    	tx_date = (TextView)findViewById(R.id.tx_date);
    	tx_date.setText(year+UtilsHelper.getString(R.string.time_year)+month+UtilsHelper.getString(R.string.time_month)+day+UtilsHelper.getString(R.string.time_day));
    	
        wv_year = (WheelView)findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(UtilsHelper.getString(R.string.time_year));// 添加文字
        // The wheel index is the offset from START_YEAR: a year of 2024 selects index 124.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        wv_year.addChangingListener(onYearsChangedListener);
        
        wv_month = (WheelView)findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        wv_month.setCyclic(true);// 可循环滚动
        wv_month.setLabel(UtilsHelper.getString(R.string.time_month));// 添加文字
        wv_month.setCurrentItem(month - 1);// 初始化时显示的数据
        wv_month.addChangingListener(onMonthsChangedListener);
        
        wv_days = (WheelView)findViewById(R.id.day);
        list_big = Arrays.asList(months_big);
        list_little = Arrays.asList(months_little);
        // Initial day range from the month: 31 for the big months, 30 for the little ones, and for
        // February 29 only in a leap year, e.g. 2024 and 2000 give 29, while 1900 gives 28 because
        // it is divisible by 100 but not by 400.
        if (list_big.contains(String.valueOf(month))) {
            wv_days.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wv_days.setAdapter(new NumericWheelAdapter(1, 30));
        } else {// 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_days.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_days.setAdapter(new NumericWheelAdapter(1, 28));
        }
        
        wv_days.setCyclic(true);
        wv_days.setLabel(UtilsHelper.getString(R.string.time_day));
        wv_days.setCurrentItem(day - 1);
        wv_days.addChangingListener(onDaysChangedListener);
        
        wv_time = (ListWheelView)findViewById(R.id.time);
        wv_time.setAdapter(new ListWheelAdapter<String>(items, 5));
        wv_time.setCyclic(true);
        
        // The slot wheel starts on the label matching dateRange: morning selects 1, afternoon
        // selects 2, and any other text selects 0.
        if (dateRange.equals(UtilsHelper.getString(R.string.service_time_morning))) {
        	wv_time.setCurrentItem(1);
		}else if (dateRange.equals(UtilsHelper.getString(R.string.service_time_afternoon))) {
			wv_time.setCurrentItem(2);			
		}else{
			wv_time.setCurrentItem(0);			
		}
    }  
    
    private void adjustDialogWidth() {
        // Sizes the dialog window to the whole default display, in both width and height.
        Display ndisplay = this.mWindowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = this.getWindow()
                .getAttributes();
        lp.width = ndisplay.getWidth();
        lp.height = ndisplay.getHeight();
        this.getWindow().setAttributes(lp);
    }

    private void setClickListeners() {
        btn_ok.setOnClickListener(this);
    }
    
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Wheel index back to a year, e.g. index 124 is 2024; the month comes from the month
			// wheel, so a February selection is re-checked against the new year.
			int year_num = newValue + START_YEAR;
			if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(wv_month
					.getCurrentItem() + 1))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((year_num % 4 == 0 && year_num % 100 != 0)
						|| year_num % 400 == 0)
					wv_days.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_days.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// The field is updated before the header is rebuilt, so the header shows the new year.
			year = year_num;
			tx_date.setText(year+UtilsHelper.getString(R.string.time_year)+month+UtilsHelper.getString(R.string.time_month)+day+UtilsHelper.getString(R.string.time_day));
		}

	};

	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Index 0 is month 1; the year for the February leap test is taken from the year wheel
			// position rather than the year field.
			int month_num = newValue + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month_num))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month_num))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
						.getCurrentItem() + START_YEAR) % 100 != 0)
						|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
					wv_days.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_days.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// The field is updated before the header is rebuilt, so the header shows the new
			// month.
			month = month_num;
			tx_date.setText(year+UtilsHelper.getString(R.string.time_year)+month+UtilsHelper.getString(R.string.time_month)+day+UtilsHelper.getString(R.string.time_day));
		}
	};
	
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Day wheel index 0 is day 1.
			day = newValue + 1;
			tx_date.setText(year+UtilsHelper.getString(R.string.time_year)+month+UtilsHelper.getString(R.string.time_month)+day+UtilsHelper.getString(R.string.time_day));
		}
	};
	
}
