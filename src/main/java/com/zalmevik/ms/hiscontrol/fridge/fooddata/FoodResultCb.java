/*
 * Callback for an int result code, such as readDeviceData's 0, -1, -2 or -3.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

public interface FoodResultCb {
    public void resultCb(int result);
}
