/*
 * Receives the values picked in the time-task dialogs: run time, repeat mode and temperature.
 */
package com.zalmevik.cloudTime;

public interface ITimeTaskInfoCallBack {
   public void notifyDateInfo(int hour, int minute);
   public void notifyRepeatInfo(int repeatMode);
   public void notifyTemperatureInfo(int temperature);
}
