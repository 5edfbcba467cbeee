/*
 * One purchase entry as read from a reply. materialInfo stays null until
 * DeviceFood.checkDataFoodBuy resolves foodId, and the text form comes from
 * DataPacket.packBuyInfo.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

public class FoodBuyInfo {
    private static final String TAG = "Food-FoodBuyInfo";
    public long purchaseFoodId;
    public long foodId;
    public String foodName;
    public String foodRemark;
    public long foodEnteringDate;
    
    public MaterialInfo materialInfo = null;
    
    /**
     * Leaves foodName null, for callers that do not have the name.
     */
    public FoodBuyInfo(long purchaseFoodId,long foodId,String foodRemark,long foodEnteringDate)
    {
        this.purchaseFoodId = purchaseFoodId;
        this.foodId = foodId;
        this.foodName = null;
        this.foodRemark = foodRemark;
        this.foodEnteringDate = foodEnteringDate;
    }
    public FoodBuyInfo(long purchaseFoodId,long foodId,String foodName,String foodRemark,long foodEnteringDate)
    {
        this.purchaseFoodId = purchaseFoodId;
        this.foodId = foodId;
        this.foodName = foodName;
        this.foodRemark = foodRemark;
        this.foodEnteringDate = foodEnteringDate;
    }
    
    public void setMaterialInfo(MaterialInfo info)
    {
        materialInfo = info;
    }
    
    @Override
    public String toString() {
        return ""+DataPacket.packBuyInfo(this);
    }
    
    public void dump()
    {
        // Logs the packed form produced by toString.
        Log.e(TAG,toString());
    }
}
