/*
 * Builds fixed sample JSON payloads for food, fridge-food and purchase lists as strings.
 * HttpGetDataTask builds and logs all eight in the background. When a stored token exists, it then
 * asks the cloud fridge service for the food list of a fixed device id. The reply is logged on the
 * UI thread.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.FridgeService;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsBuildJson {
	/**
	 * The result is the raw string returned by getFoodList, or "" when no token is stored.
	 */
	public static class HttpGetDataTask extends AsyncTask<Camera.Parameters, Process, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}	
		@Override
		protected String doInBackground(Camera.Parameters... params) {
			Log.d(UtilsLog.TESTTAG, "$$$doInBackground$$$");
			// The device id is used only for the getFoodList request; the eight built strings are
			// only logged.
			String deviceId = "lb023201701012345678";
			String foodList = "";
			String foodList2 = "";
			String foodFridgeList = "";
			String foodFridgeList2 = "";
			String foodFridgeList3 = "";
			String purchaseFoodList = "";
			String purchaseFoodList2 = "";
			String purchaseFoodList3 = "";
			// A single try covers all eight builders, so an exception in one leaves that variable
			// and every later one as "" while the earlier ones keep their JSON.
			try{
				foodList = UtilsBuildJson.buildFoodInfoJson();
				foodList2 = UtilsBuildJson.buildFoodInfoJson2();
				foodFridgeList = UtilsBuildJson.buildFridgeFoodInfoJson();
				foodFridgeList2 = UtilsBuildJson.buildFridgeFoodInfoJson2();
				foodFridgeList3 = UtilsBuildJson.buildFridgeFoodInfoJson3();
				purchaseFoodList = UtilsBuildJson.buildPurchaseFoodList();
				purchaseFoodList2 = UtilsBuildJson.buildPurchaseFoodList2();
				purchaseFoodList3 = UtilsBuildJson.buildPurchaseFoodList3();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			Log.d(UtilsLog.TESTTAG, "foodList:"+foodList);
			Log.d(UtilsLog.TESTTAG, "foodList2:"+foodList2);
			Log.d(UtilsLog.TESTTAG, "foodFridgeList:"+foodFridgeList);
			Log.d(UtilsLog.TESTTAG, "foodFridgeList2:"+foodFridgeList2);
			Log.d(UtilsLog.TESTTAG, "foodFridgeList3:"+foodFridgeList3);
			Log.d(UtilsLog.TESTTAG, "purchaseFoodList:"+purchaseFoodList);
			Log.d(UtilsLog.TESTTAG, "purchaseFoodList2:"+purchaseFoodList2);
			Log.d(UtilsLog.TESTTAG, "purchaseFoodList3:"+purchaseFoodList3);
			String result = "";
			/*1.建立HiSDK信封*/
			HiSDKInfo sdk = new HiSDKInfo();
			// The request envelope takes its domain from ConfigCloud.getIp2 and its language from
			// ConfigCloud.LANGUAGE_ID before the token is checked.
			sdk.setDomainName(ConfigCloud.getIp2());
			sdk.setLanguageId(ConfigCloud.LANGUAGE_ID);
			
			// Without a token no request is made, result stays "", and onPostExecute logs "empty".
			if(!TextUtils.isEmpty(UtilsPersistence.getToken())){
				/*2.设置信封中的Token*/   
				sdk.setToken(UtilsPersistence.getToken());
				/*3.为某个接口创建接口服务*/
				FridgeService wgApiService = HiCloudServiceFactory.getFridgeService(sdk);
				/*4.以接口服务的方法返回数据*/
				result = wgApiService.getFoodList(deviceId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// TextUtils.isEmpty is true for both null and "", so a null reply also logs "empty".
			if(TextUtils.isEmpty(result)){
				Log.d(UtilsLog.TESTTAG, "$$$result:$$$"+"empty");
			}else{
				
				Log.d(UtilsLog.TESTTAG, "$$$result:$$$"+result);
			}
		}
	}
	/**
	 * Returns a one-element array whose foodId is the string "96" while foodGenreId is the number
	 * 1.
	 */
	public static String buildFoodInfoJson2() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("foodId", "96");
		jsonObject.put("foodName", "test1update");
		jsonObject.put("foodCode", "test.png");
		jsonObject.put("foodPic", "");
		jsonObject.put("foodGenreId", 1);
		arraySameTemp.put(jsonObject);
		return arraySameTemp.toString();
	}
	/**
	 * Two entries with no foodId, with foodGenreId 1 and 2 and codes foodCode1.png and
	 * foodCode2.png.
	 */
	public static String buildFoodInfoJson() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("foodName", "testa");
		jsonObject.put("foodCode", "foodCode1.png");
		jsonObject.put("foodPic", "");
		jsonObject.put("foodGenreId", 1);
		arraySameTemp.put(jsonObject);
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("foodName", "testb");
		jsonObject2.put("foodCode", "foodCode2.png");
		jsonObject2.put("foodPic", "");
		jsonObject2.put("foodGenreId", 2);
		arraySameTemp.put(jsonObject2);
		return arraySameTemp.toString();
	}
	/**
	 * Returns an object rather than an array, wrapping the id in a list: {"purchaseFoodId":[7]}.
	 */
	public static String buildPurchaseFoodList3() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		arraySameTemp.put(7);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("purchaseFoodId", arraySameTemp);
		return jsonObject.toString();
	}
	/**
	 * Same shape as buildPurchaseFoodList plus a numeric purchaseFoodId of 6 naming the entry.
	 */
	public static String buildPurchaseFoodList2() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("purchaseFoodId", 6);
		jsonObject.put("foodId", 17);
		jsonObject.put("foodRemark", "testappleupdate");
		arraySameTemp.put(jsonObject);
		return arraySameTemp.toString();
	}
	/**
	 * One entry with foodId 15 and a remark, carrying no purchaseFoodId.
	 */
	public static String buildPurchaseFoodList()throws Exception{
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("foodId", 15);
		jsonObject.put("foodRemark", "TEST_AA");
		arraySameTemp.put(jsonObject);
		return arraySameTemp.toString();
	}
	/**
	 * Returns an object with the id wrapped in a list: {"cusFoodId":[16]}.
	 */
	public static String buildFridgeFoodInfoJson3() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		arraySameTemp.put(16);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cusFoodId", arraySameTemp);
		return jsonObject.toString();
	}
	/**
	 * A single entry like the first one from buildFridgeFoodInfoJson, but with foodNum 5 and an
	 * added cusFoodId of 17.
	 */
	public static String buildFridgeFoodInfoJson2() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("foodId", 1);
		jsonObject.put("foodNum", 5);
		jsonObject.put("foodUnitId", 2);
		jsonObject.put("roomId", 7);
		jsonObject.put("cusFoodId", 17);
		arraySameTemp.put(jsonObject);
		return arraySameTemp.toString();
	}
	/**
	 * Two entries, both in roomId 7: foodId 1 with count 1 and unit 2, and foodId 2 with count 2
	 * and unit 1.
	 */
	public static String buildFridgeFoodInfoJson() throws Exception {
		JSONArray arraySameTemp = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("foodId", 1);
		jsonObject.put("foodNum", 1);
		jsonObject.put("foodUnitId", 2);
		jsonObject.put("roomId", 7);
		arraySameTemp.put(jsonObject);
		
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("foodId", 2);
		jsonObject2.put("foodNum", 2);
		jsonObject2.put("foodUnitId", 1);
		jsonObject2.put("roomId", 7);
		arraySameTemp.put(jsonObject2);
		
		return arraySameTemp.toString();
	}
}
