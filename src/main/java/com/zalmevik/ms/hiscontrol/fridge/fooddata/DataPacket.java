/*
 * Turns food data into JSON for device messages. The add, edit and remove builders produce request
 * bodies for materials, fridge entries and purchase entries; they return null when deviceId or the
 * second argument is null, or when a JSONException occurs, and they only check deviceId without
 * writing it into the JSON. The pack methods build responses by nesting per-item packers:
 * packFoodMaterial calls packMaterialGenreInfo, which calls packMaterialInfo; packFoodFridge calls
 * packFoodFridgeInfo, which calls packFoodInfo; packFoodBuy calls packBuyInfo; packRooms calls
 * packRoomInfo. Each of these four envelopes puts resultCode 0, a lastUpdatedDate and a list under
 * a "response" key.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPacket {
	
	private final static String TAG = "Food-DataPacket";
	/**
	 * Builds a JSON array text with one object per entry of info.list, holding foodName, foodCode
	 * and foodGenreId. For example, two entries give "[{...},{...}]", and an empty list gives
	 * "[]". info.list is iterated directly, so it must not be null.
	 */
	public static String foodMaterialAdd(String deviceId, FoodMaterialAddInfo info){
		JSONArray list = new JSONArray();
	
		String r = null;
		// deviceId only gates the build; a null deviceId returns null even when info is complete.
		if(deviceId!=null && info!=null){
			try {
				for(FoodMaterialAddInfo.MaterialAddInfo m :info.list){
					JSONObject Object = new JSONObject();
					Object.put("foodName", m.foodName);
					Object.put("foodCode",m.foodCode);
					Object.put("foodGenreId",m.foodGenreId);
					list.put(Object);
				}
				r = list.toString();
				Log.e("Food-DataPacket", "packet foodMaterialAdd: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodMaterialAdd",e);
				// On failure the caller gets null rather than a partly built array, so callers
				// must null-check the result.
				r = null;
			}
		}
	
		return r;
	}
	
	/**
	 * Same array shape as foodMaterialAdd, except each object also carries foodId, written first.
	 */
	public static String foodMaterialEdit(String deviceId, FoodMaterialAddInfo info){
		JSONArray list = new JSONArray();
	
		String r = null;
		if(deviceId!=null && info!=null){
			try {
				for(FoodMaterialAddInfo.MaterialAddInfo m :info.list){
					JSONObject Object = new JSONObject();
					Object.put("foodId",m.foodId);
					Object.put("foodName", m.foodName);
					Object.put("foodCode",m.foodCode);
					Object.put("foodGenreId", m.foodGenreId);
					list.put(Object);
				}
				r = list.toString();
				Log.e("Food-DataPacket", "packet foodMaterialEdit: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodMaterialEdit",e);
				r = null;
			}
		}
		return r;
	}
	/**
	 * Unlike the add and edit builders, this returns an object rather than an array. The ids go
	 * into one array under "foodId", so {3, 7} gives {"foodId":[3,7]} and an empty array gives
	 * {"foodId":[]}.
	 */
	public static String foodMaterialRemove(String deviceId, long[] foodId){		
		JSONObject allObject = new JSONObject();
		String r = null;
		if(deviceId!=null && foodId!=null){
			try {
				JSONArray arraySameTemp = new JSONArray();
				for(int i=0;i<foodId.length;i++){
					arraySameTemp.put(foodId[i]);
				}
				allObject.put("foodId",arraySameTemp);
				r = allObject.toString();
				Log.e("Food-DataPacket", "packet foodMaterialRemove: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodBuyRemove",e);
				r = null;
			}
		}
		return r;
		

	}
	
	
	/**
	 * Each entry becomes an object with foodId, foodNum, foodUnitId and roomId, collected into a
	 * JSON array text.
	 */
	public static String foodFridgeAdd(String deviceId, FoodFridgeAddInfo info){

		JSONArray list = new JSONArray();
	
		String r = null;
		if(deviceId!=null && info!=null){
			try {
				for(FoodFridgeAddInfo.FridgeAddInfo m :info.list){
					JSONObject Object = new JSONObject();
					Object.put("foodId",m.foodId);
					// The entry's own foodNum is overwritten before it is serialized. Every entry
					// goes out with foodNum 10000 whatever the caller set, and the caller's object
					// keeps 10000 afterwards.
					m.foodNum = 10000;
					Object.put("foodNum",m.foodNum);
					Object.put("foodUnitId",m.foodUnitId);
					Object.put("roomId",m.roomId);
					list.put(Object);
					
				}
				r = list.toString();
				Log.e("Food-DataPacket", "packet foodFridgeAdd: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodFridgeAdd",e);
				r = null;
			}
		}
	
		return r;
	}
	
	
	/**
	 * Like foodFridgeAdd but adds cusFoodId to each object. It also sends foodNum exactly as the
	 * entry holds it, because it has no overwrite.
	 */
	public static String foodFridgeEdit(String deviceId, FoodFridgeAddInfo info){
		JSONArray list = new JSONArray();
	
		String r = null;
		if(deviceId!=null && info!=null){
			try {
				for(FoodFridgeAddInfo.FridgeAddInfo m :info.list){
					JSONObject Object = new JSONObject();
					Object.put("cusFoodId",m.cusFoodId);
					Object.put("foodId",m.foodId);
					Object.put("foodNum",m.foodNum);
					Object.put("foodUnitId",m.foodUnitId);
					Object.put("roomId",m.roomId);
					list.put(Object);
				}
				r = list.toString();
				Log.e("Food-DataPacket", "packet foodFridgeEdit: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodFridgeEdit",e);
				r = null;
			}
		}
		return r;
	}
	/**
	 * The ids are written under "cusFoodId", not "fridgeId", so {12} gives {"cusFoodId":[12]}.
	 */
	public static String foodFridgeRemove(String deviceId, long[] fridgeId){
		
		JSONObject allObject = new JSONObject();
		String r = null;
		if(deviceId!=null && fridgeId!=null){
			try {
				JSONArray arraySameTemp = new JSONArray();
				for(int i=0;i<fridgeId.length;i++){
					arraySameTemp.put(fridgeId[i]);
				}
				allObject.put("cusFoodId",arraySameTemp);
				r = allObject.toString();
				Log.e("Food-DataPacket", "packetttt foodFridgeRemove: " + r);
			} catch (JSONException e) {
				Log.e("Food-DataPacket", "packet foodFridgeRemove",e);
				r = null;
			}
		}
		return r;
		

	}
	/**
	 * Wraps a single id in a one-element array and delegates, so the result is {"cusFoodId":[id]}.
	 * It is null only when deviceId is null or the JSON build fails.
	 */
	public static String foodFridgeRemove(String deviceId, long fridgeId){
		long[] l= new long[1];
		l[0] = fridgeId;
		return foodFridgeRemove(deviceId, l);
	}
	
	
	/**
	 * Each purchase entry becomes an object with only foodId and foodRemark, collected into a JSON
	 * array text.
	 */
	public static String foodBuyAdd(String deviceId, FoodBuyAddInfo info){

			JSONArray list = new JSONArray();
		
			String r = null;
			if(deviceId!=null && info!=null){
				try {
					for(FoodBuyAddInfo.BuyAddInfo m :info.list){
						JSONObject Object = new JSONObject();
						Object.put("foodId",m.foodId);
						Object.put("foodRemark",m.foodRemark);
						list.put(Object);
						
					}
					r = list.toString();
					Log.e("Food-DataPacket", "packet foodBuyAdd: " + r);
				} catch (JSONException e) {
					Log.e("Food-DataPacket", "packet foodBuyAdd",e);
					r = null;
				}
			}
		
			return r;
		}
		
		
		/**
		 * Same as foodBuyAdd plus purchaseFoodId, written first in each object.
		 */
		public static String foodBuyEdit(String deviceId, FoodBuyAddInfo info){
			JSONArray list = new JSONArray();
		
			String r = null;
			if(deviceId!=null && info!=null){
				try {
					for(FoodBuyAddInfo.BuyAddInfo m :info.list){
						JSONObject Object = new JSONObject();
						Object.put("purchaseFoodId",m.purchaseFoodId);
						Object.put("foodId",m.foodId);
						Object.put("foodRemark",m.foodRemark);
						list.put(Object);
					}
					r = list.toString();
					Log.e("Food-DataPacket", "packet foodBuyEdit: " + r);
				} catch (JSONException e) {
					Log.e("Food-DataPacket", "packet foodBuyEdit",e);
					r = null;
				}
			}
			return r;
		}
		/**
		 * Ids go under "purchaseFoodId", so {4, 9} gives {"purchaseFoodId":[4,9]}.
		 */
		public static String foodBuyRemove(String deviceId, long[] buyId){
			
			JSONObject allObject = new JSONObject();
			String r = null;
			if(deviceId!=null && buyId!=null){
				try {
					JSONArray arraySameTemp = new JSONArray();
					for(int i=0;i<buyId.length;i++){
						arraySameTemp.put(buyId[i]);
					}
					allObject.put("purchaseFoodId",arraySameTemp);
					r = allObject.toString();
					Log.e("Food-DataPacket", "packetttt foodBuyRemove: " + r);
				} catch (JSONException e) {
					Log.e("Food-DataPacket", "packet foodBuyRemove",e);
					r = null;
				}
			}
			return r;

		}
		/**
		 * Single-id form of foodBuyRemove; it wraps the id in a one-element array and delegates.
		 */
		public static String  foodBuyRemove(String deviceId, long buyId) {
			long[] l= new long[1];
			l[0] = buyId;
			return foodBuyRemove(deviceId, l);
		}
		
	/**
	 * Returns an object with foodUnitId and foodUnitName, or null if a put throws.
	 */
	public static JSONObject packUnitInfo(UnitInfo Info){
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("foodUnitId",Info.foodUnitId);
			allObject.put("foodUnitName",Info.foodUnitName);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
			allObject = null;
		}
		return allObject;
	}
	
	/**
	 * Returns an object with the genre id, name and code, or null if a put throws.
	 */
	public static JSONObject packGenreInfo(GenreInfo Info){
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("foodGenreId",Info.foodGenreId);
			allObject.put("foodGenreName",Info.foodGenreName);
			allObject.put("foodGenreCode",Info.foodGenreCode);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
			allObject = null;
		}
		return allObject;
	}
	
	/**
	 * Returns an object with roomId, roomCode, roomName, maxTemp and minTemp, or null if a put
	 * throws. packRooms uses it once per room.
	 */
	public static JSONObject packRoomInfo(RoomInfo info) {
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("roomId",info.roomId);
			allObject.put("roomCode",info.roomCode);
			allObject.put("roomName",info.roomName);
			allObject.put("maxTemp",info.maxTemp);
			allObject.put("minTemp",info.minTemp);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
			allObject = null;
		}
		return allObject;
	}
	
	/**
	 * Returns text, not a JSONObject, unlike the other envelope builders. The shape is
	 * {"response":{"resultCode":0,"lastUpdatedDate":time,"roomList":[...]}}. On a JSONException it
	 * still returns the text of allObject, which is "{}" if the failure came before "response" was
	 * set.
	 */
	public static String packRooms(long time, ArrayList<RoomInfo> rooms) {
		JSONObject allObject = new JSONObject();
		JSONObject Object = new JSONObject();
		JSONArray list = new JSONArray();
		try {
			for(RoomInfo m : rooms){
				 Object = packRoomInfo(m);
				list.put(Object);
			}
			// A fresh object is needed here because the variable still points at the last room
			// object, which is already inside the list. Writing resultCode into it would corrupt
			// that room entry.
			Object = new JSONObject();
			Object.put("resultCode",0);
			Object.put("lastUpdatedDate",time);
			Object.put("roomList",list);
			
			allObject.put("response",Object);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
		}
		return allObject.toString();
	}
	
	
	/**
	 * Returns an object with foodId, foodName, foodCode, foodType, foodEnteringDate and
	 * lastUpdatedDate, or null if a put throws.
	 */
	public static JSONObject packMaterialInfo(MaterialInfo Info){
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("foodId",Info.foodId);
			allObject.put("foodName",Info.foodName);
			allObject.put("foodCode",Info.foodCode);
			allObject.put("foodType",Info.foodType);
			allObject.put("foodEnteringDate",Info.foodEnteringDate);
			allObject.put("lastUpdatedDate",Info.lastUpdatedDate);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
			allObject = null;
		}
		return allObject;
	}
	/**
	 * When genreInfo is set, the genre's id is taken from it and its name is written under the key
	 * "foodName". Otherwise only the FoodMaterial's own foodGenreId is written. Either way, every
	 * MaterialInfo in mMaterialList is packed into "foodList".
	 */
	public static JSONObject packMaterialGenreInfo(FoodMaterial mGenre){
		JSONObject Object ;
		JSONArray list = new JSONArray();
		JSONObject allObject = new JSONObject();
		try {
			if(mGenre.genreInfo!= null){
				allObject.put("foodGenreId",mGenre.genreInfo.foodGenreId);
				allObject.put("foodName",mGenre.genreInfo.foodGenreName);
			}else{
				allObject.put("foodGenreId",mGenre.foodGenreId);
			}

			for(MaterialInfo m : mGenre.mMaterialList){
				Object = packMaterialInfo(m);
				list.put(Object);
			}
			
			allObject.put("foodList",list);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialGenreInfo",e);
			allObject = null;
		}
		return allObject;
	}
	/**
	 * Builds {"response":{"resultCode":0,"lastUpdatedDate":...,"genreList":[...]}} with one
	 * packMaterialGenreInfo object per FoodMaterial. It returns null if a put throws.
	 */
	public static JSONObject packFoodMaterial(DeviceFood material){
		JSONObject Object = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("resultCode", 0);
			allObject.put("lastUpdatedDate", material.materialLastUpdatedDate);
			for(FoodMaterial m : material.mFoodMaterial){
				Object = packMaterialGenreInfo(m);
				list.put(Object);
			}
			allObject.put("genreList", list);
			
			// Replaced for the same reason as in packRooms: it still references the last genre
			// object in the list.
			Object = new JSONObject();
			Object.put("response", allObject);
			
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialGenreInfo",e);
			Object = null;
		}
		return Object;
	}
	
	/**
	 * Prefers the linked materialInfo and unitInfo over the entry's own foodId and foodUnitId.
	 * foodName is written only when materialInfo is present, so entries without it lack that key.
	 */
	public static JSONObject packFoodInfo(FoodInfo meterial){
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("cusFoodId",meterial.cusFoodId);
			if(meterial.materialInfo != null){
				allObject.put("foodId",meterial.materialInfo.foodId);
				allObject.put("foodName",meterial.materialInfo.foodName);
			}else{
				allObject.put("foodId",meterial.foodId);
			}
			
			allObject.put("foodNum",meterial.foodNum);
			
			if(meterial.unitInfo != null){
				allObject.put("foodUnitId",meterial.unitInfo.foodUnitId);
			}else{
				allObject.put("foodUnitId",meterial.foodUnitId);
			}

			allObject.put("foodEnteringDate",meterial.foodEnteringDate);
			allObject.put("lastUpdatedDate", meterial.lastUpdatedDate);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialInfo",e);
			allObject = null;
		}
		return allObject;
	}
	/**
	 * Uses roomInfo's roomId and roomCode when present; otherwise it writes only the entry's own
	 * roomId. Each FoodInfo in mFoodList is packed by packFoodInfo into "foodList".
	 */
	public static JSONObject packFoodFridgeInfo(FoodFridge mfridge){
		JSONObject Object ;
		JSONArray list = new JSONArray();
		JSONObject allObject = new JSONObject();
		try {
			if(mfridge.roomInfo!= null){
				allObject.put("roomId",mfridge.roomInfo.roomId);
				allObject.put("roomCode",mfridge.roomInfo.roomCode);
			}else{
				allObject.put("roomId",mfridge.roomId);
			}
			
			for(FoodInfo m : mfridge.mFoodList){
				Object = packFoodInfo(m);
				list.put(Object);
			}
			
			allObject.put("foodList",list);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialGenreInfo",e);
			allObject = null;
		}
		return allObject;
	}
	
	/**
	 * Builds
	 * {"response":{"resultCode":0,"lastUpdatedDate":fridgeLastUpdatedDate,"roomList":[...]}} with
	 * one packFoodFridgeInfo object per FoodFridge. It returns null if a put throws.
	 */
	public static JSONObject packFoodFridge(DeviceFood fridge){
		JSONObject Object = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject allObject = new JSONObject();
		try {

			allObject.put("resultCode", 0);
			allObject.put("lastUpdatedDate",fridge.fridgeLastUpdatedDate);
			for(FoodFridge m : fridge.mFoodFridge){
				Object = packFoodFridgeInfo(m);
				list.put(Object);
			}
			
			allObject.put("roomList", list);
			// A new object is needed so the envelope fields are not written into the last room
			// object, which is already in the list.
			Object = new JSONObject();
			Object.put("response", allObject);
			
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialGenreInfo",e);
			Object = null;
		}
		return Object;
	}
	
	/**
	 * Returns an object with purchaseFoodId, foodId, foodRemark and foodEnteringDate, or null if a
	 * put throws.
	 */
	public static JSONObject packBuyInfo(FoodBuyInfo Info){
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("purchaseFoodId",Info.purchaseFoodId);
			allObject.put("foodId",Info.foodId);
			allObject.put("foodRemark",Info.foodRemark);
			allObject.put("foodEnteringDate",Info.foodEnteringDate);
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packBuyInfo",e);
			allObject = null;
		}
		return allObject;
	}
	/**
	 * Builds {"response":{"resultCode":0,"lastUpdatedDate":...,"purchaseList":[...]}} with one
	 * packBuyInfo object per FoodBuyInfo. It returns null if a put throws.
	 */
	public static JSONObject packFoodBuy(FoodBuy buy){
		JSONObject Object = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject allObject = new JSONObject();
		try {
			allObject.put("resultCode", 0);
			allObject.put("lastUpdatedDate", buy.lastUpdatedDate);
			for(FoodBuyInfo m : buy.mBuyList){
				Object = packBuyInfo(m);
				list.put(Object);
			}
			
			allObject.put("purchaseList", list);
			// A fresh object keeps the envelope separate from the last purchase object, which is
			// already in the list.
			Object = new JSONObject();
			Object.put("response", allObject);
			
		}  catch (JSONException e) {
			Log.e("Food-DataPacket", "packMaterialGenreInfo",e);
			Object = null;
		}
		return Object;
	}

}
