/*
 * Describes one food material. The full constructor also resolves the material's code to a
 * drawable id, which it holds in foodCodeExt.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

public class MaterialInfo {
    private final static String TAG = "Food-MaterialInfo";
    public long foodId;
    public String foodName;
    public long foodGenreId;
    public String foodCode;
    public int foodCodeExt; //icon resource id, -1 for a custom icon
    public int foodType;
    public String foodPic;
    public long foodEnteringDate;
    public long lastUpdatedDate;

    /**
     * Leaves foodCodeExt, foodType and the dates at 0 and foodPic null, so getIconId returns 0 for
     * objects built here.
     */
    public MaterialInfo(long pFoodId, String pFoodName, long pFoodGenreId, String pFoodCode) {
        foodId = pFoodId;
        foodName = pFoodName;
        foodGenreId = pFoodGenreId;
        foodCode = pFoodCode;
    }

    public MaterialInfo(long pFoodGenreId, long pFoodId, String pFoodName, String pFoodCode, int pFoodType, String pFoodPic, long pfoodEnteringDate, long pLastUpdatedDate) {
        foodGenreId = pFoodGenreId;
        foodId = pFoodId;
        foodName = pFoodName;
        foodCode = pFoodCode;
        foodType = pFoodType;
        foodPic = pFoodPic;
        foodEnteringDate = pfoodEnteringDate;
        lastUpdatedDate = pLastUpdatedDate;

        // A null code gives the default icon, and a nonzero foodType with a "cusFoodIcon" prefix
        // gives -1. Anything else is looked up: "apple" gives R.drawable.apple, while an unknown
        // code, or "cusFoodIcon1" with foodType 0, falls back to the default.
        if (foodCode == null) {
            foodCodeExt = FoodIcon.getIconIdDefault();
        } else if ((foodType != 0) && foodCode.startsWith("cusFoodIcon")) {
            foodCodeExt = -1;
        } else {
            foodCodeExt = FoodIcon.getIconId(foodCode);
            if (foodCodeExt == -1) {
                foodCodeExt = FoodIcon.getIconIdDefault();
            }
        }
    }

    public String getFoodName() {
        return foodName;
    }

    public int getIconId() {
        return foodCodeExt;
    }
    public String toString() {
        return "" + DataPacket.packMaterialInfo(this);
    }

    public void dump(){
        android.util.Log.e(TAG, toString());
    }
}
