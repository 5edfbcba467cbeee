/*
 * Keeps the process-wide food data: the public unit and genre tables, and one DeviceFood per
 * fridge device. factory must run first, because getInstance only returns the instance the
 * constructor stored and logs an error while it is null. The constructor starts a background load
 * of units and genres. readDeviceData refuses to run until both arrays are set. It then loads
 * rooms, materials, fridge foods and the buy list on another thread, each from FoodHttp with a
 * local fallback, and reports through FoodResultCb.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;

public class FoodManager{
    private final static String TAG = "Food-FoodManager";
    public final static boolean debug = true;
    public final static boolean network = true;

    private static FoodManager mInstance =null;
    private final android.content.Context mContext;
    public UnitInfo[] mFoodUnit = null;
    public GenreInfo[] mFoodGenre = null;
    public ArrayList<DeviceFood> mDeviceFood = new ArrayList<DeviceFood>();

    /**
     * When FoodHttp.setService returns nonzero, the unit and genre load is not started, and
     * readDeviceData returns -1 while those arrays stay null.
     */
    private FoodManager(final android.content.Context context) {
        mInstance = this;
        mContext =context;
        if (FoodHttp.setService() != 0) {
            android.util.Log.e(TAG, "mFridgeService err");
        } else {
            readPublicData(context);
        }
    }

    public static FoodManager getInstance() {
        if (mInstance ==null) {
            // The exception is thrown and caught only so the log carries the stack of the early
            // caller; null is still returned.
            do {
                try {
                   throw new Exception();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Exception: FoodManager is null", e);
                }
            } while (false);
        }
        return mInstance;
    }

    public static void factory(final android.content.Context context) {
         new FoodManager(context);
    }

    /**
     * pUnitInfo must not be null, because every entry is dumped right after the reference is
     * stored. The same holds for setFoodGenre.
     */
    public void setFoodUnit(UnitInfo[] pUnitInfo) {
        mFoodUnit = pUnitInfo;
        android.util.Log.e(TAG, "------UnitInfo:");
        for(UnitInfo unit : mFoodUnit) {
            unit.dump();
        }
    }

    public void setFoodGenre(GenreInfo[] pGenreInfo) {
        mFoodGenre = pGenreInfo;
        android.util.Log.e(TAG, "------GenreInfo:");
        for(GenreInfo genre : mFoodGenre) {
            genre.dump();
        }
    }

    private void readPublicData(final android.content.Context c) {
        new Thread() {
            public void run() {
                int ret;
                //public
                ret = FoodHttp.getFoodUnitList(c);
                // Genres are fetched remotely only when the unit request returned 0.
                if (ret == 0) {
                    ret = FoodHttp.getFoodGenreList(c);
                }

                // Only a negative result loads both tables locally, so a unit failure also loads
                // local genres that were never requested remotely.
                if (ret < 0) { //some has err
                    FoodHttp.getFoodUnitListLocal(c);
                    FoodHttp.getFoodGenreListLocal(c);
                }
            }
        }.start();
    }

    /**
     * Returns -1 when units or genres are missing; in that case the callback gets -1 on the
     * calling thread before the method returns. Otherwise returns 0 once the thread starts, and
     * the callback later runs on that thread with 0, with -2 when rooms could not be read, or with
     * -3 when materials could not be read.
     */
    public int readDeviceData(final android.content.Context context, final DeviceFood deviceFood, final FoodResultCb cb) {
        int ret = -1;

        if ((mFoodUnit == null) || (mFoodGenre == null)) {
            android.util.Log.e(TAG, "Unit invalid");
            deviceFood.setReadErr();
            if (cb != null) cb.resultCb(-1);
        } else {
            ret = 0;
            deviceFood.setReadding();

            new Thread() {
                public void run() {
                    int errCode = 0;
                    int ret;
                    //private
                    if (deviceFood.roomsLastUpdatedDate == -1) {
                        String rs = FoodHttp.getFridgeRooms(context, deviceFood);
                        if (rs ==null) {
                            FoodHttp.getFridgeRoomsLocal(context, deviceFood);
                        }
                    }

                    //rooms could not be read, so stop here
                    if (deviceFood.roomsLastUpdatedDate == -1) {
                        errCode = -2;
                    } else {
                        ret = FoodHttp.getFoodMaterialList(context, deviceFood);
                        // A nonzero remote result falls back to the stored list.
                        if (ret != 0) FoodHttp.getFoodMaterialListLocal(context, deviceFood);

                        //materials could not be read, so stop here
                        if (deviceFood.materialLastUpdatedDate == -1) {
                            errCode = -3;
                        } else {
                            ret = FoodHttp.getFridgeFoodList(context, deviceFood);
                            // Likewise for the foods in the fridge.
                            if (ret != 0) FoodHttp.getFridgeFoodListLocal(context, deviceFood);
                            // These results do not change errCode, so failures in the food or buy
                            // lists still end in setReadded.
                            ret = FoodHttp.getFoodBuyList(context, deviceFood, 0, 0);
                            if (ret != 0) FoodHttp.getFoodBuyListLocal(context, deviceFood);
                        }
                    }

                    if (errCode == 0) {
                        deviceFood.setReadded();
                    } else {
                        deviceFood.setReadErr();
                    }
                    if (cb != null) cb.resultCb(errCode);
                }
            }.start();
        }
        return ret;
    }

    /**
     * Matching is by prefix and is case-sensitive. With a stored id "ab", a devId of "abc" returns
     * that device instead of adding a new one.
     */
    public DeviceFood addDevice(String devId) {
            android.util.Log.e(TAG, "addDevice: " + devId);
            for (DeviceFood device: mDeviceFood) {
                if (devId.startsWith(device.deviceId)) {
                    return device; //already added
                }
            }

            DeviceFood food = new DeviceFood(devId);
            mDeviceFood.add(food);
            return food;
    }

    public void removeDevice(String devId) {
            // Uses the same prefix rule as addDevice and removes only the first match. The break
            // right after remove ends the loop before the iterator advances over the changed list.
            for (DeviceFood device: mDeviceFood) {
                if (devId.startsWith(device.deviceId)) {
                    mDeviceFood.remove(device);
                    break;
                }
            }
    }

    public DeviceFood getDeviceFood(String devId) {
        if (devId != null) {
            for (DeviceFood device : mDeviceFood) {
                // Both ids are lowercased, so case does not matter. A null devId returns null.
                if (devId.toLowerCase().startsWith(device.deviceId.toLowerCase())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of the unit table, which must already be loaded; an unknown id returns null.
     * getGenreInfo works the same way.
     */
    public UnitInfo getUnitInfo(long id) {
        for (int i = 0; i < mFoodUnit.length; i++) {
            if (mFoodUnit[i].foodUnitId == id) {
                return mFoodUnit[i];
            }
        }
        return null;
    }

    public GenreInfo getGenreInfo(long id) {
        for (int i = 0; i < mFoodGenre.length; i++) {
            if (mFoodGenre[i].foodGenreId == id) {
                return mFoodGenre[i];
            }
        }
        return null;
    }

    public UnitInfo[] getFoodUnitList() {
        return mFoodUnit;
    }

    public GenreInfo[] getGenreList() {
        return mFoodGenre;
    }

    /**
     * Needs both tables loaded, because the loops dereference them.
     */
    public void dump() {
        android.util.Log.e(TAG, "------food all info start------");
        android.util.Log.e(TAG, "------UnitInfo:");
        for(UnitInfo unit : mFoodUnit) {
            unit.dump();
        }
        android.util.Log.e(TAG, "------GenreInfo:");
        for(GenreInfo genre : mFoodGenre) {
            genre.dump();
        }

        for(DeviceFood devFood : mDeviceFood) {
            devFood.dump();
        }

        android.util.Log.e(TAG, "------food all info end------");
    }
}
