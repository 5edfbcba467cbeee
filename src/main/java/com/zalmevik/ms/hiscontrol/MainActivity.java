/*
 * Shows a date picker built from three cyclic numeric wheels for year, month and day, each placed
 * on today's date when the activity is created. One shared listener is attached to all three
 * wheels and only logs the new value, so no wheel adjusts another.
 */
package com.zalmevik.ms.hiscontrol;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalmevik.ms.control.R;

import java.util.Calendar;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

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
        // Cyclic scrolling wraps from 2100 back to 1900 and the other way.
        wv_year.setCyclic(true);
        // The labels are year, month and day (\u5e74, \u6708, \u65e5), and the wheels start on today's
        // date: they take an index from the first item, not a value.
        wv_year.setLabel("\u5e74");
        // The first item, 1900, is index 0, so the index is the year minus 1900.
        wv_year.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);
        wv_year.addChangingListener(onYearsChangedListener);

        wv_month = (WheelView) findViewById(R.id.month);
        // 设置月份数
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));

        wv_month.setCyclic(true);
        wv_month.setLabel("\u6708");
        // Calendar.MONTH already counts from 0, so it is used as the index unchanged: index 2
        // shows 3.
        wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
        wv_month.addChangingListener(onYearsChangedListener);

        wv_days = (WheelView) findViewById(R.id.day);
        // 设置日期支持范围
        wv_days.setAdapter(new NumericWheelAdapter(1, 31));

        wv_days.setCyclic(true);
        wv_days.setLabel("\u65e5");
        // DAY_OF_MONTH counts from 1, so one is subtracted: day 15 is index 14.
        wv_days.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wv_days.addChangingListener(onYearsChangedListener);
    }

    // 设置WeelView滚动事件监听器
    private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wv, int oldValue, int newValue) {
            // Only logs; nothing else reacts to a change, so the day wheel offers 1 to 31 for
            // every month.
            Log.d(TAG, "year is" + newValue);
        }
    };

}
