/*
 * Connects the fridge cloud service to the in-memory food model and its local cache. Each network
 * getter fetches JSON, parses it with DataParse, stores the result in FoodManager or the
 * DeviceFood, and then writes the raw string to LocalData. Each matching *Local method rebuilds
 * the same state from that cache without a network call. Mutations pack a request with DataPacket,
 * send it, and refetch the affected list when the result code is 0. setService must succeed before
 * any network method runs, and setCtrlContent supplies the context that those refetches use for
 * caching.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.FridgeService;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;

public class FoodHttp {
	
	private static final String TAG = "Food-FoodHttp";
	/**
	 * Set only by setCtrlContent; every mutation passes it to its refresh call, which hands it to
	 * LocalData.
	 */
	private static Context mContext = null;
	
	/**
	 * Stays null until setService succeeds, and every network method dereferences it.
	 */
	private static FridgeService mFridgeService = null;
	
	/**
	 * Returns 0 and replaces the service only when a saved token is non-empty; otherwise returns
	 * -1 and keeps the previous service, which is null if none was ever set.
	 */
	public static int setService() {
		HiSDKInfo info = new HiSDKInfo();
		info.setDomainName(ConfigCloud.getIp2());
		info.setLanguageId(ConfigCloud.LANGUAGE_ID);
		
		if (!TextUtils.isEmpty(UtilsPersistence.getToken())) {
        	info.setToken(UtilsPersistence.getToken());
        	mFridgeService = HiCloudServiceFactory.getFridgeService(info);
        	return 0;
        }
		Log.e(TAG, "sdk err");
		return -1;
	}
	
	public static void setCtrlContent(Context context) {
		mContext = context;
	}
	private static Context getCtrlContent() {
		return mContext;
	}
	
	/**
	 * Blocks the caller. It reads the cached mode JSON first and fetches from the network only on
	 * a miss, on a worker thread. The fetched string is cached only when its result code is 0.
	 */
	public static String getFridgeModeSync(final Context context, final String deviceId) {
		String ret = null;
		// An unknown deviceId gives null here, so both the cache and the network are skipped and
		// the built-in fallback is returned.
		final DeviceFood deviceFood = FoodManager.getInstance().getDeviceFood(deviceId);
		final FoodHttpRunResult result = new FoodHttpRunResult();
		if (deviceFood != null) {
			ret = getFridgeModeLocal(context, deviceFood);
			if (ret == null) {
				// The fetch runs on its own thread while this thread polls in Wait(), so the
				// caller is blocked for the whole fetch plus up to 100 ms.
				new Thread() {
	    			@Override
	    			public void run() {
	    				String jsonStr = null;
	    				try {
	    					String reply = mFridgeService.getFridgeMode(deviceFood.deviceId);
	    					Log.d(TAG, "FridgeMode:" + reply);
	    					// Only a reply with result code 0 is cached and returned; any other
	    					// reply leaves jsonStr null, so the fallback is used and the next call
	    					// tries the network again.
	    					if (DataParse.ResultParse(reply) == 0) {
	    						LocalData.putFridgeMode(context, deviceId, reply);
	    						jsonStr = reply;
	    					}
	    				} catch (Exception e) {
	    					// No service yet (no token when FoodManager started) or a failed call.
	    					Log.e(TAG, "getFridgeMode", e);
	    				}
	    				// Placed after the try block so that Wait() ends on success, on a rejected
	    				// reply and on an exception.
	    				result.setResult(jsonStr);
	    			}
				}.start();
				// Returns once the worker is over, with null when it failed.
				result.Wait();
				ret = result.getResult();
			}
		}
		// Reached on an unknown device, a failed fetch or a rejected reply, so this method never
		// returns null.
		if (ret == null) {
			// Built-in mode list with five modes, each giving target temperatures for room ids 6
			// and/or 7; the last two modes set only one room each.
			ret = "{\"response\":{\"resultCode\":0,\"lastUpdatedDate\":1444845565,\"modeList\":[{\"modeId\":1,\"modeCode\":\"smart\",\"modeName\":\"智能模式\",\"paramList\":[{\"roomId\":6,\"temp\":\"5\"},{\"roomId\":7,\"temp\":\"-18\"}]},{\"modeId\":2,\"modeCode\":\"eco\",\"modeName\":\"节能模式\",\"paramList\":[{\"roomId\":6,\"temp\":\"6\"},{\"roomId\":7,\"temp\":\"-17\"}]},{\"modeId\":3,\"modeCode\":\"holiday\",\"modeName\":\"假日模式\",\"paramList\":[{\"roomId\":6,\"temp\":\"15\"},{\"roomId\":7,\"temp\":\"-18\"}]},{\"modeId\":4,\"modeCode\":\"super_freeze\",\"modeName\":\"速冻模式\",\"paramList\":[{\"roomId\":7,\"temp\":\"-25\"}]},{\"modeId\":5,\"modeCode\":\"super_cool\",\"modeName\":\"速冷模式\",\"paramList\":[{\"roomId\":6,\"temp\":\"2\"}]}]}}";
		}
		return ret;
	}
	/**
	 * Returns the cached mode string as stored, without parsing it; the result is null for a null
	 * device and otherwise whatever LocalData returns.
	 */
	public static String getFridgeModeLocal(Context context, DeviceFood deviceFood) {
		String ret = null;
		Log.d(TAG, "getFridgeModeLocal");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
		} else {
			ret = LocalData.getFridgeMode(context, deviceFood.deviceId);
		}
		return ret;
	}
	/**
	 * Returns the raw reply only when it parses; the parser returns lastUpdatedDate or -1. On -1
	 * the method returns null and leaves both deviceFood and the cache untouched.
	 */
	public static String getFridgeRooms(Context context, DeviceFood deviceFood) {
		String ret = null;
		Log.d(TAG, "getFridgeRooms");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
		} else {
			ret = mFridgeService.getFridgeRoom(deviceFood.deviceId);
			Log.d(TAG, "FridgeRoom:" + ret);
			ArrayList<RoomInfo> list = new ArrayList<RoomInfo>();
			int lastUpdatedDate = DataParse.FoodFridgeRoomParse(ret, list);
			if (lastUpdatedDate == -1) {
				Log.e(TAG, "parse err");
				ret = null;
			} else {
				deviceFood.setRooms(lastUpdatedDate, list);
				LocalData.putFridgeRooms(context, deviceFood.deviceId, ret);
			}
		}
		return ret;
	}
	public static String getFridgeRoomsSync(final Context context, final String deviceId) {
		String ret = null;
		final DeviceFood deviceFood = FoodManager.getInstance().getDeviceFood(deviceId);
		final FoodHttpRunResult result = new FoodHttpRunResult();
		// Goes to the network only when the device is known, its rooms were never loaded (-1), and
		// the cache also fails to parse. The && order means the cache is read only for unloaded
		// rooms, and a good cache fills deviceFood as a side effect.
		if ((deviceFood != null) && (deviceFood.roomsLastUpdatedDate == -1) && (getFridgeRoomsLocal(context, deviceFood) == null)) {
			new Thread() {
    			@Override
    			public void run() {
    				String jsonStr = null;
    				try {
    					// getFridgeRooms stores the rooms in deviceFood itself, so the output
    					// below does not rely on this return value.
    					jsonStr = getFridgeRooms(context, deviceFood);
    				} catch (Exception e) {
    					// A failed call must still release Wait() below.
    					Log.e(TAG, "getFridgeRooms", e);
    				}
    				result.setResult(jsonStr);
    			}
			}.start();
			result.Wait();
			result.getResult();
		}
		// The result is rebuilt from the in-memory rooms by DataPacket.packRooms, so it takes the
		// same form whether the rooms came from memory, the cache or the network.
		if ((deviceFood != null) && (deviceFood.roomsLastUpdatedDate != -1)) {
			ret = DataPacket.packRooms(deviceFood.roomsLastUpdatedDate, deviceFood.mRooms);
		}
		if (ret == null) {
			// Fallback with room ids 6, 8 and 7 and their temperature ranges; for example, room 6
			// spans minTemp 2 to maxTemp 9.
			ret = "{\"response\":{\"resultCode\":0,\"roomList\":[{\"maxTemp\":9,\"roomCode\":\"refrigerator\",\"roomId\":6,\"minTemp\":2,\"roomName\":\"\u51b7\u85cf\u5ba4\"},{\"maxTemp\":6,\"roomCode\":\"variable\",\"roomId\":8,\"minTemp\":-7,\"roomName\":\"\u53d8\u6e29\u5ba4\"},{\"maxTemp\":-15,\"roomCode\":\"freezer\",\"roomId\":7,\"minTemp\":-25,\"roomName\":\"\u51b7\u51bb\u5ba4\"}],\"lastUpdatedDate\":1444924328}}";
		}
		return ret;
	}
	/**
	 * Parses the cached string just as getFridgeRooms parses a reply, and fills deviceFood on
	 * success, but writes nothing back to the cache.
	 */
	public static String getFridgeRoomsLocal(Context context, DeviceFood deviceFood) {
		String ret = null;
		Log.d(TAG, "getFridgeRoomsLocal");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
		} else {
			ret = LocalData.getFridgeRooms(context, deviceFood.deviceId);
			ArrayList<RoomInfo> list = new ArrayList<RoomInfo>();
			int lastUpdatedDate = DataParse.FoodFridgeRoomParse(ret, list);
			if (lastUpdatedDate == -1) {
				Log.e(TAG, "parse err");
				ret = null;
			} else {
				deviceFood.setRooms(lastUpdatedDate, list);
			}
		}
		return ret;
	}
	
	/**
	 * The unit list is global rather than per device. It is cached only after it parses, so a bad
	 * reply never overwrites a good cached copy. Returns 0 or -1.
	 */
	public static int getFoodUnitList(Context context) {
		Log.d(TAG, "getFoodUnitList");
		String jsonStr = mFridgeService.getFoodUnitList();
		Log.d(TAG, "FoodUnit:" + jsonStr);
		UnitInfo[] unitInfo = DataParse.FoodUnitParse(jsonStr);
		if (unitInfo == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		FoodManager.getInstance().setFoodUnit(unitInfo);
		LocalData.putFoodUnitList(context, jsonStr);
		return 0;
	}
	/**
	 * Loads the unit list from the cache into FoodManager; returns -1 when the cached string does
	 * not parse.
	 */
	public static int getFoodUnitListLocal(Context context) {
		Log.d(TAG, "getFoodUnitListLocal");
		String jsonStr = LocalData.getFoodUnitList(context);
		UnitInfo[] unitInfo = DataParse.FoodUnitParse(jsonStr);
		if (unitInfo == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		FoodManager.getInstance().setFoodUnit(unitInfo);
		return 0;
	}
	/**
	 * Follows the same pattern as getFoodUnitList: fetch, parse, store in FoodManager, then cache,
	 * with -1 on a parse failure.
	 */
	public static int getFoodGenreList(Context context) {
		Log.d(TAG, "getFoodGenreList");
		String jsonStr = mFridgeService.getFoodGenreList();
		Log.d(TAG, "FoodGenre:" + jsonStr);
		GenreInfo[] genreInfo = DataParse.FoodGenreParse(jsonStr);
		if (genreInfo == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		FoodManager.getInstance().setFoodGenre(genreInfo);
		LocalData.putFoodGenreList(context, jsonStr);
		return 0;
	}
	/**
	 * Loads the genre list from the cache only; the cache is left as it is.
	 */
	public static int getFoodGenreListLocal(Context context) {
		Log.d(TAG, "getFoodGenreListLocal");
		String jsonStr = LocalData.getFoodGenreList(context);
		GenreInfo[] genreInfo = DataParse.FoodGenreParse(jsonStr);
		if (genreInfo == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		FoodManager.getInstance().setFoodGenre(genreInfo);
		return 0;
	}
	/**
	 * Per-device material list: deviceFood is updated before the raw reply is cached, and neither
	 * happens when parsing returns -1.
	 */
	public static int getFoodMaterialList(Context context, DeviceFood deviceFood) {
		Log.d(TAG, "getFoodMaterialList");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = mFridgeService.getFoodList(deviceFood.deviceId);
		Log.d(TAG, "FoodMaterial:" + jsonStr);
		ArrayList<FoodMaterial> list = new ArrayList<FoodMaterial>();
		int lastUpdatedDate = DataParse.FoodMaterialParse(jsonStr, list);
		if (lastUpdatedDate == -1) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodMaterial(lastUpdatedDate, list);
		LocalData.putFoodMaterialList(context, deviceFood.deviceId, jsonStr);
		return 0;
	}
	/**
	 * Restores the material list and its lastUpdatedDate from the per-device cache entry.
	 */
	public static int getFoodMaterialListLocal(Context context, DeviceFood deviceFood) {
		Log.d(TAG, "getFoodMaterialListLocal");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = LocalData.getFoodMaterialList(context, deviceFood.deviceId);
		ArrayList<FoodMaterial> list = new ArrayList<FoodMaterial>();
		int lastUpdatedDate = DataParse.FoodMaterialParse(jsonStr, list);
		if (lastUpdatedDate == -1) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodMaterial(lastUpdatedDate, list);
		return 0;
	}
	/**
	 * The fridge contents follow the material-list pattern and are keyed by deviceFood.deviceId
	 * both on the service and in the cache.
	 */
	public static int getFridgeFoodList(Context context, DeviceFood deviceFood) {
		Log.d(TAG, "getFridgeFoodList");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = mFridgeService.getFridgeFoodList(deviceFood.deviceId);
		Log.d(TAG, "FridgeFood:" + jsonStr);
		ArrayList<FoodFridge> list = new ArrayList<FoodFridge>();
		int lastUpdatedDate = DataParse.FoodFridgeParse(jsonStr, list);
		if (lastUpdatedDate == -1) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodFridge(lastUpdatedDate, list);
		LocalData.putFridgeFoodList(context, deviceFood.deviceId, jsonStr);
		return 0;
	}
	/**
	 * Restores the fridge contents from the per-device cache without a network call.
	 */
	public static int getFridgeFoodListLocal(Context context, DeviceFood deviceFood) {
		Log.d(TAG, "getFridgeFoodListLocal");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = LocalData.getFridgeFoodList(context, deviceFood.deviceId);
		ArrayList<FoodFridge> list = new ArrayList<FoodFridge>();
		int lastUpdatedDate = DataParse.FoodFridgeParse(jsonStr, list);
		if (lastUpdatedDate == -1) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodFridge(lastUpdatedDate, list);
		return 0;
	}
	/**
	 * The startTime and endTime window is passed through to the service unchanged; the refreshes
	 * after each purchase mutation pass 0 for both.
	 */
	public static int getFoodBuyList(Context context, DeviceFood deviceFood, int startTime, int endTime) {
		Log.d(TAG, "getFoodBuyList");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = mFridgeService.getPurchaseList(deviceFood.deviceId, startTime, endTime);
		Log.d(TAG, "Fridgebuy:" + jsonStr);
		// The parser also receives the deviceId, so the FoodBuy it builds is tied to this device.
		FoodBuy foodBuy = DataParse.FoodBuyParse(deviceFood.deviceId, jsonStr);
		if (foodBuy == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodBuy(foodBuy);
		LocalData.putFoodBuyList(context, deviceFood.deviceId, jsonStr);
		return 0;
	}
	/**
	 * The cache keeps only the last fetched reply, so the window used by that fetch decides what
	 * is restored here.
	 */
	public static int getFoodBuyListLocal(Context context, DeviceFood deviceFood) {
		Log.d(TAG, "getFoodBuyListLocal");
		if (deviceFood == null) {
			Log.e(TAG, "dev null");
			return -1;
		}
		String jsonStr = LocalData.getFoodBuyList(context, deviceFood.deviceId);
		FoodBuy foodBuy = DataParse.FoodBuyParse(deviceFood.deviceId, jsonStr);
		if (foodBuy == null) {
			Log.e(TAG, "parse err");
			return -1;
		}
		deviceFood.setFoodBuy(foodBuy);
		return 0;
	}
	
	/**
	 * deviceFood is dereferenced at once, so unlike the getters this method needs it non-null. The
	 * returned code reflects only the add, because the refresh's own return value is ignored.
	 */
	public static int foodMaterialAdd(DeviceFood deviceFood, FoodMaterialAddInfo addInfo) {
		Log.d(TAG, "foodMaterialAdd:" + deviceFood.deviceId);
		String retData = DataPacket.foodMaterialAdd(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.addFood(deviceFood.deviceId, retData);
		Log.d(TAG, "addFood :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodMaterialList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	/**
	 * Wraps the single edited material in a FoodMaterialAddInfo so that DataPacket can pack it in
	 * the same shape as an add.
	 */
	public static int foodMaterialEdit(DeviceFood deviceFood, long foodId, String foodName, String foodCode, long foodGenreId) {
		Log.d(TAG, "foodMaterialEdit:" + deviceFood.deviceId);
		FoodMaterialAddInfo addInfo = new FoodMaterialAddInfo();
		addInfo.edit(foodId, foodName, foodCode, foodGenreId);
		String retData = DataPacket.foodMaterialEdit(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.updateFood(deviceFood.deviceId, retData);
		Log.d(TAG, "MaterialEdit :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodMaterialList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	/**
	 * The ids array is packed by DataPacket into the removal request; on code 0 the material list
	 * is refetched, as after an add.
	 */
	public static int foodMaterialRemove(DeviceFood deviceFood, long[] ids) {
		Log.d(TAG, "foodMaterialRemove:" + deviceFood.deviceId);
		String retData = DataPacket.foodMaterialRemove(deviceFood.deviceId, ids);
		String retJson = mFridgeService.delFood(deviceFood.deviceId, retData);
		Log.d(TAG, "MaterialRemove :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodMaterialList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	
	/**
	 * On code 0 the whole fridge list is refetched rather than patched locally, so deviceFood and
	 * the cache match the server.
	 */
	public static int foodFridgeAdd(DeviceFood deviceFood, FoodFridgeAddInfo addInfo) {
		Log.d(TAG, "foodFridgeAdd:" + deviceFood.deviceId);
		String retData = DataPacket.foodFridgeAdd(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.addFridgeFood(deviceFood.deviceId, retData);
		Log.d(TAG, "FridgeAdd :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFridgeFoodList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	/**
	 * Builds a one-entry FoodFridgeAddInfo through edit(), so the packed entry carries cusFoodId
	 * as well as the new food, amount, unit and room.
	 */
	public static int foodFridgeEdit(DeviceFood deviceFood, long cusFoodId, long foodId, int foodNum, long foodUnitId, long roomId) {
		Log.d(TAG, "foodFridgeEdit:" + deviceFood.deviceId);
		FoodFridgeAddInfo addInfo = new FoodFridgeAddInfo();
		addInfo.edit(cusFoodId, foodId, foodNum, foodUnitId, roomId);
		String retData = DataPacket.foodFridgeEdit(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.updateFridgeFood(deviceFood.deviceId, retData);
		Log.d(TAG, "FridgeEdit :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFridgeFoodList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	/**
	 * Removes the fridge entries listed in ids, then refetches the fridge list when the result
	 * code is 0.
	 */
	public static int foodFridgeRemove(DeviceFood deviceFood, long[] ids) {
		Log.d(TAG, "foodFridgeRemove:" + deviceFood.deviceId);
		String retData = DataPacket.foodFridgeRemove(deviceFood.deviceId, ids);
		String retJson = mFridgeService.delFridgeFood(deviceFood.deviceId, retData);
		Log.d(TAG, "FridgeRemove :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFridgeFoodList(getCtrlContent(), deviceFood);
		}
		return ret;
	}
	/**
	 * After a successful add, the purchase list is refetched with a 0, 0 window.
	 */
	public static int foodBuyAdd(DeviceFood deviceFood, FoodBuyAddInfo addInfo) {
		Log.d(TAG, "foodBuyAdd:" + deviceFood.deviceId);
		String retData = DataPacket.foodBuyAdd(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.addPurchaseFoods(deviceFood.deviceId, retData);
		Log.d(TAG, "BuyAdd :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodBuyList(getCtrlContent(), deviceFood, 0, 0);
		}
		return ret;
	}
	/**
	 * Packs a single purchase entry built by FoodBuyAddInfo.edit, then refreshes the purchase list
	 * with a 0, 0 window when the result code is 0.
	 */
	public static int foodBuyEdit(DeviceFood deviceFood, long purchaseFoodId, long goodId, String goodRemark) {
		Log.d(TAG, "foodBuyEdit:" + deviceFood.deviceId);
		FoodBuyAddInfo addInfo = new FoodBuyAddInfo();
		addInfo.edit(purchaseFoodId, goodId, goodRemark);
		String retData = DataPacket.foodBuyEdit(deviceFood.deviceId, addInfo);
		String retJson = mFridgeService.updatePurchaseFood(deviceFood.deviceId, retData);
		Log.d(TAG, "BuyEdit :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodBuyList(getCtrlContent(), deviceFood, 0, 0);
		}
		return ret;
	}
	/**
	 * Follows the removal pattern for purchases: pack the ids, send them, and refetch with a 0, 0
	 * window on code 0.
	 */
	public static int foodBuyRemove(DeviceFood deviceFood, long[] ids) {
		Log.d(TAG, "foodBuyRemove:" + deviceFood.deviceId);
		String retData = DataPacket.foodBuyRemove(deviceFood.deviceId, ids);
		String retJson = mFridgeService.delPurchaseFoods(deviceFood.deviceId, retData);
		Log.d(TAG, "BuyRemove :" + retData + "\n" + retJson);
		int ret = DataParse.ResultParse(retJson);
		if (ret == 0) {
			getFoodBuyList(getCtrlContent(), deviceFood, 0, 0);
		}
		return ret;
	}
	
	/**
	 * Only writes one error-level log line.
	 */
	public static void debug(Context context, int param) {
		Log.e(TAG, "AAA-debug start");
		
	}
	
}
