/*
 * Describes a food genre and derives a numeric type from its code when the object is constructed.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

public class GenreInfo {
    private final static String TAG = "Food-GenreInfo";
    public static final int GENER_TYPE_FRUIT = 0;
    public static final int GENER_TYPE_VEGETABLE = 1;
    public static final int GENER_TYPE_FISH = 2;

    public long foodGenreId;
    public String foodGenreName;
    public String foodGenreCode;
    public int foodGenreCodeExt; //genre type derived from foodGenreCode
    public GenreInfo(long pFoodGenreId, String pFoodGenreName, String pFoodGenreCode) {
        foodGenreId = pFoodGenreId;
        foodGenreName = pFoodGenreName;
        foodGenreCode = pFoodGenreCode;
        foodGenreCodeExt = getGenreType(foodGenreCode);
    }

    /**
     * The stored code must be a prefix of a type word, not the reverse. "veg" gives 1 and "fish"
     * gives 2, but "fruits" matches none and falls back to 0 after logging. Fruit is tested first,
     * so "f" gives 0. A null code throws from startsWith.
     */
    private int getGenreType(String genreCode) {
        if ("fruit".startsWith(genreCode)) {
            return GENER_TYPE_FRUIT;
        } else if ("vegetable".startsWith(genreCode)) {
            return GENER_TYPE_VEGETABLE;
        } else if ("fish".startsWith(genreCode)) {
            return GENER_TYPE_FISH;
        } else {
            //unknown code falls back to fruit
            android.util.Log.e(TAG, "foodGenreCode err:" + genreCode);
            return GENER_TYPE_FRUIT;
        }
    }

    public String toString() {
        return "" + DataPacket.packGenreInfo(this);
    }

    public void dump() {
        android.util.Log.e(TAG, toString());
    }
}
