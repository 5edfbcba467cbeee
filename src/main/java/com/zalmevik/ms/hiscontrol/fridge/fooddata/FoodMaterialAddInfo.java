/*
 * Collects material entries in one list. add appends a new entry with foodId 0, while edit appends
 * an entry that carries the given id.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;

public class FoodMaterialAddInfo {
    public ArrayList<MaterialAddInfo> list;

    /**
     * An inner, non-static class, so each instance needs an enclosing FoodMaterialAddInfo. add and
     * edit create instances through their own list owner.
     */
    public class MaterialAddInfo {
        public long foodId;
        public String foodName;
        public String foodCode;
        public long foodGenreId;
        public MaterialAddInfo(long pFoodId, String pFoodName, String pFoodCode, long pFoodGenreId) {
            foodId = pFoodId;
            foodName = pFoodName;
            foodGenreId = pFoodGenreId;
            foodCode = pFoodCode;
        }
    }

    public FoodMaterialAddInfo() {
        list= new ArrayList<MaterialAddInfo>();
    }

    public void add(String foodName, String foodCode, long foodGenreId) {
        list.add(new MaterialAddInfo(0, foodName, foodCode, foodGenreId));
    }

    public void edit(long foodId, String foodName, String foodCode, long foodGenreId) {
        list.add(new MaterialAddInfo(foodId, foodName, foodCode, foodGenreId));
    }
}
