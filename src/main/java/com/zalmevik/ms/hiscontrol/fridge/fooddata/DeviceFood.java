/*
 * Holds one device's rooms, food materials, stored foods and purchase list, and cross-links them
 * using FoodManager lookups. Each setter replaces a whole list and then runs check methods that
 * drop entries pointing at unknown genres, materials or units, attaching the resolved info objects
 * to the rest. setFoodMaterial also re-checks the fridge and purchases, because both depend on
 * materials. Rooms should be set before fridge contents, since the fridge check rebuilds its list
 * from the current rooms. mState records read progress for callers.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class DeviceFood {
    private static final String TAG = "Food-DeviceFood";
    /**
     * Every access shown is guarded by synchronizing on this list itself.
     */
    private ArrayList<FoodDataListener> mListener = new ArrayList<FoodDataListener>();
    
    public String deviceId;
    
    /**
     * Each date field starts at -1 until its matching setter runs.
     */
    public long roomsLastUpdatedDate = -1;
    public ArrayList<RoomInfo> mRooms = new ArrayList<RoomInfo>();
    
    public long materialLastUpdatedDate = -1;
    public ArrayList<FoodMaterial> mFoodMaterial = new ArrayList<FoodMaterial>();
    
    public long fridgeLastUpdatedDate = -1;
    public ArrayList<FoodFridge> mFoodFridge = new ArrayList<FoodFridge>();

    public FoodBuy mFoodBuy = new FoodBuy();
    
    /**
     * 0 before any read, 1 while reading, 2 when done, -1 after an error.
     */
    private int mState = 0;
    
    public DeviceFood(String deviceId)
    {
        this.deviceId = deviceId;
    }
    
    public void setListener(FoodDataListener listener)
    {
        if(listener != null)
        {
            synchronized (mListener) {
                mListener.add(listener);
            }
        }
    }
    public void cancelListener(FoodDataListener listener)
    {
        if(listener != null)
        {
            synchronized (mListener) {
                mListener.remove(listener);
            }
        }
    }
    
    /**
     * Copies the listeners under the lock and calls them outside it, so a listener may add or
     * remove listeners without a ConcurrentModificationException. A msg of 0 sends nothing.
     */
    private void notifyListener(int err,int msg)
    {
        if(msg != 0)
        {
            ArrayList<FoodDataListener> listener = new ArrayList<FoodDataListener>();
            synchronized (mListener) {
                for(FoodDataListener l:mListener)
                    listener.add(l);
            }
            
            for(FoodDataListener l:listener)
            {
                l.update(err,msg);
            }
        }
    }
    
    /**
     * Stores the date and replaces mRooms with a new list ordered by roomCodeExt using insertion
     * sort. Rooms with equal codes keep their input order, because a room is inserted after
     * existing ones unless its code is strictly smaller. For codes 3, 1, 3 the result is 1, 3, 3,
     * with the first 3 ahead of the second.
     */
    public void setRooms(long lastUpdatedDate,ArrayList<RoomInfo> rooms)
    {
        roomsLastUpdatedDate = lastUpdatedDate;
        
        // sort
        ArrayList<RoomInfo> roomsSort = new ArrayList<RoomInfo>();
        for(RoomInfo room : rooms){
            int j = 0;
            while(j < roomsSort.size()){
                if (room.roomCodeExt < roomsSort.get(j).roomCodeExt) {
                    break;
                }
                else{
                    j++;
                }
            }
            roomsSort.add(j, room);
        }
        
        mRooms = roomsSort;
        
        Log.e(TAG,"------Rooms: "+roomsLastUpdatedDate);
        for (RoomInfo info : mRooms) {
            info.dump();
        }
    }
    
    /**
     * Linear search; returns null when no room has that id.
     */
    public RoomInfo getRoomInfo(long id)
    {
        RoomInfo room = null;
        for(RoomInfo r : mRooms)
        {
            if(r.roomId == id)
            {
                room = r;
                break;
            }
        }
        return room;
    }
    
    /**
     * Materials are checked first, so the fridge and purchase checks that follow look foods up
     * only in genres FoodManager knows.
     */
    public void setFoodMaterial(long date,ArrayList<FoodMaterial> list)
    {
        materialLastUpdatedDate = date;
        mFoodMaterial = list;
        
        checkDataFoodMaterial();
        checkDataFoodFridge();
        checkDataFoodBuy();
    }
    
    public FoodMaterial getFoodMaterial(long id)
    {
        FoodMaterial info = null;
        for(FoodMaterial m : mFoodMaterial)
        {
            if(m.foodGenreId == id)
            {
                info = m;
                break;
            }
        }
        return info;
    }
    
    /**
     * Returns the first match across all genres, or null if none matches.
     */
    public MaterialInfo getFoodMaterialInfo(long id)
    {
        MaterialInfo info = null;
        for(FoodMaterial m : mFoodMaterial)
        {
            info = m.getFoodMaterialInfo(id);
            if(info != null)
                return info;
        }
        return null;
    }
    
    /**
     * Only the fridge check runs here; purchases are not re-checked.
     */
    public void setFoodFridge(long date,ArrayList<FoodFridge> list)
    {
        fridgeLastUpdatedDate = date;
        mFoodFridge = list;
        
        checkDataFoodFridge();
    }
    
    public FoodFridge getFoodFridge(long id)
    {
        FoodFridge info = null;
        for(FoodFridge m : mFoodFridge)
        {
            if(m.roomId == id)
            {
                info = m;
                break;
            }
        }
        return info;
    }
    
    public void setFoodBuy(FoodBuy list)
    {
        this.mFoodBuy = list;
        checkDataFoodBuy();
    }
    
    public void setReadding()
    {
        Log.e(TAG,"device data read start: "+deviceId);
        mState = 1;
    }
    public void setReadErr()
    {
        Log.e(TAG,"device data setReadErr: "+deviceId);
        mState = -1;
    }
    public void setReadded()
    {
        Log.e(TAG,"device data read end: "+deviceId);
        mState = 2;
        
        dump();
    }
    public int getState()
    {
        return mState;
    }
    
    /**
     * Removes genres FoodManager does not know and attaches GenreInfo to the rest. The index steps
     * back after a removal so that the element shifted into slot i is not skipped.
     */
    public void checkDataFoodMaterial()
    {
        for(int i=0;i<mFoodMaterial.size();i++)
        {
            FoodMaterial m = mFoodMaterial.get(i);
            
            GenreInfo genre = FoodManager.getInstance().getGenreInfo(m.foodGenreId);
            if(genre == null)
            {
                // remove
                dumpException("invalid genre id:"+m.foodGenreId);
                mFoodMaterial.remove(i);
                i--;
            }
            else{
                m.setGenreInfo(genre);
            }
        }
    }
    
    /**
     * Rebuilds the fridge list from mRooms. Each room gets its existing FoodFridge or a new empty
     * one, fridges for rooms not in mRooms are dropped, and the result follows the order of
     * mRooms. If mRooms is empty, the result is empty.
     */
    public void checkDataFoodFridge()
    {
        ArrayList<FoodFridge> nfridge = new ArrayList<FoodFridge>();
        for(RoomInfo r : mRooms)
        {
            FoodFridge f = getFoodFridge(r.roomId);
            if(f == null){
                f = new FoodFridge(r.roomId);
            }
            
            f.setRoomInfo(r);

            // A food is removed when its material or its unit cannot be resolved; i steps back
            // after each removal, as in checkDataFoodMaterial.
            for(int i=0;i<f.mFoodList.size();i++)
            {
                FoodInfo info = f.mFoodList.get(i);
                MaterialInfo minfo = getFoodMaterialInfo(info.foodId);
                if(minfo == null)
                {
                    // remove
                    dumpException("invalid food:"+info);
                    f.mFoodList.remove(i);
                    i--;
                }
                else{
                    info.setMaterialInfo(minfo);
                    UnitInfo uinfo = FoodManager.getInstance().getUnitInfo(info.foodUnitId);
                    if(uinfo == null)
                    {
                        // remove
                        dumpException("invalid food1:"+info);
                        f.mFoodList.remove(i);
                        i--;
                    }
                    else{
                        info.setUnitInfo(uinfo);
                    }
                }
            }
            
            nfridge.add(f);
        }
        
        // checked result
        mFoodFridge = nfridge;
    }

    /**
     * Drops purchases whose food has no known material and attaches material info to the rest,
     * stepping i back after each removal.
     */
    public void checkDataFoodBuy()
    {
        for(int i=0;i<mFoodBuy.mBuyList.size();i++)
        {
            FoodBuyInfo info = mFoodBuy.mBuyList.get(i);
            MaterialInfo minfo = getFoodMaterialInfo(info.foodId);
            if(minfo == null)
            {
                // remove
                dumpException("invalid buy:"+info);
                mFoodBuy.mBuyList.remove(i);
                i--;
            }
            else{
                info.setMaterialInfo(minfo);
            }
        }
    }
    
    /**
     * The exception is built only to format the message; it is logged, never thrown.
     */
    private void dumpException(String msg)
    {
        JSONException e = new JSONException(msg);
        Log.e(TAG,""+e);
    }

    public void dump()
    {
        Log.e(TAG,"------device info:"+deviceId);
        
        Log.e(TAG,"---room list:"+roomsLastUpdatedDate);
        for(RoomInfo room : mRooms)
        {
            Log.e(TAG,"room :"+room);
        }
        
        Log.e(TAG,"---Material list:"+materialLastUpdatedDate+","+mFoodMaterial.size());
        for(FoodMaterial info : mFoodMaterial)
        {
            info.dump();
        }
        
        Log.e(TAG,"---FoodFridge list:"+fridgeLastUpdatedDate+","+mFoodFridge.size());
        for (FoodFridge info : mFoodFridge) {
            info.dump();
        }
        
        mFoodBuy.dump();
    }
    
}
