/*
 * Lets the user define a new custom food material from an icon, a name and a category, then
 * uploads it in the background. Clicks open dialogs that fill shared state: mFoodName, picName and
 * mClassifyId. The save button checks the name and starts HttpGetDataTask, which reads that state
 * and sends it through FoodHttp to whichever device object is available. On success it notifies
 * AddFood's handler, or shows a toast when there is none, and then closes the activity.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceInfoModify;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodMaterialAddInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.GenreInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

import java.io.File;

public class AddFoodNewActivity extends Activity implements View.OnClickListener {
	private final String TAG = AddFoodNewActivity.class.getSimpleName();
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture. They must
	 * differ from each other.
	 */
	private final int RESULT_LOAD_IMAGE = 1000;
	private final int RESULT_TAKE_PHOTO = 1001;
	private Context mContext;
	private ImageView mBackView;
	private ImageView mIconView;
	private LinearLayout mNameLayout; /* 名称 */
	private TextView mNameTv;
	private LinearLayout mClassifyLayout; /* 分类 */
	private TextView mClassifyTv;
	/**
	 * Read once, when the activity is constructed. Its indices are shared by initData (through
	 * tabNum) and by the category dialog, so the list order must not change while the screen is
	 * open.
	 */
	private GenreInfo[] genrelist = FoodManager.getInstance().getGenreList();
	private TextView mSaveBtn;

	private LinearLayout progress_ing;
	private TextView progress_tv;

	/**
	 * Kept so that gettingData can tell whether an upload is still running and avoid starting a
	 * second one.
	 */
	private HttpGetDataTask mHttpTask;
	private String mFoodName; /* 食材名称 */
	/**
	 * Icon name sent with the material. It starts as "custom" and becomes the base file name of a
	 * saved picture, and only after that picture was written successfully.
	 */
	private String picName = "";
	private long mClassifyId; /* 食材分类 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_food_new_activity);
		mContext = this;
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		progress_ing = (LinearLayout) findViewById(R.id.progress_ing);
		progress_ing.setVisibility(View.INVISIBLE);
		progress_tv = (TextView) findViewById(R.id.progress_tv);
		progress_tv.setText(UtilsHelper.getString(R.string.food_add_ing));
		mBackView = (ImageView) findViewById(R.id.img_back);
		mIconView = (ImageView) findViewById(R.id.food_icon);
		mNameLayout = (LinearLayout) findViewById(R.id.food_edit_foodname);
		mClassifyLayout = (LinearLayout) findViewById(R.id.food_edit_classification);
		mSaveBtn = (TextView) findViewById(R.id.edit_sub_btn);
		mBackView.setOnClickListener(this);
		mIconView.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mClassifyLayout.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mNameTv = (TextView) findViewById(R.id.edit_foodname);
		mClassifyTv = (TextView) findViewById(R.id.edit_classification);
	}

	private void initData() {
		mIconView.setBackgroundResource(R.drawable.custom);
		picName = "custom";
		mFoodName = "";
		mNameTv.setText(mFoodName);
		Intent intent = getIntent();
		// With no tabNum extra, the first genre is preselected. The value must be a valid index
		// into genrelist.
		int num = intent.getIntExtra("tabNum", 0);
		String name = intent.getStringExtra("name");
		// A missing or empty name extra leaves the name blank, so the user has to enter one before
		// saving.
		if (!TextUtils.isEmpty(name)) {
			mFoodName = name;
			mNameTv.setText(mFoodName);
		}
		mClassifyId = genrelist[num].foodGenreId;
		mClassifyTv.setText(genrelist[num].foodGenreName);
	}

	private void foodSaveProcess() {
		// A blank name is rejected, and so is any name over 100 characters. For example, a
		// 101-character name shows the length toast and sends no request.
		if (TextUtils.isEmpty(mFoodName)) {
			UtilsHelper.onShowToast(mContext, R.string.food_add_new_empty);
			return;
		} else if (mFoodName.length() > 100) {
			UtilsHelper.onShowToast(mContext, R.string.food_add_new_name_length);
			return;
		}
		gettingData();
	}

	/**
	 * An AsyncTask instance can execute only once, so a fresh task is built whenever none exists
	 * or the last one is PENDING or FINISHED. Taps made while an upload is RUNNING are ignored.
	 */
	public void gettingData() {
		if (mHttpTask == null) {
			mHttpTask = new HttpGetDataTask();
			mHttpTask.execute();
		} else {
			if (mHttpTask.getStatus() != AsyncTask.Status.RUNNING) {
				mHttpTask = new HttpGetDataTask();
				mHttpTask.execute();
			}
		}
	}

	private class HttpGetDataTask extends AsyncTask<Params, Process, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_ing.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Params... params) {
			// Stays -1 when neither device object is available, and onPostExecute treats that as a
			// failure.
			int result = -1;
			UtilsLog.printInfoLog(TAG, "===start add material===");
			FoodMaterialAddInfo mFoodFridgeAddInfo = new FoodMaterialAddInfo();
			// The name comes from the text view, not from mFoodName. Every place shown that sets
			// one also sets the other.
			mFoodFridgeAddInfo.add(mNameTv.getText().toString(), picName,
					mClassifyId);
			// The device held by FoodComm takes priority, and AddFood.myDeviceFood is only the
			// fallback.
			if (FoodComm.getDeviceFood() != null) {
				result = FoodHttp.foodMaterialAdd(FoodComm.getDeviceFood(),
						mFoodFridgeAddInfo);
			} else if (AddFood.myDeviceFood != null) {
				result = FoodHttp.foodMaterialAdd(AddFood.myDeviceFood,
						mFoodFridgeAddInfo);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			UtilsLog.printInfoLog(TAG, "===end add material result===" + result);
			progress_ing.setVisibility(View.INVISIBLE);
			// Only 0 counts as success. On success the activity closes whether or not a handler
			// was there to notify; on failure it stays open so the user can retry.
			if (result == 0) {
				if (AddFood.mHandler != null) {
					AddFood.mHandler.sendEmptyMessage(10001);
				} else {
					UtilsHelper.onShowToast(mContext, R.string.food_add_new_ok);
				}
				finish();
			} else {
				UtilsHelper.onShowToast(mContext, R.string.food_add_new_error);
			}
		}
	}

	private void PickImg() {
		// The order of these options fixes the meaning of `which` below: 0 takes a photo and 1
		// picks from the gallery.
		String[] alString = {
				mContext.getString(R.string.deviceinfo_modify_takephoto),
				mContext.getString(R.string.deviceinfo_modify_pickpic) };
		AlertDialog.Builder builder = new AlertDialog
				.Builder(mContext)
				.setItems(alString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// No output Uri is given, so the camera app returns a small thumbnail
							// bitmap in the "data" extra, which onActivityResult reads.
							Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentPhoto, RESULT_TAKE_PHOTO);
							break;
						case 1:
							Intent intentPick = new Intent(Intent.ACTION_PICK, null);
							intentPick.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentPick, RESULT_LOAD_IMAGE);
							break;
						default:
							break;
						}
					}
				})
				.setTitle(mContext.getString(R.string.deviceinfo_modify_pickpic))
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		AlertDialog dialog = builder.create();
		Window dw = dialog.getWindow();
		// Places the chooser at the bottom of the screen, like the other dialogs in this activity.
		dw.setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are cancelled or not OK are ignored without any message.
		if (resultCode == Activity.RESULT_OK) { /* 请求success */
			if (requestCode == RESULT_LOAD_IMAGE) {
				if (data != null && null != data.getData()) {
					Uri imgUri = data.getData();
					// The picked image is decoded to fit a square of the icon size taken from
					// resources, so the full-size picture is never shown.
					int widthAndHeight = getResources().getDimensionPixelOffset(
							R.dimen.size_food_icon);
					UtilsLog.printInfoLog(TAG, "===widthAndHeight==="+ widthAndHeight);
					Bitmap bitmap = DeviceInfoModify.decodeBitmap(this,
							imgUri, widthAndHeight, widthAndHeight);
					dealBitmap(bitmap);
				} else {
					Toast.makeText(mContext, R.string.device_info_modify_error,
							Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == RESULT_TAKE_PHOTO) {
				// A missing intent gives a null bitmap, which dealBitmap reports with an error
				// toast.
				Bitmap photo = data != null ? data.getParcelableExtra("data") : null;
				dealBitmap(photo);
			}
		}
	}

	/**
	 * The rounded image is shown only if it was also saved. This keeps the visible icon in step
	 * with picName, which is what gets uploaded.
	 */
	private void dealBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap dBitmap = UtilsPic.toRoundBitmap(bitmap);
			if (saveImgProcess(dBitmap)) {
				mIconView.setImageBitmap(dBitmap);
			}
		} else {
			UtilsHelper.onShowToastLong(mContext,R.string.device_info_modify_error);
		}
	}

	/**
	 * Needs mounted external storage. The name is "cusFoodIcon_" plus uptime in milliseconds; for
	 * example, uptime 123456 gives cusFoodIcon_123456.dat in the data storage path, and picName
	 * becomes cusFoodIcon_123456 without the extension. Any exception is printed and returns
	 * false, leaving picName unchanged.
	 */
	private boolean saveImgProcess(Bitmap bitmap) {
		boolean ret = false;
		if (FoodComm.isSdCardMounted()) {
			long time =  SystemClock.uptimeMillis();
			String name = "cusFoodIcon_" + time;
			String filePath = FoodComm.getDataStoragePath() + File.separator + name + ".dat";
			File saveFile = new File(filePath);
			try {
				if (!saveFile.exists()) {
					// Creates the empty file first when it does not exist yet, before the bitmap
					// is written into it.
					saveFile.createNewFile();
				}
				ret = FoodComm.saveCustomFoodImg(bitmap, filePath);
				if (ret) {
					picName = name;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, R.string.food_add_pic_no_sdcard,
					Toast.LENGTH_LONG).show();
		}
		UtilsLog.printInfoLog(TAG, "===saveImgProcess   ret===" + ret);
		return ret;
	}

	/**
	 * Opens prefilled with the current name. Pressing OK with empty text shows a toast and keeps
	 * the previous name, because the dialog closes either way. The 100-character limit is only
	 * checked when saving.
	 */
	private void showFoodNameDialog() {
		final EditText et = new EditText(this);
		et.setText(mNameTv.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(UtilsHelper.getString(R.string.food_add_new_name));
		builder.setView(et);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = et.getText().toString();
						if (TextUtils.isEmpty(name)) {
							UtilsHelper.onShowToast(mContext, R.string.food_add_new_empty);
							return;
						} else {
							mFoodName = name;
							mNameTv.setText(mFoodName);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		Window dw = dialog.getWindow();
		dw.setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private void showClassifyDialog() {
		if (genrelist != null) {
			// The names are copied in genrelist order, so `which` indexes both arrays alike. If
			// genrelist is null, no dialog appears.
			final String[] itemName = new String[genrelist.length];
			for (int i = 0; i < genrelist.length; i++) {
				itemName[i] = genrelist[i].foodGenreName;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.food_add_new_genreid);
			ListAdapter catalogsAdapter = new ArrayAdapter<String>(this, R.layout.cc_dialog_room, itemName);
			builder.setAdapter(catalogsAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mClassifyId = genrelist[which].foodGenreId;
							mClassifyTv.setText(itemName[which]);
						}
					});
			AlertDialog dialog = builder.create();
			Window dw = dialog.getWindow();
			dw.setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Sends each clickable view to its action. Saving is the only path that reaches the
		// network.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.food_icon:
			 PickImg();
			break;
		case R.id.food_edit_foodname:
			showFoodNameDialog();
			break;
		case R.id.food_edit_classification:
			showClassifyDialog();
			break;
		case R.id.edit_sub_btn:
			foodSaveProcess();
			break;
		default:
			break;
		}
	}
}
