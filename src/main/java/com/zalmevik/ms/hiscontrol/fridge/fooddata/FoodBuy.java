/*
 * Holds a purchase list with its update date. DataParse.FoodBuyParse appends entries, and
 * DeviceFood.checkDataFoodBuy prunes those whose food cannot be resolved.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

import java.util.ArrayList;

public class FoodBuy {
    private static final String TAG = "Food-FoodBuy";
    /**
     * -1 until setDate is called.
     */
    public long lastUpdatedDate = -1;
    public ArrayList<FoodBuyInfo> mBuyList = new ArrayList<FoodBuyInfo>();

    public void setDate(long lastUpdatedDate)
    {
        this.lastUpdatedDate = lastUpdatedDate;
    }
    
    /**
     * Variant without a name; the new entry's foodName is null.
     */
    public void addToList(long purchaseFoodId,long foodId,String foodRemark,long foodEnteringDate)
    {
        FoodBuyInfo info = new FoodBuyInfo(purchaseFoodId,foodId,null,foodRemark,foodEnteringDate);
        mBuyList.add(info);
    }
    public void addToList(long purchaseFoodId,long foodId,String foodName,String foodRemark,long foodEnteringDate)
    {
        FoodBuyInfo info = new FoodBuyInfo(purchaseFoodId,foodId,foodName,foodRemark,foodEnteringDate);
        mBuyList.add(info);
    }
    
    @Override
    public String toString() {
        // The text comes from DataPacket.packFoodBuy, so logging and dump show the packed form.
        return ""+DataPacket.packFoodBuy(this);
    }
    
    public void dump()
    {
        Log.e(TAG,"FoodBuy:"+lastUpdatedDate+" , "+mBuyList.size());
        for(FoodBuyInfo info : mBuyList)
        {
            info.dump();
        }
    }
    
}
