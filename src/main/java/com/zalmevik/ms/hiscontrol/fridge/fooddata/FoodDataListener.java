/*
 * Callback that DeviceFood invokes with an error code and a message code.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

public interface FoodDataListener {
    
    public boolean update(int error,int msg);
}
