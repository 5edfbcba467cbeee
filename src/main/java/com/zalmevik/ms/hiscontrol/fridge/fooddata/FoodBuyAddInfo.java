/*
 * Collects purchase entries in call order. add records purchaseFoodId 0, while edit keeps the id
 * it is given; both append to the same list.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;

public class FoodBuyAddInfo {
    public ArrayList<BuyAddInfo> list = new ArrayList<FoodBuyAddInfo.BuyAddInfo>();
    
    /**
     * A non-static inner class, so each instance needs an enclosing FoodBuyAddInfo.
     */
    public class BuyAddInfo{
        public long purchaseFoodId;
        public long foodId;
        public String foodRemark;
        
        public BuyAddInfo(long purchaseFoodId,long foodId,String foodRemark)
        {
            this.purchaseFoodId = purchaseFoodId;
            this.foodId = foodId;
            this.foodRemark = foodRemark;
        }
    }
    
    public void add(long foodId,String foodRemark)
    {
        BuyAddInfo info = new BuyAddInfo(0,foodId,foodRemark);
        list.add(info);
    }
    
    public void edit(long purchaseFoodId,long foodId,String foodRemark)
    {
        BuyAddInfo info = new BuyAddInfo(purchaseFoodId,foodId,foodRemark);
        list.add(info);
    }
    
}
