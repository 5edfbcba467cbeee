// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the id the cloud knows this device by.
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceConfig {
    private static final String FALLBACK = UUID.randomUUID().toString().replace("-", "");

    /** The Android id; without a context (or id) one random id for the process. */
    public static String getDeviceId(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return SDKUtil.isEmpty(id) ? FALLBACK : id;
    }
}
