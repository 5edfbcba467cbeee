/*
 * Holds the foods stored in one room, keyed by roomId. DataParse.FoodFridgeParse fills the list,
 * and DeviceFood.checkDataFoodFridge attaches the RoomInfo and removes foods whose material or
 * unit cannot be resolved.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

import java.util.ArrayList;

public class FoodFridge {
    private static final String TAG = "Food-FoodFridge";
    
    public long roomId;
    public ArrayList<FoodInfo> mFoodList = new ArrayList<FoodInfo>();
    
    /**
     * Null until setRoomInfo is called; until then, dump prints roomId in its place.
     */
    public RoomInfo roomInfo;
    
    public FoodFridge(long roomId)
    {
        this.roomId = roomId;
    }
    
    /**
     * Appends in call order; duplicate entries are not checked.
     */
    public void addToList(long cusFoodId,long foodId,int foodNum,long foodUnitId,
            long foodEnteringDate,long foodInvalidTime,long lastUpdatedDate)
    {
        FoodInfo info = new FoodInfo(cusFoodId, foodId, foodNum, foodUnitId, 
                foodEnteringDate, foodInvalidTime, lastUpdatedDate);
        mFoodList.add(info);
    }
    
    public int getLength()
    {
        return mFoodList.size();
    }
    
    public void setRoomInfo(RoomInfo room)
    {
        roomInfo = room;
    }
    
    @Override
    public String toString() {
        return ""+DataPacket.packFoodFridgeInfo(this);
    }
    
    public void dump()
    {
        Log.e(TAG,"FoodFridge:"+(roomInfo!=null?roomInfo:roomId)+" ,,, "+mFoodList.size());
        for(FoodInfo info : mFoodList)
        {
            info.dump();
        }
    }
    
}
