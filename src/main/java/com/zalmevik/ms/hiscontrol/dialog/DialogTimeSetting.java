/*
 * Shows a time picker and closes on the back key; tapping the text view pops a toast with the
 * picker's current hour and minute.
 */
package com.zalmevik.ms.hiscontrol.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalmevik.ms.control.R;

public class DialogTimeSetting extends Activity {

    private TimePicker mTimePicker;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.dialog_timesetting);
        initUI();
    }

    private void initUI() {
        TextView tView = (TextView) findViewById(R.id.tv);
        // The listener reads mTimePicker, which is assigned only after this call; clicks can only
        // be delivered after initUI has returned, so the field is set by then.
        tView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration argument 0 is Toast.LENGTH_SHORT.
                Toast.makeText(
                        mContext,
                        "hour:" + mTimePicker.getCurrentHour() + "   "
                                + "minute:" + mTimePicker.getCurrentMinute(), 0)
                        .show();
            }
        });
        mTimePicker = (TimePicker) findViewById(R.id.timepicker);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on back key-down (action 0) instead of waiting for key-up, and consumes the
        // event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
