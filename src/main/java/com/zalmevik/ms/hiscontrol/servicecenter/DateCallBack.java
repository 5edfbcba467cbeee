/*
 * Callback receiving a chosen year, month, day and day-range string.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

public interface DateCallBack
{
    void notifyDateInfo(final int year, final int month, final int day, final String dayRange);
}
