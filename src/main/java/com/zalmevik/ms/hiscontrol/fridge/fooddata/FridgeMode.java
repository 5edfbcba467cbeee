/*
 * Holds a device's fridge modes, each with a code, a name and a list of per-room temperatures. add
 * creates a mode and returns it, so its room settings can be appended with FridgeModeInfo.add.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;

public class FridgeMode {
    private final static String TAG = "Food-FridgeMode";

    /**
     * Stays -1 until setDate is called.
     */
    public long lastUpdatedDate = -1;
    public ArrayList<FridgeModeInfo> mModeList = new ArrayList<FridgeModeInfo>();

    /**
     * Both inner classes are non-static, so ParamInfo and FridgeModeInfo instances belong to an
     * enclosing FridgeMode.
     */
    public class ParamInfo {
        public long roomId;
        public int temp;

        public ParamInfo(long pRoomId, int pTemp) {
            roomId = pRoomId;
            temp = pTemp;
        }
    }

    public class FridgeModeInfo {
        public long modeId;
        public String modeCode;
        public String modeName;
        public ArrayList<ParamInfo> mParaList = new ArrayList<ParamInfo>();

        public FridgeModeInfo(long pModeId, String pModeCode, String pModeName) {
            modeId = pModeId;
            modeCode = pModeCode;
            modeName = pModeName;
        }

        public void add(long roomId, int temp) {
            mParaList.add(new ParamInfo(roomId, temp));
        }
    }

    public void setDate(long pLastUpdatedDate) {
        lastUpdatedDate =pLastUpdatedDate;
    }

    public FridgeModeInfo add(long modeId, String modeCode, String modeName) {
        FridgeModeInfo mode = new FridgeModeInfo(modeId, modeCode, modeName);
        mModeList.add(mode);
        return mode;
    }

    public String toString() {
        return "";
    }

    /**
     * Logs only the update time, not the modes.
     */
    public void dump(){
        android.util.Log.e(TAG, "FoodBuy:" + lastUpdatedDate);
    }
}
