/*
 * Turns JSON reply text into the food data types. Every parser goes through contextParse, which
 * unwraps the "response" object and rejects it unless its resultCode is 0. Each parser then reads
 * its own list from that object, and either fills a list the caller passes in or builds a new
 * result. Failure is reported by returning -1 or null rather than by throwing, and JSON errors are
 * caught and logged. On success, the int-returning parsers return the reply's lastUpdatedDate.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataParse {
    private static final String TAG = "Food-DataParse";
    
    /**
     * Returns the named int field, or -1 when the field is missing or not numeric, so a caller
     * cannot tell a stored -1 from an absent field. It is used for fields that may be absent, such
     * as foodUnitId in FoodFridgeParse.
     */
    public static int getInt(JSONObject jobj, String name)
    {
        int vi = -1;
        try
        {
            vi = jobj.getInt(name);
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Exception: json--", e);
        }
        return vi;
    }
    /**
     * Returns the named string field, or null when it is missing. FoodMaterialParse relies on that
     * null to skip a food without a name instead of aborting the whole parse.
     */
    public static String getString(JSONObject jobj, String name)
    {
        String vs = null;
        try
        {
            vs = jobj.getString(name);
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Exception: json--", e);
        }
        return vs;
    }
    
    /**
     * Parses the top-level object, takes its "response" object, and returns it only when
     * response.resultCode is 0. A null context, a reply that is not an object, or a nonzero code
     * gives null. For example, {"response":{"resultCode":0,...}} returns the inner object, while
     * resultCode 3 returns null.
     */
    public static JSONObject contextParse(String context) 
    {
        JSONObject jResult = null;
        Log.e(TAG,"contextParse: "+context);
        if (context != null) 
        { 
            try 
            { 
                JSONTokener jsonParser = new JSONTokener(context);  
                // The casts throw ClassCastException when the text is an array or the "response"
                // value is not an object. That case is caught below and turned into null.
                JSONObject rjo = (JSONObject) jsonParser.nextValue();
                jResult = (JSONObject) rjo.get("response");
                
                
                int resultCode  = jResult.getInt("resultCode");
                Log.e(TAG,"resultCode: "+resultCode);
                // Any nonzero code counts as failure, so callers see the same null as they do for
                // unparsable text.
                if(resultCode!=0)
                {
                    jResult = null;
                }
                
            }
            catch (JSONException e) 
            { 
                Log.e(TAG,"Exception: json--", e);
            }
            catch (ClassCastException e) 
            { 
                jResult = null;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        
        return jResult;
    }
    /**
     * Reduces contextParse to a status: 0 when the reply was accepted, -1 otherwise. The body of
     * the response is not examined.
     */
    public static int ResultParse(String context) 
    {
        int ret = -1;
        JSONObject result = contextParse(context);
        if(result!=null){
            ret = 0;
        }
        return ret;
    }
    
    /**
     * Fills fridgeMode with one entry per element of modeList, each carrying its room
     * temperatures, and returns lastUpdatedDate. It returns -1 when the reply is rejected, the
     * list is empty, or any field is missing.
     */
    public static int FoodFridgeModeParse(String context,FridgeMode fridgeMode) 
    {
        int lastUpdatedDate = -1;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                lastUpdatedDate = result.getInt("lastUpdatedDate");
                JSONArray modeList = result.getJSONArray("modeList");
                
                // An empty list is treated as failure, so -1 is returned even though
                // lastUpdatedDate was already read.
                if(modeList != null && modeList.length()!=0)
                {
                    for(int i =0;i<modeList.length();i++)
                    {
                        JSONObject jobj = modeList.getJSONObject(i);
                        // The same "modeCode" field is read twice, once as an int id and once as a
                        // string. It must therefore hold a value that getInt can convert.
                        int modeId = jobj.getInt("modeCode");
                        String modeCode = jobj.getString("modeCode");
                        String modeName = jobj.getString("modeName");
                        
                        // The returned info object collects the per-room temperatures read from
                        // the nested list below.
                        FridgeMode.FridgeModeInfo info = fridgeMode.add(modeId, modeCode, modeName);
                        
                        // Each mode's own "modeList" holds roomId/temp pairs.
                        JSONArray modeParaList = jobj.getJSONArray("modeList");
                        for(int j =0;j<modeParaList.length();j++)
                        {
                            JSONObject jparaobj = modeParaList.getJSONObject(j);
                            
                            int roomId = jparaobj.getInt("roomId");
                            int temp = jparaobj.getInt("temp");
                            
                            info.add(roomId, temp);
                        }
                    }
                }
                else
                {
                    lastUpdatedDate = -1;
                }
                
            }
            catch (JSONException e) 
            { 
                // Modes added before the failing element stay in fridgeMode; only the return value
                // signals the failure.
                lastUpdatedDate = -1;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        return lastUpdatedDate;
    }
    
    /**
     * Appends one RoomInfo per roomList element to roomInfo and returns lastUpdatedDate. It
     * returns -1 when the reply is rejected, the list is empty, or a field is missing.
     */
    public static int FoodFridgeRoomParse(String context,ArrayList<RoomInfo> roomInfo) 
    {
        int lastUpdatedDate = -1;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                lastUpdatedDate = result.getInt("lastUpdatedDate");
                JSONArray roomList = result.getJSONArray("roomList");
                
                if(roomList == null || roomList.length()==0)
                {
                    // Returns -1 directly, ignoring the date read just above.
                    return -1;
                }
                for(int i =0;i<roomList.length();i++)
                {
                    JSONObject jobj = roomList.getJSONObject(i);
                    int roomId = jobj.getInt("roomId");
                    String roomCode = jobj.getString("roomCode");                    
                    String roomName = jobj.getString("roomName");
                    
                    int maxTemp = jobj.getInt("maxTemp");
                    int minTemp = jobj.getInt("minTemp");
                    RoomInfo info = new RoomInfo(roomId,roomCode,roomName,maxTemp,minTemp);
                    // Rooms are appended in reply order; sorting by roomCodeExt happens in
                    // DeviceFood.setRooms, not here.
                    roomInfo.add(info);
                }
            }
            catch (JSONException e) 
            { 
                // Rooms added before the failing element remain in the caller's list.
                lastUpdatedDate = -1;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        return lastUpdatedDate;
    }
    
    /**
     * Builds an array of units sized to foodUnitList. It returns null when the reply is rejected,
     * the list is empty, or a field is missing, so callers never receive a zero-length array.
     */
    public static UnitInfo[] FoodUnitParse(String context) 
    {
        UnitInfo[] list = null;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                JSONArray unitList = result.getJSONArray("foodUnitList");
                
                if(unitList != null && unitList.length()!=0)
                {
                    list = new UnitInfo[unitList.length()];
                    for(int i =0;i<unitList.length();i++)
                    {
                        JSONObject jobj = unitList.getJSONObject(i);
                        int foodUnitId = jobj.getInt("foodUnitId");
                        String foodUnitName = jobj.getString("foodUnitName");
                        
                        UnitInfo info = new UnitInfo(foodUnitId,foodUnitName);
                        list[i] = info;
                    }
                }
                
            }
            catch (JSONException e) 
            { 
                Log.e(TAG,"Exception: json--", e);
                // Discards the partly filled array so that a failure never returns an array with
                // empty slots.
                list = null;
            }
        }
        return list;
    }
    
    /**
     * Follows the same pattern as FoodUnitParse, applied to foodGenreList; each entry carries an
     * id, a name and a code.
     */
    public static GenreInfo[] FoodGenreParse(String context) 
    {
        GenreInfo[] list = null;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                JSONArray genreList = result.getJSONArray("foodGenreList");
                
                if(genreList != null && genreList.length()!=0)
                {
                    list = new GenreInfo[genreList.length()];
                    for(int i =0;i<genreList.length();i++)
                    {
                        JSONObject jobj = genreList.getJSONObject(i);
                        int foodGenreId = jobj.getInt("foodGenreId");
                        String foodGenreName = jobj.getString("foodGenreName");                        
                        String foodGenreCode = jobj.getString("foodGenreCode");
                        
                        GenreInfo info = new GenreInfo(foodGenreId,foodGenreName,foodGenreCode);
                        list[i] = info;
                    }
                }
                
            }
            catch (JSONException e) 
            { 
                Log.e(TAG,"Exception: json--", e);
                list = null;
            }
        }
        return list;
    }
    /**
     * Appends one FoodMaterial per genreList element, each holding that genre's foods, and returns
     * lastUpdatedDate. It returns -1 on rejection or when a required field is missing.
     */
    public static int FoodMaterialParse(String context,ArrayList<FoodMaterial> list) 
    {
        int lastUpdatedDate = -1;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                lastUpdatedDate = result.getInt("lastUpdatedDate");
                JSONArray genreList = result.getJSONArray("genreList");
                
                // Unlike FoodFridgeRoomParse, an empty genre list still returns the date: the
                // reply was valid but held nothing.
                if(genreList == null || genreList.length()==0)
                {
                    Log.e(TAG,"Material null");
                    return lastUpdatedDate;
                }
                for(int i =0;i<genreList.length();i++)
                {
                    JSONObject jobj = genreList.getJSONObject(i);
                    int foodGenreId = jobj.getInt("foodGenreId");
                    FoodMaterial genreInfo = new FoodMaterial(foodGenreId);
                    
                    JSONArray foodList = jobj.getJSONArray("foodList");
                    for(int j =0;j<foodList.length();j++)
                    {
                        JSONObject foodobj = foodList.getJSONObject(j);
                        
                        int foodId = foodobj.getInt("foodId");
                        String foodName = DataParse.getString(foodobj, "foodName");
                        // A food without a name is logged and skipped, while the rest of its genre
                        // is still read.
                        if(foodName == null)
                        {
                            Log.e(TAG,"foodName null: "+foodId);
                            continue;
                        }
                        String foodCode = DataParse.getString(foodobj, "foodCode");
                        int foodType = foodobj.getInt("foodType");
                        int foodEnteringDate = foodobj.getInt("foodEnteringDate");
                        int lastUpdatedDate1 = foodobj.getInt("lastUpdatedDate");
                        // The picture is always passed as null; no picture field is read from the
                        // reply.
                        String foodPic = null;
                        genreInfo.addToList(foodId, foodName, foodCode, foodType, foodPic, foodEnteringDate, lastUpdatedDate1);
                    }
                    // The genre is added even if every one of its foods was skipped.
                    list.add(genreInfo);
                }
                
            }
            catch (JSONException e) 
            { 
                // Genres added before the failing element stay in the caller's list.
                lastUpdatedDate = -1;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        return lastUpdatedDate;
    }

    /**
     * Appends one FoodFridge per roomList element, holding that room's stored foods, and returns
     * lastUpdatedDate. An empty room list still returns the date, and a missing required field
     * gives -1.
     */
    public static int FoodFridgeParse(String context,ArrayList<FoodFridge> list) 
    {
        int lastUpdatedDate = -1;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            try 
            { 
                lastUpdatedDate = result.getInt("lastUpdatedDate");
                JSONArray roomList = result.getJSONArray("roomList");
                
                if(roomList == null || roomList.length()==0)
                {
                    Log.e(TAG,"FoodFridge null");
                    return lastUpdatedDate;
                }
                for(int i =0;i<roomList.length();i++)
                {
                    JSONObject jobj = roomList.getJSONObject(i);
                    int roomId = jobj.getInt("roomId");
                    FoodFridge info = new FoodFridge(roomId);
                    
                    JSONArray foodList = jobj.getJSONArray("foodList");
                    for(int j =0;j<foodList.length();j++)
                    {
                        JSONObject foodobj = foodList.getJSONObject(j);
                        
                        int cusFoodId = foodobj.getInt("cusFoodId");
                        int foodId = foodobj.getInt("foodId");
                        int foodNum = foodobj.getInt("foodNum");
                        // foodUnitId is optional: a missing value becomes -1 instead of aborting
                        // the parse. DeviceFood.checkDataFoodFridge later drops foods whose unit
                        // id FoodManager cannot resolve.
                        int foodUnitId = DataParse.getInt(foodobj,"foodUnitId");
                        
                        int foodEnteringDate = foodobj.getInt("foodEnteringDate");
                        // The invalid time is not read from the reply and is always stored as 0.
                        int foodInvalidTime = 0;
                        int lastUpdatedDate1 = foodobj.getInt("lastUpdatedDate");
                        
                        info.addToList(cusFoodId, foodId, foodNum, foodUnitId, 
                                foodEnteringDate, foodInvalidTime, lastUpdatedDate1);
                    }
                    
                    list.add(info);
                }
                
            }
            catch (JSONException e) 
            { 
                lastUpdatedDate = -1;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        return lastUpdatedDate;
    }
    
    /**
     * Builds a FoodBuy from purchaseList, filling each entry's name from the materials already
     * held by the device's DeviceFood. It returns null on rejection, on a missing field, or when
     * FoodManager has no DeviceFood for deviceId.
     */
    public static FoodBuy FoodBuyParse(String deviceId,String context) 
    {
        FoodBuy info = null;
        JSONObject result = contextParse(context);
        if(result!=null)
        {
            info = new FoodBuy();
            try 
            { 
                int lastUpdatedDate = result.getInt("lastUpdatedDate");
                // The date is set before the list is read, so an empty purchaseList gives a
                // FoodBuy with a date and no entries.
                info.setDate(lastUpdatedDate);
                
                JSONArray purchaseList = result.getJSONArray("purchaseList");
                
                if(purchaseList != null && purchaseList.length()!=0)
                {
                    // The device is looked up only when there are purchases, so an unknown
                    // deviceId with an empty list still returns a result.
                    DeviceFood deviceFood = FoodManager.getInstance().getDeviceFood(deviceId);
                    if(deviceFood==null)
                    {
                        Log.e(TAG,"deviceFood is null !! with deviceId : "+deviceId);
                        return null;
                    }
                    for(int i =0;i<purchaseList.length();i++)
                    {
                        JSONObject jobj = purchaseList.getJSONObject(i);
                        int purchaseFoodId = jobj.getInt("purchaseFoodId");
                        int foodId = jobj.getInt("foodId");
                        
                        MaterialInfo minfo = deviceFood.getFoodMaterialInfo(foodId);
                        String foodName = null;
                        // An unknown foodId keeps the entry with a null name;
                        // DeviceFood.checkDataFoodBuy later removes entries whose food it cannot
                        // resolve.
                        if(minfo != null)
                        {
                            foodName = minfo.getFoodName();
                        }
                        else
                        {
                            Log.e(TAG,"Can't find food with id : "+foodId);
                            // not need return;
                        }
                        String foodRemark = jobj.getString("foodRemark");
                        int foodEnteringDate = jobj.getInt("foodEnteringDate");
                        
                        info.addToList(purchaseFoodId, foodId, foodName, foodRemark, foodEnteringDate);
                    }
                }
                
            }
            catch (JSONException e) 
            { 
                info = null;
                Log.e(TAG,"Exception: json--", e);
            }
        }
        
        return info;
    }
}
