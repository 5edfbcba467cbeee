/*
 * Lets the user tick food items in one fridge room and delete them. onCreate reads the starting
 * room from the intent, builds one tab view per room from the shared DeviceFood, and binds that
 * room's food list to a multi-choice GridView through FoodManagerDataAdapter. Grid clicks, the
 * select-all box and room switches each update the grid's checked positions, the select-all box
 * and the delete button label together. Delete asks for confirmation, then a worker thread splits
 * the items into kept and removed, calls FoodComm.foodFridgeRemove, and posts the result to
 * MainUIHandler, which refreshes the list on the main thread.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodFridge;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.RoomInfo;

import java.util.ArrayList;

public class FridgeDeleteActivity extends Activity implements
		OnItemClickListener {
	private static final String TAG = FridgeDeleteActivity.class
			.getSimpleName();

	private ImageButton mBackBtn;
	private GridView mGridView;
	private Button mCancelBtn;
	private Button mDelBtn;
	private CheckBox mDelBox;
	private CheckBox mDelAllBox;
	private FoodManagerDataAdapter mAdapter;
	private DeviceFood myDeviceFood;

	/**
	 * Read by refreshButtonArrColor, which matches entries by their tag.
	 */
	private ArrayList<Button> mRoomBtn = new ArrayList<Button>();
	/**
	 * Room tab views in the order initRoomLayout adds them, so a view's list position equals the
	 * index in its tag.
	 */
	private ArrayList<View> mRoomView = new ArrayList<View>();

	private ProgressDialog mWaitDialog = null;

	private MainUIHandler mHandler;

	/**
	 * Room currently shown; it indexes both the room tab views and myDeviceFood.mFoodFridge.
	 */
	private int mRoomIndex = 0;
	private LayoutInflater mLayoutInflater;
	LinearLayout mRoomlayout;

	/**
	 * Message codes the worker thread sends to MainUIHandler.
	 */
	private final int EVT_DELETE_ITEM_SUCC = 1000;
	private final int EVT_DELETE_ITEM_FAIL = 1001;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fridge_delete);

		mRoomlayout = (LinearLayout) findViewById(R.id.room_btn_layout);
		Intent intent = getIntent();
		if (intent != null) {
			mRoomIndex = intent.getIntExtra(FoodComm.KEY_ROOM_INDEX, 0);
		}

		myDeviceFood = FoodComm.getDeviceFood();
		ArrayList<FoodFridge> foodRoomArr = myDeviceFood.mFoodFridge;

		initRoomLayout();

		init();

		mGridView = (GridView) findViewById(R.id.grid_view_delete);

		// The intent's index must be a valid position in mFoodFridge, otherwise get throws
		// IndexOutOfBoundsException.
		ArrayList<FoodInfo> firstfoodList = foodRoomArr.get(mRoomIndex).mFoodList;

		mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter is given the grid, and every change to the grid's choices below is followed
		// by notifyDataSetChanged so the rows redraw.
		mAdapter = new FoodManagerDataAdapter(this, mGridView,
				firstfoodList, R.layout.delete_griditem);
		// The grid, not the row checkboxes, holds the selection; getCheckedItemCount and
		// isItemChecked read it throughout.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

	}
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips the food_checkbox1 inside the clicked cell, so one click checks an unchecked
			// box and the next unchecks it.
			mDelBox = (CheckBox) view.findViewById(R.id.food_checkbox1);
			if (mDelBox.isChecked()) {
				mDelBox.setChecked(false);
				Log.e("jdoe", "position = " + position);
			} else {
				mDelBox.setChecked(true);
				Log.e("jdoe", "position = " + position);
			}
		}
	};

	// Toggles the clicked view between visible and invisible
	private OnClickListener mCheckListener = new OnClickListener() {

		public void onClick(View checkBox) {
			if (checkBox.getVisibility() == View.INVISIBLE) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void initRoomLayout() {
		ArrayList<RoomInfo> roomList = myDeviceFood.mRooms;
		mRoomView.clear();
		int i = 0;
		// i grows only for non-null rooms, so each tab's index is its position among the non-null
		// entries, and that number is later used to look up mFoodFridge.
		for (final RoomInfo item : roomList) {
			if (item != null) {
				if (mRoomlayout != null) {
					LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					 mparams.weight = 1;
					 mparams.gravity = Gravity.CENTER;
					View v= createRoomLayout(item.roomName,i);
					mRoomView.add(v);
					mRoomlayout.addView(v,mparams);
					// Only the starting room's tab is switched to the selected style here; the
					// others stay as item_room inflates them.
					if (i==mRoomIndex)
						setRoomLayoutEnable(v, true);
				}
				i++;
			}
		}
	}

	private View createRoomLayout(String roomName,final int roomIndex){
		View ret=LayoutInflater.from(this).inflate(R.layout.item_room, null);
		TextView tv=(TextView)ret.findViewById(R.id.room_info);;
		// The index is stored as a string tag and parsed back with Integer.parseInt on click.
		ret.setTag(Integer.toString(roomIndex));
		tv.setText(roomName);
		ret.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String tag=v.getTag().toString();
				// Highlighting runs even when the current room is clicked again, and then nothing
				// else changes, so the ticked items survive.
				refreshRoomState(tag);
				int index=Integer.parseInt(tag);
				if (index!=mRoomIndex) {
					mRoomIndex = index;
					// The choices are cleared before the label is updated, so after a switch the
					// button shows the plain delete text.
					reset();
					updateDeleteBtn();
					ArrayList<FoodInfo> foodList = myDeviceFood.mFoodFridge
					.get(roomIndex).mFoodList;
					mAdapter.setFoodList(foodList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		return ret;
	}
	private void refreshRoomState(String tag) {
		for (int i = 0; i < mRoomView.size(); i++) {
			View v=mRoomView.get(i);
			// Tags are compared as strings; the matching tab gets the selected style and every
			// other tab gets the unselected one.
			if (v.getTag().toString().equals(tag)) {
			setRoomLayoutEnable(v, true);
			
			} else {
			setRoomLayoutEnable(v, false);
			}
		}
	}

	private void setRoomLayoutEnable(View root,boolean enable){
		TextView tv=(TextView)root.findViewById(R.id.room_info);
		ImageView img=(ImageView)root.findViewById(R.id.room_state);
		// Selected means the select color plus a visible room_state image; unselected hides the
		// image but keeps its space.
		if (enable) {
			tv.setTextColor(getResources().getColor(R.color.font_title_select));
			img.setVisibility(View.VISIBLE);
		} else {
			tv.setTextColor(getResources().getColor(R.color.font_title_unselect));
			img.setVisibility(View.INVISIBLE);
		}
	}
	
	

	private void updateDeleteBtn() {
		// For example, 3 ticked items set str_delete_num_hint formatted with 3, and 0 items set
		// the plain str_delete text.
		int count = mGridView.getCheckedItemCount();
		Log.d(TAG, "----------updateDeleteBtn--count:" + count);
		if (count > 0) {
			mDelBtn.setText(getString(R.string.str_delete_num_hint, count));
		} else {
			mDelBtn.setText(getString(R.string.str_delete));
		}
	}

	private void init() {
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mDelBtn = (Button) findViewById(R.id.delete);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_fridge_delete);
		mDelAllBox = (CheckBox) findViewById(R.id.select_all_checkbox);

		mHandler = new MainUIHandler();

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mDelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteQueryProcess();
			}
		});

		mDelAllBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDelAllBox.isChecked()) {
					selectAllProcess(true);

				} else {
					selectAllProcess(false);
				}
				updateDeleteBtn();
			}
		});

	}

	/**
	 * For true, every position from 0 to getCount()-1 is checked, so with 5 items positions 0 to 4
	 * are set. For false, all choices are cleared.
	 */
	private void selectAllProcess(boolean state) {
		if (state) {
			int total = mAdapter.getCount();
			for (int pos = 0; pos < total; pos++) {
				if (!mGridView.isItemChecked(pos)) {
					mGridView.setItemChecked(pos, true);
				}
			}
		} else {
			mGridView.clearChoices();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void deleteQueryProcess() {
		// With nothing ticked, only a toast is shown and no dialog opens; deleteConfirm runs only
		// from the dialog's positive button.
		if (mGridView.getCheckedItemCount() == 0) {
			showHint(getString(R.string.str_delete_zero_hint));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.str_delete_hint);
			builder.setMessage(R.string.str_delete_food_hint);
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteConfirm();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						// Empty handler: the dialog closes and the selection stays as it was.
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialog = builder.create();
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	}

	private void deleteConfirm() {
		showProgressDialog();
		Thread th = new FoodDeleteThread();
		th.start();
	}

	private void showHint(String hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("ResourceAsColor")
	private Button newRoomButton(int roomIndex) {
		final Button btn = new Button(this);
		LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mparams.weight = 1.0f;
		mparams.gravity = Gravity.CENTER;
		btn.setBackgroundResource(R.drawable.btn_room_middle_selector);
		btn.setLayoutParams(mparams);
		btn.setTextColor(R.color.foodroom_text_color);
		btn.setTextSize(16);

		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The index is read from the button's tag, so the caller must set that tag to the
				// room index before a click.
				String tag=btn.getTag().toString();
				refreshButtonArrColor(tag);
				int index=Integer.parseInt(tag);
				if (index!=mRoomIndex) {
					mRoomIndex = index;
					reset();
					updateDeleteBtn();
					ArrayList<FoodInfo> foodList = myDeviceFood.mFoodFridge
					.get(roomIndex).mFoodList;
					mAdapter.setFoodList(foodList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		return btn;
	}

	private void reset() {
		mGridView.clearChoices();
		mDelAllBox.setChecked(false);
	}

	private void refreshButtonArrColor(String myTag) {
		for (int i = 0; i < mRoomBtn.size(); i++) {
			Button tmpButton = mRoomBtn.get(i);
			// The tab whose tag matches gets the pressed background, and every other tab gets the
			// normal one.
			if (tmpButton.getTag().toString().equals(myTag))
				tmpButton
						.setBackgroundResource(R.drawable.btn_small_middle_default_press_holo);
			else
				tmpButton
						.setBackgroundResource(R.drawable.btn_small_middle_default_normal_holo);
		}
	}

	private class FoodDeleteThread extends Thread {
		public void run() {
			foodDeleteProcess();
		}
	}

	/**
	 * Runs on the worker thread and reads the adapter and grid choices as they are at that moment.
	 * For example, with 4 items and positions 1 and 3 ticked, remainList holds items 0 and 2 and
	 * removeData holds items 1 and 3.
	 */
	private void foodDeleteProcess() {
		ArrayList<FoodInfo> remainList = new ArrayList<FoodInfo>();
		ArrayList<FoodInfo> removeData = new ArrayList<FoodInfo>();
		int total = mAdapter.getCount();
		for (int pos = 0; pos < total; pos++) {
			if (!mGridView.isItemChecked(pos)) {
				remainList.add((FoodInfo) mAdapter.getItem(pos));
			} else {
				removeData.add((FoodInfo) mAdapter.getItem(pos));
			}
		}
		boolean ret = FoodComm.foodFridgeRemove(removeData);

		// The result goes back through mHandler, created in onCreate, so the list swap, dialog
		// dismissal, toast and refresh run on the main thread.
		Message msg = new Message();
		if (ret) {
			msg.obj = remainList;
			msg.what = EVT_DELETE_ITEM_SUCC;
		} else {
			// On failure remainList is dropped, so the adapter keeps its full list.
			msg.what = EVT_DELETE_ITEM_FAIL;
		}
		mHandler.sendMessage(msg);
	}

	private class MainUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVT_DELETE_ITEM_SUCC:
				// After a successful delete the adapter shows only the kept items. update then
				// clears the choices, because the old checked positions would now point at
				// different items in the shorter list.
				mAdapter.setFoodList((ArrayList<FoodInfo>) msg.obj);
				removeProgressDialog();
				showHint(getString(R.string.str_operate_succ));
				update();
				break;
			case EVT_DELETE_ITEM_FAIL:
				removeProgressDialog();
				showHint(getString(R.string.str_operate_fail));
				update();
				break;
			}

		}
	}

	private void update() {
		// Clears the choices and the select-all box, redraws the grid, and resets the delete label
		// to zero.
		reset();
		mAdapter.notifyDataSetChanged();
		updateDeleteBtn();
	}

	private void showProgressDialog() {
		// The null check stops repeated calls from stacking dialogs. Cancelling with back
		// dismisses the dialog, but mWaitDialog stays set and the worker keeps running until the
		// handler calls removeProgressDialog.
		if (mWaitDialog == null) {
			mWaitDialog = new ProgressDialog(this);
			mWaitDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitDialog.setMessage(getString(R.string.str_process_hint));
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
	}

	private void removeProgressDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid has already flipped the clicked position's checked state before this listener
		// is called, so the counts below include this click.
		mAdapter.notifyDataSetChanged();

		int total = mAdapter.getCount();
		// For example, with 3 items all ticked, the select-all box is checked; unticking one gives
		// 2 of 3, which unchecks it.
		if (mGridView.getCheckedItemCount() == total) {
			mDelAllBox.setChecked(true);
		} else {
			mDelAllBox.setChecked(false);
		}
		updateDeleteBtn();
	}
}
