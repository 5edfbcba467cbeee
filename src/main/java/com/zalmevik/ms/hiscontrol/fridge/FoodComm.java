/*
 * Static helpers that keep one selected fridge's food data (DeviceFood) and one food being edited,
 * and turn FoodInfo records into display values by looking up names in FoodManager and the
 * DeviceFood rooms. setDeviceFood must be called first, or the room lookups, removal and hasData
 * return only their empty defaults. Dates come from foodEnteringDate in seconds. Custom food icons
 * are PNG files kept in a folder on external storage and loaded back by material code.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodFridge;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.GenreInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.MaterialInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.RoomInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.UnitInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FoodComm {
	private static String TAG = FoodComm.class.getSimpleName();
	/**
	 * A single process-wide slot: setEditFood stores one food and getEditFood returns that same
	 * reference until it is replaced.
	 */
	private static FoodInfo mEditFood;
	private static DeviceFood mDeviceFood ;
	public static String KEY_ROOM_ID = "roomId";
	public static String KEY_ROOM_INDEX = "roomIndex";
	public static String STORAGE_PATH_NAME = "HiCloud";
	/**
	 * Milliseconds in one day, 24*60*60*1000 = 86,400,000, used to turn elapsed time into whole
	 * days.
	 */
	public static long VALUE_ONE_DATE = 24*60*60*1000;
	public static int INT_SYSTEM_FOOD_TYPE = 0;
	public static int INT_CUSTOM_FOOD_TYPE = 1;
	
	//cha cha start
	public static String CYDALIA_INTENT_ACTION = "com.cydalia.hisense.food";
	public static String CYDALIA_START_ACTION = "com.cydalia.android.barcodescan";
	public static String CYDALIA_KEY_NAME = "result";
	public static String CYDALIA_KEY_BARCODE = "barcode";
	public static String CYDALIA_KEY_TYPE = "type";
	public static String CYDALIA_ASSERT_PATH = "wcc_apk";
	public static String CYDALIA_APK_NAME = "wcc_6_0_0_hisense_phone_e.apk";
	//cha cha end
	
	public static String CUSTOM_MATERIAL_PRIFIX = "cusFoodIcon";
	
	public static void setEditFood(FoodInfo food){
		mEditFood = food;
	}
	
	public static FoodInfo getEditFood(){
		return mEditFood;
	}
	
	public static void setDeviceFood(DeviceFood device){
		mDeviceFood = device;
	}
	
	public static String getFoodName(FoodInfo info){
		String ret = null ;
		if(info != null && info.materialInfo != null){
			ret = info.materialInfo.foodName;
		}
		return ret ;
	}
	
	public static String getFoodClassify(FoodInfo info){
		String ret = null ;
		if(info != null && info.materialInfo != null){
			// The genre name comes from FoodManager by the material's genre id. The result is null
			// when info, its material or the genre is missing.
			GenreInfo classify = FoodManager.getInstance().getGenreInfo(info.materialInfo.foodGenreId);
			if(classify != null){
				ret = classify.foodGenreName;
			}
		}
		return ret ;
	}
	
	public static long getFoodClassifyId(String classifyName){
		// -1 means no genre matched. The loop does not break, so when several genre names end the
		// given text, the last one in list order wins; e.g. the text "Fresh Fruit" matches a genre
		// named "Fruit".
		long ret = -1;
		if(classifyName != null){
			GenreInfo []list = FoodManager.getInstance().getGenreList();
			if(list != null && list.length > 0){
				for(int i = 0 ; i < list.length ; i++){
					if(classifyName.endsWith(list[i].foodGenreName)){
						ret = list[i].foodGenreId;
					}
				}
			}
		}
		return ret;
	}
	
	public static String getFoodQuanitity(FoodInfo info){
		String ret = null ;
		if(info != null){
			int num = info.foodNum;//10000 is shown as 1
			if(num == 10000){
				num = 1;
			}
			ret = Integer.toString(num);
		}
		return ret ;
	}
	
	public static int getFoodQuanitityNum(FoodInfo info){
		// Defaults to 1 for a null info, unlike getFoodQuanitity, which returns null.
		int ret = 1 ;
		if(info != null){
			int num = info.foodNum;//10000 is shown as 1
			if(num == 10000){
				num = 1;
			}
			ret = num;
		}
		return ret ;
	}
	
	public static String getFoodQuanitityUnit(FoodInfo info){
		String ret = null ;
		if(info != null){
			UnitInfo unit = FoodManager.getInstance().getUnitInfo(info.foodUnitId);
			if(unit != null){
				ret = unit.foodUnitName;
			}
		}
		return ret ;
	}
	
	public static boolean isNewAddFood(FoodInfo info){
		boolean ret = false;
		if(info != null && info.foodNew == 1){
			ret = true;
		}
		return ret;
	}
	
	public static long getRoomId(String roomName){
		// Returns the id of the first room whose name ends with roomName, or -1 when nothing
		// matches or no DeviceFood is set.
		long ret = -1;
		if(mDeviceFood != null){
			ArrayList<RoomInfo> roomArray = mDeviceFood.mRooms;
			if(roomArray != null){
				for(RoomInfo item : roomArray){
					if(item.roomName.endsWith(roomName)){
						ret = item.roomId ;
						break ;
					}
				}
			}
		}
		return ret;
	}
	
	public static String getRoomName(long roomId){
		String ret =  null;
		
		if(mDeviceFood != null){
			// The name is read from the fridge entry for roomId, not from the mRooms list that
			// getRoomId searches.
			FoodFridge fridge = mDeviceFood.getFoodFridge(roomId);
			Log.d(TAG, "---------getRoomName--fridge:" + fridge);
			if(fridge != null && fridge.roomInfo != null){
				ret = fridge.roomInfo.roomName ;
			}
		}
		return ret ;
	}
	
	public static DeviceFood getDeviceFood(){
		return mDeviceFood ;
	}
	
	public static int getRoomCount(){
		int ret = 0;
		if(mDeviceFood != null && mDeviceFood.mFoodFridge != null){
			ret = mDeviceFood.mFoodFridge.size();
		}
		Log.d(TAG, "-----getRoomCount:" + ret);
		return ret;
	}
	
	public static boolean foodFridgeRemove(ArrayList<FoodInfo> data){
		boolean ret = false;
		String deviceId = getDeviceId();
		Log.d(TAG, "-----foodFridgeRemove--deviceId:" + deviceId);
		// Runs only with a known device id and at least one food; otherwise it returns false
		// without making a request.
		if(deviceId != null && data != null && data.size() > 0){
			long []id = new long[data.size()];
			int i = 0 ;
			for(FoodInfo item : data){
				// Ids are the custom food ids in list order, so id[0] is data.get(0).cusFoodId.
				id[i] = item.cusFoodId;
				Log.d(TAG, "-----foodFridgeRemove--item.cusFoodId:" + item.cusFoodId);
				i++;
			}
			int result = FoodHttp.foodFridgeRemove(getDeviceFood(), id);
			Log.d(TAG, "-----foodFridgeRemove--deviceId:" + result);
			// Any result other than -1 from FoodHttp counts as success.
			if(-1 != result){
				ret = true ;
			}
		}
		return ret;
	}
	
	public static String getDeviceId(){
		String ret = null ;
		// The device is found through the database helper on HisControlMainActivity by
		// FridgeMainActivtiy.wifiId, so both must be set up first. It returns null when no record
		// exists.
		DeviceInfo device = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(FridgeMainActivtiy.wifiId);
		if(device != null){
			ret = device.dev_wgDeviceId;
		}
		return ret ;
	}
	
	public static int getFoodStorageDate(FoodInfo info){
		int ret = 0;
		// Called only for its logging; the formatted string is discarded.
		lastUpdatedDate(info);
		if(info != null){
			// foodEnteringDate is in seconds, and multiplying by 1000L does the math in long, e.g.
			// 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
			long foodTime = info.foodEnteringDate*1000L;
			long currTime = System.currentTimeMillis();
			long diff = currTime - foodTime;
			if(diff > 0){
				// Long division floors to whole days before the cast, e.g. 36 hours = 129,600,000
				// ms / 86,400,000 = 1 day. An entering time in the future or equal to now leaves
				// 0.
				double day = diff/VALUE_ONE_DATE;
				ret = (int)(day);
			}
		}
		Log.d(TAG, "----------getFoodStorageDate---info"+ret);
		return ret;
	}
	
	public static String lastUpdatedDate(FoodInfo info){
		String ret = null;
		if(info != null) {
			long time = info.foodEnteringDate*1000L;
			Log.d(TAG, "----------lastUpdatedDate--time" + time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ret = sdf.format(new Date(time));
			Log.d(TAG, "----------lastUpdatedDate---format" + ret);
		 }
		 // The result is unused; this call only logs the current time.
		 getCurrTime();
		 return ret;
	}
	
	public static String getCurrTime(){
		long time = System.currentTimeMillis();
		Log.d(TAG, "----------getCurrTime--time" + time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String ret = sdf.format(new Date(time));
		Log.d(TAG, "----------getCurrTime---format" + ret);
		return ret;
	}
	
	public static boolean isSdCardMounted(){
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		// True when the mounted constant ends with the reported state string.
		if(Environment.MEDIA_MOUNTED.endsWith(state)){
			ret = true;
		}
		
		Log.d(TAG, "---------isSdCardMounted--ret:" + ret);
		return ret;
	}
	
	public static String getDataStoragePath(){
		String ret = null ;
		if(isSdCardMounted()){
			// Stays null when external storage is not mounted. mkdir creates only this last folder
			// level.
			ret = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + STORAGE_PATH_NAME;
			File file = new File(ret);
			if(file != null && !file.exists()){
				file.mkdir();
			}
		}
		Log.d(TAG, "---------getDataStoragePath--ret:" + ret);
		return ret ;
	}
	
	public static boolean saveCustomFoodImg(Bitmap b , String file){
		boolean ret = false;
		Log.d(TAG, "---------saveCustomFoodImg--bitmap:" + b);
		Log.d(TAG, "---------saveCustomFoodImg--file:" + file);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality value 100 has no effect. compress returns false if
			// writing fails, and any exception also leaves false; try-with-resources closes the
			// stream either way.
			ret = b.compress(Bitmap.CompressFormat.PNG, 100, out);
			Log.d(TAG, "---------saveCustomFoodImg--ret:" + ret);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret ;
	}
	
	public static void setCustomFoodImg(ImageView v , MaterialInfo info){
		if(v != null && info != null){
			Log.d(TAG, "--------setCustomFoodImg"+info);
			// A foodCodeExt of -1 marks a material with no drawable resource; any other value is
			// used directly as a resource id. Otherwise a saved custom image is tried, then the
			// generic custom drawable.
			if(-1 != info.foodCodeExt){
				v.setImageResource(info.foodCodeExt);
			}else{
				Bitmap b = getCustomFoodImg(info);
				if(b != null){
					v.setImageBitmap(b);
				}else{
					v.setImageResource(R.drawable.custom);
				}
			}
		}
	}
	
	public static Bitmap getCustomFoodImg(MaterialInfo info){
		Bitmap ret = null ;
		// Only materials whose code starts with the custom prefix have image files, at <storage
		// path>/<foodCode>.dat. decodeFile is skipped when the file is absent, giving null.
		if(info != null && info.foodCode != null && info.foodCode.startsWith(CUSTOM_MATERIAL_PRIFIX)){
			String path = getDataStoragePath() + File.separator + info.foodCode + ".dat";
 			File imgFile = new File(path);
 			if(imgFile.exists()) {
 				ret = BitmapFactory.decodeFile(path);
 			}
		}
		return ret ;
	}
	
	public static boolean hasData(){
		// True only when genres, rooms and materials are all loaded and non-empty.
		return FoodManager.getInstance() != null  && FoodManager.getInstance().mFoodGenre != null
				&& FoodManager.getInstance().mFoodGenre.length > 0
				&& getDeviceFood() != null && getDeviceFood().mRooms != null && getDeviceFood().mRooms.size() > 0
				&& getDeviceFood().mFoodMaterial != null && getDeviceFood().mFoodMaterial.size() > 0;
	}
}
