/*
 * Lets the user pick an hour and minute on two cyclic wheels, keeps the choice shown in the title,
 * and on confirm posts it to the device page's static handler before closing. onCreate reads the
 * mode extra to choose a start or end title prefix. It then builds the wheels and seeds them with
 * the current system time. Wheel listeners keep hourTemp, minTemp and their two-digit strings in
 * step with the title. The sure button sends the wheel positions and the mode, then finishes; back
 * finishes without sending anything.
 */
package com.zalmevik.ms.hiscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.util.Calendar;

import kankan.wheel.widget.NumericWheelAdapter2;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class TimeActivity extends Activity {

		private TextView titleTv;
		private TextView settingTv;
		private WheelView hour;
		private WheelView min;
		/**
		 * These mirror the wheel positions only to build the title text; the confirm message reads
		 * the wheels directly.
		 */
		private int hourTemp;
		private int minTemp;
		private String hourTempString;
		private String minTempString;
		/**
		 * Stays empty when the intent carries no extras; the title prefix is then empty too, and
		 * the message carries an empty mode.
		 */
		private String settingTime = "";
		private String titleDefault = "";
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.time_settings);
            
            //set title
            titleTv = (TextView)findViewById(R.id.time_setting);
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null){
   
             settingTime = bundle.getString("SETTING_TIME_MODE");
             // Any mode other than SETTING_START_TIME selects the end-time title.
             if(settingTime.equals("SETTING_START_TIME")){
          	   titleDefault = this.getResources().getString(R.string.dialog_time_title_start);
             }else{
          	   titleDefault = this.getResources().getString(R.string.dialog_time_title_end);
             }
             
            }


            //set sure button click event
            settingTv = (TextView)findViewById(R.id.sure);
            settingTv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					
					// With no handler registered, the chosen time is dropped but the screen still
					// closes.
					if(MyDeviceHTMLActivity.mDeviceCallbackHandler != null){

						   Message msg = new Message();
			    	            // The receiver tells this message apart by its what value. arg1
			    	            // and arg2 are wheel indices, which equal the hour and minute
			    	            // because both adapters start at 0; for example, 7:05 gives arg1 7
			    	            // and arg2 5.
			    	            msg.what = 110010;
			    	            msg.arg1 = hour.getCurrentItem();
			    	            msg.arg2 = min.getCurrentItem();
			    	           Bundle mBundle = new Bundle();  
			    	           // The mode is sent back so the receiver can tell a start time from
			    	           // an end time.
			    	           mBundle.putString("SETTING_TIME_MODE", settingTime);
			    	           msg.setData(mBundle); 
			    	            
			    	            
			                    MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(msg);
					}
					TimeActivity.this.finish();
									
				}
            	
            });
            
            //create hour segment
            hour = (WheelView) findViewById(R.id.hour);
            // Indices 0 to 23 map one-to-one to hours, which is why getCurrentItem can be sent as
            // the hour.
            hour.setAdapter(new NumericWheelAdapter2(0, 23));
            hour.setLabel(UtilsHelper.getString(R.string.time_hour_only));
            // Cyclic, so scrolling past 23 wraps round to 0.
            hour.setCyclic(true);

            //create minute segment
            min = (WheelView) findViewById(R.id.min);
            min.setAdapter(new NumericWheelAdapter2(0, 59));
            min.setLabel(UtilsHelper.getString(R.string.time_min));
            min.setCyclic(true);

            //get system time
            Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY is on the 0 to 23 clock, which matches the wheel range, so it can be
            // used directly as an index.
            hourTemp = c.get(Calendar.HOUR_OF_DAY);
            minTemp = c.get(Calendar.MINUTE);
            hour.setCurrentItem(hourTemp);
            min.setCurrentItem(minTemp);
            // Must run before the title is built, because the two strings are null until it is
            // called.
            setTempTimeString();
            titleTv.setText(titleDefault + hourTempString + ":" + minTempString);

            
            hour.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                	// newValue is the new index, and the title is rebuilt at once; for example,
                	// hour 9 with minute 5 shows the prefix followed by 09:05.
                	hourTemp = newValue;
                	setTempTimeString();
                    titleTv.setText(titleDefault + hourTempString + ":" + minTempString);
                }
            });
            

            min.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                	minTemp = newValue;
                	setTempTimeString();
                    titleTv.setText(titleDefault + hourTempString + ":" + minTempString);
                }
            });
             
        }

        /**
         * Pads each value to two digits for display: values 0 to 9 get a leading zero (7 becomes
         * 07), and 10 and above are used as they are (45 stays 45).
         */
        private void setTempTimeString(){
 
        	if(minTemp < 10){
        		minTempString = "0"+minTemp;
        	}else{
        		minTempString = ""+minTemp;
        	}
        	if(hourTemp < 10){
        		hourTempString = "0"+hourTemp;
        	}else{
        		hourTempString = ""+hourTemp;
        	}
        	
        }
        
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;

		// Only the key-down of BACK is consumed, and it closes the screen without sending a time;
		// every other event goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}


	@Override
	public void finish() {
	
		super.finish();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
