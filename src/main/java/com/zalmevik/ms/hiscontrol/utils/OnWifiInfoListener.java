/*
 * Callback receiving changed Wi-Fi information as a single string.
 */
package com.zalmevik.ms.hiscontrol.utils;

public interface OnWifiInfoListener {
    void OnWifiInfoChange(String wifiInfo);
}
