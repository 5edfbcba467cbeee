package com.zalmevik.ms.hiscontrol;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalmevik.ms.control.R;

import java.util.Calendar;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Date picker screen with three cyclic wheels for year, month and day.
 */
public class MainActivity extends Activity {

    // 定义滚轮组件
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_days;

    private Calendar calendar = Calendar.getInstance();

    private static final String TAG = "MYPICKER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        wv_year = (WheelView) findViewById(R.id.year);
        // 设置年份支持范围
        wv_year.setAdapter(new NumericWheelAdapter(1900, 2100));
        // Cyclic scrolling wraps from 2100 back to 1900.
        wv_year.setCyclic(true);
        wv_year.setLabel("\ufffd\ufffd");
        wv_year.setCurrentItem(2015);
        wv_year.addChangingListener(onYearsChangedListener);

        wv_month = (WheelView) findViewById(R.id.month);
        // 设置月份数
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));

        wv_month.setCyclic(true);
        wv_month.setLabel("\ufffd\ufffd");
        wv_month.setCurrentItem(2015);
        // The month and day wheels share the year listener, so every change is logged as a year.
        wv_month.addChangingListener(onYearsChangedListener);

        wv_days = (WheelView) findViewById(R.id.day);
        // 设置日期支持范围
        wv_days.setAdapter(new NumericWheelAdapter(1, 31));

        // The day range stays 1 to 31 for every month, and no listener narrows it.
        wv_days.setCyclic(true);
        wv_days.setLabel("\ufffd\ufffd");
        wv_days.setCurrentItem(2015);
        wv_days.addChangingListener(onYearsChangedListener);
    }

    // 设置WeelView滚动事件监听器
    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
        // Only logs the new value; nothing else is updated.
        @Override
        public void onChanged(WheelView wv, int oldValue, int newValue) {
            Log.d(TAG, "year is" + newValue);
        }
    };

}
