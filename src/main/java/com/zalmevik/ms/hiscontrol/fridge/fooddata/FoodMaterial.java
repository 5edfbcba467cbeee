/*
 * Groups the materials of one genre. addToList builds each MaterialInfo with this group's
 * foodGenreId, so every entry carries the genre it was added under, and lookups scan the list by
 * foodId.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;
import java.util.Iterator;

public class FoodMaterial {
    private final static String TAG = "Food-MaterialInfo";
    /**
     * Null until setGenreInfo is called; the constructor stores only the id.
     */
    public GenreInfo genreInfo;
    public long foodGenreId;
    public ArrayList<MaterialInfo> mMaterialList = new ArrayList<MaterialInfo>();

    public FoodMaterial(long pFoodGenreId) {
        foodGenreId = pFoodGenreId;
    }

    /**
     * There is no check for an existing foodId, so duplicates can be stored, and
     * getFoodMaterialInfo then returns the earliest one.
     */
    public void addToList(long foodId, String foodName, String foodCode, int foodType, String foodPic, long pfoodEnteringDate, long lastUpdatedDate) {
        MaterialInfo material;

        material = new MaterialInfo(foodGenreId, foodId, foodName, foodCode, foodType, foodPic, pfoodEnteringDate, lastUpdatedDate);

        mMaterialList.add(material);
    }

     /**
      * Returns null when no entry has the id.
      */
     public MaterialInfo getFoodMaterialInfo(long id) {
        Iterator<MaterialInfo> it = mMaterialList.iterator();
        while (it.hasNext()) {
            MaterialInfo m = it.next();
            if (m.foodId == id) {
                return m;
            }
        }
        return null;
     }

    public void setGenreInfo(GenreInfo pGenreInfo) {
        genreInfo = pGenreInfo;
    }

    public int getLength() {
        return mMaterialList.size();
    }

    public String toString() {
        return "" + DataPacket.packMaterialGenreInfo(this);
    }

    public void dump(){
        android.util.Log.e(TAG, "Material:" + foodGenreId + " , " + mMaterialList.size());
        for(MaterialInfo m : mMaterialList) {
            m.dump();
        }
    }
}
