/*
 * Edits one food item stored in a fridge: the screen is filled from the food FoodComm holds as the
 * one being edited, plus a room id from the launching intent. The user can change quantity, unit
 * and room, and for custom foods also the name, category and picture. Save runs on a worker thread
 * that calls FoodHttp: for custom foods the material edit comes first, then the fridge edit. It
 * posts a success or failure message to MainUIHandler, which closes the progress dialog, shows a
 * toast and finishes the activity. The dialog callbacks update both the shown text and the fields
 * that save reads later.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceInfoModify;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.GenreInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.MaterialInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.RoomInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsFile;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditFoodActivity extends Activity implements View.OnClickListener {

	private String TAG = EditFoodActivity.class.getSimpleName();
	
	/**
	 * Message codes that save posts to MainUIHandler.
	 */
	private final int EVT_SAVE_SUCC = 100;				// 保存操作成功
	private final int EVT_SAVE_FAIL = 101;            	// 保存操作失败
	
	private Context  mContext;  
	private MainUIHandler mHandler;
	
	private ImageView mBackView;					// 返回
	private ImageView mIconView;					// 食材图标
	private TextView mNameTv;						// 名称
	private TextView mClassifyTv;					// 分类
	private TextView mWeightTv;						// 数量
	private TextView mQuanitityUnitTv;				// 数量单位
	private TextView mRommTv;						// 使用的冰箱			
	
	private RelativeLayout mNameLayout;				// 食材名称
	private LinearLayout mClassifyLayout;			// 食材分类
	private LinearLayout mWeightLayout;				// 食材数量
	private LinearLayout mRommLayout;				// 保存间室
	
	private TextView mNameTagTv;
	private TextView mClassifyTagTv;

	
	private Button mSaveBtn;						// 保存按钮
	
	/**
	 * Dialog id used with showDialog, onCreateDialog and removeDialog. It has the same value as
	 * EVT_SAVE_SUCC, but the two are used on separate channels.
	 */
	private final int ID_SAVE_PROGRESS_DIALOG = 100;

	private String mFoodName;						// 名称
	private long mClassifyId;						// 分类 
	/**
	 * Stays -1 when the intent has no KEY_ROOM_ID, and save then sends -1 as the room.
	 */
	private long mRoomId;							// 房间Id
	
	private long mUnitId;							// 单位Id
	private String mUnitName; 						// 单位
	private int mNum;								// 数量

	/**
	 * True only when initData finds foodType equal to INT_CUSTOM_FOOD_TYPE. It gates the name and
	 * category dialogs and the material edit in save.
	 */
	private boolean mCustomFood = false;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE = 1000;		// 图库选择  
    private final int RESULT_TAKE_PHOTO = 1001;		// 拍照

    /**
     * Subfolder under the app's files directory where savePic writes PNG copies.
     */
    private final String ShiCaiImageDir = "ShiCaiImageDir";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodinfo_edit);
		
		mContext = this;
		
		init();		
	}
	
	/**
	 * Looks up the views and registers this activity as the click listener for the back, icon, row
	 * and save views. It must run before initData, which writes into these views.
	 */
	private void init() {
		mHandler = new MainUIHandler(); 

		mBackView = (ImageView) findViewById(R.id.img_back);
		mIconView = (ImageView) findViewById(R.id.food_icon);
		mNameLayout = (RelativeLayout) findViewById(R.id.food_edit_foodname);
		mClassifyLayout = (LinearLayout) findViewById(R.id.food_edit_classification);
		mWeightLayout = (LinearLayout) findViewById(R.id.food_edit_quantity);
		mRommLayout = (LinearLayout) findViewById(R.id.food_edit_fridge_freeze_variable);
		mSaveBtn = (Button) findViewById(R.id.edit_sub_btn);
		
		mBackView.setOnClickListener(this);
		mIconView.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mClassifyLayout.setOnClickListener(this);
		mWeightLayout.setOnClickListener(this);
		mRommLayout.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		
		mNameTv = (TextView) findViewById(R.id.edit_foodname);
		mClassifyTv = (TextView) findViewById(R.id.edit_classification);
		mWeightTv = (TextView) findViewById(R.id.edit_quantity);
		mQuanitityUnitTv = (TextView) findViewById(R.id.edit_quantity_unit);
		mRommTv = (TextView) findViewById(R.id.edit_fridge);
		
		mNameTagTv = (TextView) findViewById(R.id.food_name);
		mClassifyTagTv = (TextView) findViewById(R.id.classifcation);
		
		initData();
	}
	
	/**
	 * When FoodComm.getEditFood returns null, nothing is shown and every field keeps its Java
	 * default (0, null, false), including mRoomId.
	 */
	private void initData() {
		FoodInfo food = FoodComm.getEditFood();

		if(null != food) {
			mFoodName = FoodComm.getFoodName(food);
			mNameTv.setText(mFoodName);
			
			mClassifyTv.setText(FoodComm.getFoodClassify(food));
			mWeightTv.setText(FoodComm.getFoodQuanitity(food));
			mUnitName = FoodComm.getFoodQuanitityUnit(food);
			mQuanitityUnitTv.setText(mUnitName);
			
			if(null != food.materialInfo) {
				FoodComm.setCustomFoodImg(mIconView, food.materialInfo);
				// grayProcess returns at once unless the food is a system food.
				grayProcess(food.materialInfo);
				
				mClassifyId = food.materialInfo.foodGenreId;
				// Any foodType other than the custom type, not only the system type, gets the
				// grayed name and category rows.
				if(food.materialInfo.foodType == FoodComm.INT_CUSTOM_FOOD_TYPE) {
					mCustomFood = true;
				}
				else {
					SysFoodGrayProcess();
				}
			}
			
			Intent intent= getIntent();
			mRoomId = intent.getLongExtra(FoodComm.KEY_ROOM_ID,-1);
			// With no room id in the intent, the room text is left as the layout sets it.
			if(-1 != mRoomId) {
				mRommTv.setText(FoodComm.getRoomName(mRoomId));
			}
			Log.d(TAG, "-----initData---mRoomId:" + mRoomId);
			
			mUnitId = food.foodUnitId;
		    mNum = FoodComm.getFoodQuanitityNum(food);
		}
	}
	
	/**
	 * Builds the spinner for ID_SAVE_PROGRESS_DIALOG. It is cancellable, so back can hide it while
	 * the worker thread keeps running, and the worker's result still finishes the activity. Any
	 * other id goes to the default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		if(ID_SAVE_PROGRESS_DIALOG == id) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.str_save_hint));
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog = progressDialog;
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * 灰色处理（只读不可写）
	 */
	public void grayProcess(MaterialInfo material) {
		if(null == material) return;
		if(material.foodType != FoodComm.INT_SYSTEM_FOOD_TYPE) return;
		
		mNameLayout.setEnabled(false);
		mIconView.setEnabled(false);
		mClassifyLayout.setEnabled(false);
		mNameTagTv.setTextColor(this.getResources().getColor(R.color.color_gray_font_light));
		mClassifyTagTv.setTextColor(this.getResources().getColor(R.color.color_gray_font_light));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops a pending save result so it does not reach the destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Runs on the worker thread started by foodSaveProcess. Any exception, such as a quantity text
	 * that is not an integer, is caught and reported as a failure. For example, the text "3"
	 * becomes number 3.
	 */
	private void save() {
		boolean ret = false; // Ture--成功     False--失败
		FoodInfo editFood = FoodComm.getEditFood();
		
		try {
			long glossaryId = editFood.cusFoodId;
			long materialId = editFood.foodId;
			int number = Integer.parseInt(((String)mWeightTv.getText()));
			long unit = mUnitId;
			long roomId = mRoomId;
			DeviceFood deviceFood = FoodComm.getDeviceFood();
			
			Log.d(TAG, "-----save--cusFoodId:" + glossaryId);
			Log.d(TAG, "-----save--foodId:" + materialId);
			Log.d(TAG, "-----save--foodNum:" + number);
			Log.d(TAG, "-----save--foodUnitId:" + unit);
			Log.d(TAG, "-----save--roomId:" + roomId);
			Log.d(TAG, "-----save--deviceId:" + deviceFood.deviceId);
			
			mFoodName = mNameTv.getText().toString();
			// The category id is looked up again from the shown category name rather than taken
			// from the value stored by showClassifyDialog.
			mClassifyId = FoodComm.getFoodClassifyId(mClassifyTv.getText().toString());
			
			Log.d(TAG, "-----save--mFoodName:" + mFoodName);
			Log.d(TAG, "-----save--mClassifyId:" + mClassifyId);
			Log.d(TAG, "-----save--foodCode:" + (null != editFood.materialInfo ? editFood.materialInfo.foodCode : null));
			
			int result = -1;
			// Starts at 0 so that a non-custom food, which skips the material edit, is judged only
			// by the fridge edit.
			int materialResult = 0;
			// For a custom food the material edit goes first. Success requires that neither
			// foodMaterialEdit nor foodFridgeEdit returns -1.
			if(mCustomFood) {
				materialResult= FoodHttp.foodMaterialEdit(deviceFood, 
						materialId, mFoodName, editFood.materialInfo.foodCode, mClassifyId);
				Log.d(TAG, "-----foodMaterialEdit---result:" + materialResult);
			}
			
			result= FoodHttp.foodFridgeEdit(deviceFood, 
					glossaryId, materialId, number, unit, roomId);
			Log.d(TAG, "-----foodFridgeEdit---result:" + result);
			
			if(-1 != result && -1 != materialResult) 
				ret = true;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A message is sent on every path, so the spinner is removed and the screen closes
		// whatever the outcome.
		Message msg = new Message();
		if(ret) 
			msg.what = EVT_SAVE_SUCC;		// Ture--成功     False--失败
		else
			msg.what = EVT_SAVE_FAIL;
		mHandler.sendMessage(msg);
	}
	
	private void showHint(String hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the spinner (100 equals ID_SAVE_PROGRESS_DIALOG), then runs save on a new thread so
	 * the network calls stay off the main thread. The result comes back through mHandler.
	 */
	private void foodSaveProcess() {
		showDialog(100);  
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				save();
			}
		};
		new Thread(runnable).start();
	}
	/**
	 * 系统食材灰色处理（只读不可写）
	 */
	private void SysFoodGrayProcess() {
		mNameLayout.setEnabled(false);
		mNameLayout.setBackgroundResource(R.color.color_gray_f3f3f3);
		mClassifyLayout.setBackgroundResource(R.color.color_gray_f3f3f3);
		
		mNameTv.setTextColor(this.getResources().getColor(R.color.color_gray_font_light));
		mClassifyTv.setTextColor(this.getResources().getColor(R.color.color_gray_font_light));
	}
	
    /**
     * Created in init on the main thread, so handleMessage runs there, where removing dialogs and
     * showing toasts is allowed. Both outcomes remove the spinner, show a toast and finish the
     * activity; other codes are ignored.
     */
    private class MainUIHandler extends Handler {                  //ui处理者
        @Override
        public void handleMessage(Message msg) {
        	
        	switch(msg.what) {

        	case EVT_SAVE_FAIL:
        	{
        		removeDialog(ID_SAVE_PROGRESS_DIALOG);
        		showHint(getString(R.string.str_operate_fail));
        		finish();
        	}
            	break;
        	case EVT_SAVE_SUCC:
        	{
	        	removeDialog(ID_SAVE_PROGRESS_DIALOG);
	    		showHint(getString(R.string.str_operate_succ));
	    		finish();
        	}
        	    break;
        	}
        }
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;

		// The icon is disabled for system foods (grayProcess), so only custom ones get here.
		case R.id.food_icon:
			PickImg();
			break;
			
		case R.id.food_edit_foodname:
			if(mCustomFood) {
				showFoodNameDialog();
			}
			break;
			
		case R.id.food_edit_classification:
			if(mCustomFood) {
				showClassifyDialog();
			}
			break;
			
		case R.id.edit_sub_btn:
			foodSaveProcess();
			break;
			
		case R.id.food_edit_quantity:
			showWeightDialog();
			break;
			
		case R.id.food_edit_fridge_freeze_variable:
			showRommDialog();
			break;
		}
	}
	
	/**
	 * Offers two items: position 0 starts the camera and position 1 the gallery picker. Each
	 * result arrives in onActivityResult under its request code.
	 */
	private void PickImg() {
		String string[] = {mContext.getString(R.string.deviceinfo_modify_takephoto),
				mContext.getString(R.string.deviceinfo_modify_pickpic)
				};
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setItems(string, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.d(TAG, "which=" + arg1);
						switch (arg1) {
						case 0:// 拍照
						{
							Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentPhoto, RESULT_TAKE_PHOTO);
			                
						}
							break;
						case 1:// 从相册选择
						{
							Intent intentPick = new Intent(Intent.ACTION_PICK, null);  
					         intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
					         startActivityForResult(intentPick, RESULT_LOAD_IMAGE);  
						}
							break;
						default:
							Log.d(TAG, "------UNKNOWN which:" + arg1);
						}
					}
				}).setTitle(mContext.getString(R.string.deviceinfo_modify_pickpic))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.d(TAG, "-------System.exit(0)");
					}
				}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-------onActivityResult:" + data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_LOAD_IMAGE) {
				if (data == null || data.getData() == null) {
					Log.d(TAG, "DATA IS EMPTY");
					Toast.makeText(mContext, R.string.device_info_modify_error,Toast.LENGTH_LONG).show();
					finish();
					return;
				} else {
					Uri originalUri = data.getData();
					int widthAndHeight = getResources().getDimensionPixelOffset(R.dimen.size_food_icon);
					Log.d(TAG, "widthAndHeight=" + widthAndHeight);
					Bitmap bitmap = DeviceInfoModify.decodeBitmap(this,
							originalUri, widthAndHeight, widthAndHeight);
					
					dealBitmap(bitmap);
				}
			} else if (requestCode == RESULT_TAKE_PHOTO) {
				Bitmap bitmap = data != null ? data.getParcelableExtra("data") : null;
				
				dealBitmap(bitmap);				                
			}
		}
	}
	
	/**
	 * A null bitmap is ignored. Otherwise the bitmap is written twice: as a PNG named after the
	 * shown food name via savePic, whose path is only logged, and through
	 * FoodComm.saveCustomFoodImg via saveImgProcess. It is also shown in the icon view.
	 */
	private void dealBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			String imgPath = savePic(bitmap);
			 Log.d(TAG, "imgpath:" + imgPath);
			
			mIconView.setImageBitmap(bitmap);
			
		}
		   
		if (bitmap != null) saveImgProcess(bitmap);
	}
	    
    /**
     * Does nothing unless FoodComm reports the SD card as mounted. The file is named from
     * uptimeMillis, so 123456 gives 123456.dat under the data storage path. Returns false when the
     * card is not mounted or writing throws.
     */
    private boolean saveImgProcess(Bitmap b) { 
		boolean ret = false;
		
    	if(FoodComm.isSdCardMounted()) {
    		String filePath = FoodComm.getDataStoragePath() + File.separator
    				+ SystemClock.uptimeMillis() + ".dat";
    		File saveFile = new File(filePath);
			
	        try {    
	        	if(!saveFile.exists()) {
	        		boolean res = saveFile.createNewFile();	        	
		    		Log.d(TAG, "--------saveImgProcess--ret" + res);
	        	}
	        	
	        	ret = FoodComm.saveCustomFoodImg(b, filePath);	        	
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
    	}

		Log.d(TAG, "--------saveImgProcess--ret" + ret);
		return ret; 
    }	
    
	private String savePic(Bitmap bitmap) {
        String imgPath = "";
        
        UtilsFile.createInRom(mContext, ShiCaiImageDir);

        String  mArtilDirPath = getFilesDir().getAbsolutePath()+ UtilsFile.SAVE_HTML5_CACHE_PATH_PIC + "/" + ShiCaiImageDir;
        try{
        	File mArtilDirFile = new File(mArtilDirPath + "/" + mNameTv.getText() + ".png");
        	if(!mArtilDirFile.exists()){
        		mArtilDirFile.createNewFile();
        	}else{
        		mArtilDirFile.delete();
        		mArtilDirFile.createNewFile();
        	}
    		
        	FileOutputStream mArtilDirOutputStream = new FileOutputStream(mArtilDirFile);
			boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, mArtilDirOutputStream);
			
			mArtilDirOutputStream.close();
			
			if(result) 
				imgPath = "file:///" + mArtilDirFile.getAbsolutePath();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        return imgPath;
	}
	
	/**
	 * Opens prefilled with the current name. Empty input shows a toast and leaves the name
	 * unchanged; otherwise the new name becomes both mFoodName and the shown text, which save
	 * reads.
	 */
	private void showFoodNameDialog() {
		final EditText et = new EditText(this);
		et.setText(mNameTv.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(UtilsHelper.getString(R.string.food_add_new_name));
		builder.setView(et);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {// 设置确定按钮

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//got name
						String name = et.getText().toString();
						if(TextUtils.isEmpty(name)) {
							UtilsHelper.onShowToast(mContext, R.string.food_add_new_empty);
						}
						else {
							mFoodName = name;
							mNameTv.setText(mFoodName);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}
	
	/**
	 * No dialog opens when the genre list is null. The tapped index selects the same index in
	 * genrelist, setting both mClassifyId and the shown category name.
	 */
	private void showClassifyDialog() {
		final GenreInfo[] genrelist = FoodManager.getInstance().getGenreList();
		Log.d(TAG, "---------genrelist:" + genrelist);
		if(null == genrelist) return;
		
		final String[] itemName = new String[genrelist.length];
		for(int i=0;i<genrelist.length;i++) {
			itemName[i]=genrelist[i].foodGenreName; 
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.food_add_new_genreid);
		
		ListAdapter catalogsAdapter = new ArrayAdapter<String>(this,
				R.layout.cc_dialog_room, itemName);	
		builder.setAdapter(catalogsAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mClassifyId = genrelist[arg1].foodGenreId;
				mClassifyTv.setText(itemName[arg1]);
			}
		});
		
		Dialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dialog.show();
	}
	
	/**
	 * DialogWeight starts from the current number, unit id and unit name. Its callback writes them
	 * back and shows the number as an integer string, which is the text save later parses.
	 */
	private void showWeightDialog() {
	        DialogWeight dialog = new DialogWeight(this,R.style.dialog_style);
	        dialog.initData(mNum,mUnitId,mUnitName);
	        dialog.setReqCallBack(new DialogWeight.IQuanitityInfoCallBack() {
	            
	            @Override
	            public void notifyReq(int  mNum, long mUnitId,String mUnitName) {
	            	EditFoodActivity.this.mNum = mNum;
	            	EditFoodActivity.this.mUnitId = mUnitId;
	            	EditFoodActivity.this.mUnitName = mUnitName;
	                
					mWeightTv.setText(Integer.toString(EditFoodActivity.this.mNum));
					mQuanitityUnitTv.setText(EditFoodActivity.this.mUnitName);
	            }
	        });
	        
	        dialog.show();
	}
	
	/**
	 * Nothing opens when there is no device or its room list is null or empty. Item positions
	 * follow roomList order, so the tapped index picks that room's id for mRoomId.
	 */
	private void showRommDialog() {
		DeviceFood device = FoodComm.getDeviceFood();
		if(null == device) return;
		
		final ArrayList<RoomInfo> roomList = device.mRooms;
		Log.d(TAG, "---------roomlist:" + roomList);
		if(null == roomList || (0 == roomList.size())) return;
		
		final String[] itemName = new String[roomList.size()];
		int i = 0;
		for(RoomInfo room : roomList) {
			itemName[i]=room.roomName; 
			i++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_room);
		
		ListAdapter catalogsAdapter = new ArrayAdapter<String>(this,
				R.layout.cc_dialog_room, itemName);	
		builder.setAdapter(catalogsAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mRoomId = roomList.get(arg1).roomId;
				mRommTv.setText(itemName[arg1]);
			}
		});
		
		Dialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
		dialog.show();
	}
}
