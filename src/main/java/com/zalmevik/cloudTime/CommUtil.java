/*
 * Time-of-day helpers for task rows; both read times as "H:mm" text. isNight decides between day
 * and night from the hour before the first colon, and isNextDay compares a time with the current
 * clock.
 */
package com.zalmevik.cloudTime;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommUtil {
    private static String TAG = CommUtil.class.getSimpleName();
    /**
     * Hours 6 to 17 count as day and any other hour as night: "18:00" and "5:30" are night, "6:00"
     * is day. A non-numeric hour throws NumberFormatException.
     */
    public static boolean isNight(String timeStr){
        boolean ret = false;
        String[] timeArray = timeStr.split(":");
        if(timeArray != null && timeArray.length > 0){
            int hour = Integer.parseInt(timeArray[0]);
            if(hour >= 6 && hour < 18){
                ret = false; // day
            }else{
                ret = true; // night
            }
        }
        
        Log.d(TAG, "--------isNight:" + ret);
        return ret;
    }
    
    /**
     * Returns true when the time is strictly earlier than the current local time. At 14:20, "9:05"
     * and "14:10" give true and "14:20" gives false. Empty text, a count of parts other than two,
     * or non-numeric parts give false.
     */
    public static boolean isNextDay(String exceTime){
        boolean ret = false;
        if(TextUtils.isEmpty(exceTime)){
            return ret;
        }
        
        String[] exceArray = exceTime.split(":");
        if(exceArray.length != 2){
            return ret;
        }
        
        int hour;
        int min;
        try {
            hour = Integer.parseInt(exceArray[0]);
            min = Integer.parseInt(exceArray[1]);
        } catch (NumberFormatException e) {
            return ret;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        String[] array = time.split(":");
        if(hour < Integer.parseInt(array[0])){
            ret = true;
        }
        
        if(hour == Integer.parseInt(array[0])){
            if(min < Integer.parseInt(array[1])){
                ret = true;
            }
        }

        Log.d(TAG, "-------is next day---curTime:" + time);
        return ret;
    }
}
