/*
 * Stores and reads cached food data as strings in Android SharedPreferences. The unit and genre
 * tables share the file "Public". Each device's mode, rooms, material, fridge food and buy list
 * sit in a file named after its devId, under the keys "mode", "rooms", "material", "food" and
 * "buy". Each getter returns null when nothing was saved under its key. Each setter overwrites the
 * previous value through a synchronous commit whose result is not checked.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

public class LocalData {
// read food unit
    public static String getFoodUnitList(final android.content.Context c) {
        // Mode 0 is Context.MODE_PRIVATE. The null check leaves data null when no preferences
        // object comes back.
        android.content.SharedPreferences food = c.getSharedPreferences("Public",
                0);
        String data =null;
        if (food != null) {
            data = food.getString("unit", null);
        }
        return data;
    }

    /**
     * commit blocks until the write finishes, so this returns only after the unit string is
     * stored.
     */
    public static void putFoodUnitList(final android.content.Context c, String data) {
        android.content.SharedPreferences food =
                c.getSharedPreferences("Public", 0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("unit", data);
        edit.commit();
    }

    //read food genre
    public static String getFoodGenreList(final android.content.Context c) {
        // Reads the "genre" key from the same "Public" file the units use; the result is null
        // until putFoodGenreList has run.
        android.content.SharedPreferences food = c.getSharedPreferences("Public",
                0);
        String data =null;
        if (food != null) {
            data = food.getString("genre", null);
        }
        return data;
    }

    public static void putFoodGenreList(final android.content.Context c, String data) {
        android.content.SharedPreferences food =
                c.getSharedPreferences("Public", 0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("genre", data);
        edit.commit();
    }

    //read fridge mode
    public static String getFridgeMode(final android.content.Context c, final String devId) {
        // devId is used as the file name exactly as given, so each distinct id string has its own
        // set of keys.
        android.content.SharedPreferences food = c.getSharedPreferences(devId ,
                0);
        String data =null;
        if (food != null) {
            data = food.getString("mode", null);
        }
        return data;
    }

    /**
     * Writes the "mode" key of the devId file that getFridgeMode reads.
     */
    public static void putFridgeMode(final android.content.Context c, final String devId, String data) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId,
                0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("mode", data);
        edit.commit();
    }

    //read fridge rooms
    public static String getFridgeRooms(final android.content.Context c, final String devId) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId ,
                0);
        String data =null;
        if (food != null) {
            data = food.getString("rooms", null);
        }
        return data;
    }

    /**
     * Puts the "rooms" value that getFridgeRooms reads back for the same devId.
     */
    public static void putFridgeRooms(final android.content.Context c, final String devId, String data) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId,
                0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("rooms", data);
        edit.commit();
    }

    //read material
    public static String getFoodMaterialList(final android.content.Context c, final String devId) {
        // Returns the string last committed by putFoodMaterialList for this devId, or null.
        android.content.SharedPreferences food = c.getSharedPreferences(devId ,
                0);
        String data =null;
        if (food != null) {
            data = food.getString("material", null);
        }
        return data;
    }

    public static void putFoodMaterialList(final android.content.Context c, final String devId, String data) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId,
                0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("material", data);
        edit.commit();
    }

    //read fridge food
    public static String getFridgeFoodList(final android.content.Context c, final String devId) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId ,
                0);
        String data =null;
        if (food != null) {
            data = food.getString("food", null);
        }
        return data;
    }

    /**
     * Overwrites only the "food" entry; the other keys in the devId file stay as they were.
     */
    public static void putFridgeFoodList(final android.content.Context c, final String devId, String data) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId,
                0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("food", data);
        edit.commit();
    }

    //read fridge Buy
    public static String getFoodBuyList(final android.content.Context c, final String devId) {
        android.content.SharedPreferences food = c.getSharedPreferences(devId ,
                0);
        String data =null;
        if (food != null) {
            data = food.getString("buy", null);
        }
        return data;
    }

    /**
     * Same pattern for the buy list, under the "buy" key.
     */
    public static void putFoodBuyList(final android.content.Context c, final String devId, String data) {
       android.content.SharedPreferences food = c.getSharedPreferences(devId,
                0);
        android.content.SharedPreferences.Editor edit = food.edit();
        edit.putString("buy", data);
        edit.commit();
    }
}
