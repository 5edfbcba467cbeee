/*
 * Dialog that shows one stored food's name and a summary line, with Edit and Delete actions.
 * Callers fill it after construction through setFoodInfo, setRoomId and setOnClickDeleteListener.
 * Edit hands the food to EditFoodActivity through FoodComm, and Delete leaves the work to the
 * caller's listener.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;

public class DialogFoodInfo extends Dialog {
	private String TAG = DialogFoodInfo.class.getSimpleName();
	private Context mContext;
	private TextView mEdit;
	private TextView mDelete;
	private Handler mHandler;
	private FoodInfo mFoodInfo;
	private TextView mFoodName;
	private TextView mFoodInfoTv;
	private TextView mSpecies;
	private TextView mSavedDays;
	private TextView mQuantity;
	private TextView mQuantityUnit;
	private Integer mIdInIce;
	private View.OnClickListener mDeleteClickListener;
	/**
	 * Stays -1 unless setRoomId is called before Edit is pressed, and is passed on unchanged as
	 * the room id extra.
	 */
	private long mRoomId = -1;

	public DialogFoodInfo(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.cc_dialog_foodinfo);
		mContext = context;
		init();
	}

	/**
	 * A null info leaves the old text in place. Formatting errors are caught, so the name stays
	 * updated even when the summary line is not.
	 */
	public void setFoodInfo(FoodInfo info) {
		mFoodInfo = info;
		if (mFoodInfo != null) {
			mFoodName.setText(FoodComm.getFoodName(mFoodInfo));
			try {
				String date = mContext.getString(R.string.str_food_storage_date,
						FoodComm.getFoodStorageDate(mFoodInfo));
				String quanitity = FoodComm.getFoodQuanitity(mFoodInfo);
				String unit = FoodComm.getFoodQuanitityUnit(mFoodInfo);
				String classify = FoodComm.getFoodClassify(mFoodInfo);
				// Quantity and unit are joined with no separator; for example, "2" and "kg" give
				// "2kg".
				String foodInfo = mContext.getString(R.string.str_food_info_hint,
						classify, quanitity + unit, date);
				mFoodInfoTv.setText(foodInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setRoomId(long roomId) {
		mRoomId = roomId;
	}

	public void setOnClickDeleteListener(View.OnClickListener listener) {
		this.mDeleteClickListener = listener;
	}

	private void init() {
		initView();
		mFoodName = (TextView) findViewById(R.id.food_name);
		mFoodInfoTv = (TextView) findViewById(R.id.food_info);
	}

	private void initView() {
		mEdit = (TextView) findViewById(R.id.edit);
		mDelete = (TextView) findViewById(R.id.delete);
		mEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent().setClass(mContext, EditFoodActivity.class);
				// The food is handed over through a static in FoodComm rather than an intent
				// extra, so it must be set before the activity starts.
				FoodComm.setEditFood(mFoodInfo);
				intent.putExtra(FoodComm.KEY_ROOM_ID, mRoomId);
				mContext.startActivity(intent);
				dismiss();
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Deleting is left entirely to the caller. Without a listener the dialog just
				// closes.
				if (mDeleteClickListener != null) {
					mDeleteClickListener.onClick(view);
				}
				dismiss();
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
