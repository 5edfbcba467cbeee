/*
 * Pairs a food unit id with its display name; toString and dump both render it through
 * DataPacket.packUnitInfo, and dump writes to the error log.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

public class UnitInfo {
    private static final String TAG = "Food-UnitInfo";
    public long foodUnitId;
    public String foodUnitName;

    public UnitInfo(long foodUnitId, String foodUnitName) {
        this.foodUnitId = foodUnitId;
        this.foodUnitName = foodUnitName;
    }

    public String toString() {
        return DataPacket.packUnitInfo(this) + "";
    }

    public void dump() {
        Log.e(TAG, toString());
    }
}
