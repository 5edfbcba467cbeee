/*
 * Holds one food item stored in a fridge: its ids, quantity and times as given, plus unit and
 * material objects attached afterwards through the setters. Text and log output come from
 * DataPacket.packFoodInfo.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

//食物信息
public class FoodInfo {
    private final static String TAG = "Food-FoodInfo";
    public long cusFoodId;
    public long foodId;
    public int foodNum;
    public int foodNew; //1 when foodNum is 10000, otherwise 0
    public long foodUnitId;
    public long foodEnteringDate;
    public long foodInvalidTime;
    public long lastUpdatedDate;

    /**
     * Both stay null until setUnitInfo or setMaterialInfo is called; the constructor does not
     * resolve foodUnitId or foodId.
     */
    public UnitInfo unitInfo;
    public MaterialInfo materialInfo;

    public FoodInfo(long pCusFoodId, long pFoodId, int pFoodNum, long pFoodUnitId, long pfoodEnteringDate, long pfoodInvalidTime, long pLastUpdatedDate) {
        cusFoodId = pCusFoodId;
        foodId = pFoodId;
        foodNum = pFoodNum;
        foodUnitId = pFoodUnitId;
        foodEnteringDate = pfoodEnteringDate;
        foodInvalidTime = pfoodInvalidTime;
        lastUpdatedDate = pLastUpdatedDate;

        // A foodNum of exactly 10000 gives foodNew 1, while 9999 or 10001 give 0.
        if (foodNum == 10000) {
            foodNew =1;
        } else {
            foodNew =0;
        }
    }

    public void setMaterialInfo(MaterialInfo pMaterialInfo) {
        materialInfo = pMaterialInfo;
    }
    public void setUnitInfo(UnitInfo pUnit) {
        unitInfo = pUnit;
    }
    public String toString() {
        return "" + DataPacket.packFoodInfo(this);
    }

    public void dump(){
        android.util.Log.e(TAG, toString());
    }
}
