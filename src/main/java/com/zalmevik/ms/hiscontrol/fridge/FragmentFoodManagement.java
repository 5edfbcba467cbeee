/*
 * Shows the food stored in a fridge device, one grid page per room, with a row of room buttons to
 * switch pages and bottom icons to add or delete food. Each resume posts a refresh to the
 * main-thread handler. The refresh loads the device's data through FoodManager using the id held
 * by FoodComm, stores it back into FoodComm, and replies with a success or failure message.
 * Success fills the grid for the current room index. The room buttons are built only on the first
 * successful refresh after the view is created. Tapping a food opens a detail dialog whose delete
 * goes through a confirmation, then runs on a worker thread and reports back to the handler.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodFridge;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.RoomInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.util.ArrayList;

public class FragmentFoodManagement extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG = FragmentFoodManagement.class.getSimpleName();
	private LinearLayout mPanelLayout;
	private LinearLayout mRoomlayout;
	private ImageView mDeleteBtn;
	private DeviceFood mDeviceFood;
	/**
	 * One button per non-null room, in the order initRoomLayout builds them; each tag is the
	 * button's position as a string, which refreshButtonArrColor matches against.
	 */
	private ArrayList<Button> mRoomBtn = new ArrayList<Button>();
	/**
	 * Backing list for the adapter; refresh replaces it with the selected fridge room's own list
	 * instead of copying items into it.
	 */
	private ArrayList<FoodInfo> mFoodList = new ArrayList<FoodInfo>();
	/**
	 * Message codes for MainUIHandler; the switch only needs them to be distinct.
	 */
	private final int EVT_GET_DEVICE_INFO_SUCC = 1000;
	private final int EVT_GET_DEVICE_INFO_FAIL = 1001;
	private final int EVT_UI_REFRESH = 10002;
	private final int ID_LOAD_PROGRESS_DIALOG = 100;
	private final int EVT_DELETE_REQUEST = 1003;
	private final int EVT_DELETE_SUCC = 10004;
	private final int EVT_DELETE_FAIL = 10005;
	/**
	 * Room id handed to the food detail dialog; set from the first room in initRoomLayout and from
	 * the fridge entry on each room switch, and -1 until the buttons exist.
	 */
	private long mRoomId = -1;
	/**
	 * Selected room position, used both as a button tag and as an index into
	 * mDeviceFood.mFoodFridge.
	 */
	private int mRoomIndex = 0;
	private MainUIHandler mHandler;
	private GridView mGridView;
	private FoodManagerDataAdapter mAdapter;
	private ProgressDialog mWaitDialog;
	/**
	 * Holds the single food last opened in the detail dialog; this list is what a confirmed delete
	 * removes.
	 */
	private ArrayList<FoodInfo> mSelectFood = new ArrayList<FoodInfo>();
	private ImageView mImageViewAdd;
	/**
	 * True from view creation until the first refresh that finds fridge data; while true, refresh
	 * builds the room buttons.
	 */
	private boolean mFirstEnter = false;
	private ProgressBar mWaitPb;
	private DeviceFood myDeviceFood;
	public FragmentFoodManagement() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "--------onCreateView");
		View localView = inflater.inflate(R.layout.fragment_foodmanagement, container, false);
		mPanelLayout = (LinearLayout) localView.findViewById(R.id.panel);
		mRoomlayout = (LinearLayout) localView.findViewById(R.id.roomlinearlayout);
		mDeleteBtn = (ImageView) localView.findViewById(R.id.bottomdelete);
		mGridView = (GridView) localView.findViewById(R.id.MyGridView);
		mImageViewAdd = (ImageView) localView.findViewById(R.id.bottomadd);
		mWaitPb = (ProgressBar) localView.findViewById(R.id.loading);
		// The adapter starts on the empty mFoodList; items appear only after a successful refresh.
		mAdapter = new FoodManagerDataAdapter(getActivity(), mGridView, mFoodList, R.layout.foodmanagement_griditem);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mImageViewAdd.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		// Created on the main thread, so messages sent to it from the delete worker thread are
		// handled on the UI thread.
		mHandler = new MainUIHandler();
		// Makes the next successful refresh build the room buttons once, with the first room
		// selected as initRoomLayout draws it.
		mFirstEnter = true;
		mRoomIndex = 0;
		return localView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * errCode is only logged. A refresh is started only while the room buttons are still unbuilt
	 * and the fragment is resumed, so later loads don't redraw a page already shown.
	 */
	public void notifyDeviceDataLoadFinish(int errCode) {
		Log.d(TAG, "--------notifyDeviceDataLoadFinish--errCode:" + errCode);
		if (mFirstEnter && isResumed()) {
			refreshUIReq();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "------onDestroy");
		// Drops pending refresh runnables and queued results so none reach the views after
		// destruction.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "------onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "--------onResume");
		// Reloads on every return to the foreground, so changes made in the add or delete screens
		// show up.
		refreshUIReq();
	}

	private void showProgressDialog() {
		// A second call while a dialog is held does nothing. Because the dialog is cancelable, one
		// the user dismissed stays held here until removeProgressDialog clears it.
		if (mWaitDialog == null) {
			mWaitDialog = new ProgressDialog(getActivity());
			mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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

	/**
	 * Needs onCreateView to have run, since mHandler is created there. The load runs in the posted
	 * runnable on the main thread, and its result goes out as a second message handled on a later
	 * turn of the loop.
	 */
	public void refreshUIReq() {
		Log.d(TAG, "--------refreshUIReq");
		mHandler.post(new Runnable() {
			public void run() {
				getDeviceFood();
				Message msgSend = new Message();
				// Success needs at least one fridge entry; a null device, null list or empty list
				// is failure, which only closes the progress dialog and leaves the progress bar
				// visible.
				if (mDeviceFood != null && mDeviceFood.mFoodFridge != null && mDeviceFood.mFoodFridge.size() > 0) {					
					msgSend.what = EVT_GET_DEVICE_INFO_SUCC;
				} else {
					msgSend.what = EVT_GET_DEVICE_INFO_FAIL;
				}
				mHandler.sendMessage(msgSend);
			}
		});
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "--------onHiddenChanged---hidden:" + hidden);
	}

	/**
	 * Runs each UI step on the main looper: load results, the delete confirmation request, and
	 * delete results posted from the worker thread.
	 */
	private class MainUIHandler extends Handler {
		public void handleMessage(Message msg) {
			// A delete result that comes after the fragment left its activity is dropped.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case EVT_GET_DEVICE_INFO_SUCC:
				Log.d(TAG, "-------EVT_GET_DEVICE_INFO_SUCC");
				removeProgressDialog();
				removeProgressBar();
				// Shows the room selected before, so a resume keeps the user's room.
				refresh(mRoomIndex);
				break;
			case EVT_GET_DEVICE_INFO_FAIL:
				Log.d(TAG, "-------EVT_GET_DEVICE_INFO_FAIL");
				removeProgressDialog();
				break;
			case EVT_DELETE_REQUEST:
				Log.d(TAG, "-------EVT_GET_DEVICE_INFO_FAIL");
				deleteQuery();
				break;
			case EVT_DELETE_SUCC:
				removeProgressDialog();
				Log.d(TAG, "-------EVT_GET_DEVICE_INFO_FAIL");
				showHint(getString(R.string.str_operate_succ));
				// Redraws from the mDeviceFood already held; no reload is requested here.
				refresh(mRoomIndex);
				break;
			case EVT_DELETE_FAIL:
				removeProgressDialog();
				Log.d(TAG, "-------EVT_GET_DEVICE_INFO_FAIL");
				showHint(getString(R.string.str_operate_fail));
				break;
			}
		}
	}

	/**
	 * Needs mDeviceFood set. Null entries in mRooms are skipped without using an index, so rooms
	 * [A, null, B] get tags "0" and "1".
	 */
	private void initRoomLayout() {
		ArrayList<RoomInfo> arrayList = mDeviceFood.mRooms;
		mRoomBtn.clear();
		int i = 0;
		for (RoomInfo roomInfo : arrayList) {
			if (roomInfo != null) {
				Button btn = newRoomButton(i);
				btn.setText(roomInfo.roomName);
				btn.setTag(Integer.toString(i));
				if (i == 0) {
					this.mRoomId = roomInfo.roomId;
				}
				mRoomBtn.add(btn);
				if (mRoomlayout != null) {
					mRoomlayout.addView(btn);
					if (i == 0) {
						// The first button is drawn pressed with the left-end style directly, not
						// through setRoomBackground.
						setleftRoomBackground(btn, true);
					}
				}
				i++;
			}
		}
		mRoomlayout.setVisibility(View.VISIBLE);
		mPanelLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * floorIndex indexes mDeviceFood.mFoodFridge and must be below its size. Nothing changes when
	 * there is no device data or the fridge list is empty.
	 */
	public void refresh(int floorIndex) {
		Log.d(TAG, "-------refresh:" + floorIndex);
		if (mDeviceFood == null) {
			return;
		}
		ArrayList<FoodFridge> foodFridge = mDeviceFood.mFoodFridge;
		if (foodFridge == null || foodFridge.size() <= 0) {
			return;
		}
		if (mFirstEnter) {
			initRoomLayout();
			mFirstEnter = false;
		} else {
			// Later refreshes keep the existing buttons and only restyle them so the current room
			// looks pressed.
			refreshButtonArrColor(Integer.toString(mRoomIndex));
		}
		ArrayList<FoodInfo> tempList = foodFridge.get(floorIndex).mFoodList;
		if (tempList != null) {
			Log.d(TAG, "-------refresh--adapter");
			// The adapter now shares the device's list object; a null list leaves the previous
			// page on screen.
			mFoodList = tempList;
			mAdapter.setFoodList(mFoodList);
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "-------notify:");
		}
	}

	/**
	 * Publishes the lookup result, possibly null, to FoodComm, where startFoodAddInterface reads
	 * it.
	 */
	private void getDeviceFood() {
		String code = FoodComm.getDeviceId();
		DeviceFood ret = FoodManager.getInstance().getDeviceFood(code);
		mDeviceFood = ret;
		FoodComm.setDeviceFood(mDeviceFood);
	}

	@SuppressLint("ResourceAsColor")
	private Button newRoomButton(int i) {
		// Captured for the click listener; matches the tag initRoomLayout stores.
		final int roomIndex = i;
		Button btn = new Button(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		/* set room name background */
		btn.setBackgroundResource(R.drawable.btn_room_middle_selector);
		// Replaces the selector set just above with the normal style for this position.
		setRoomBackground(i, btn, false);
		/* set room name text */
		btn.setLayoutParams(params);
		btn.setTextColor(getResources().getColor(R.color.foodroom_text_color));
		btn.setTextSize(14);
		/* set room name click listener */
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = v.getTag().toString();
				Log.d(TAG, "----onClick --tag" + tag);
				refreshButtonArrColor(tag);
				int index = Integer.parseInt(tag);
				if (mRoomIndex != index) {
					mRoomIndex = index;
					mRoomId = mDeviceFood.mFoodFridge.get(roomIndex).roomId;
					ArrayList<FoodInfo> tempList = mDeviceFood.mFoodFridge.get(roomIndex).mFoodList;
					mAdapter.setFoodList(tempList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		return btn;
	}

	/**
	 * Tag "2" presses only the button whose tag is "2" and resets every other one to normal.
	 */
	private void refreshButtonArrColor(String tag) {
		for (int i = 0; i < mRoomBtn.size(); i++) {
			Button btn = mRoomBtn.get(i);
			if (btn.getTag().toString().equals(tag)) {
				setRoomBackground(i, btn, true);
			} else {
				setRoomBackground(i, btn, false);
			}
		}
	}

	/**
	 * The segment shape comes from the position within mDeviceFood.mRooms. With three rooms, index
	 * 0 gets the left style, 1 the middle and 2 the right; a single room gets the right style. The
	 * count includes null rooms. No style is set when the list is null or empty.
	 */
	private void setRoomBackground(int index, Button btn, boolean press) {
		ArrayList<RoomInfo> arrayList = mDeviceFood.mRooms;
		Log.d(TAG, "------------setRoomBackground ----index:" + index);
		Log.d(TAG, "------------setRoomBackground ----index:" + press);
		if (arrayList != null) {
			int sum = arrayList.size();
			Log.d(TAG, "------------setRoomBackground ----sum:" + sum);
			if (sum == 1) {
				setRightRoomBackground(btn, press);
			} else if (sum > 1) {
				if (index == 0) {
					setleftRoomBackground(btn, press);
				} else if (index == sum - 1) {
					setRightRoomBackground(btn, press);
				} else {
					setMiddleRoomBackground(btn, press);
				}
			}
		}
	}

	private void setleftRoomBackground(Button btn, boolean press) {
		if (press) {
			btn.setBackgroundResource(R.drawable.btn_left_press);
			btn.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			btn.setTextColor(getResources().getColor(R.color.foodroom_text_color));
			btn.setBackgroundResource(R.drawable.btn_left_normal);
		}
	}

	private void setRightRoomBackground(Button btn, boolean press) {
		if (press) {
			btn.setBackgroundResource(R.drawable.btn_right_press);
			btn.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			btn.setTextColor(getResources().getColor(R.color.foodroom_text_color));
			btn.setBackgroundResource(R.drawable.btn_right_normal);
		}
	}

	private void setMiddleRoomBackground(Button btn, boolean press) {
		if (press) {
			btn.setBackgroundResource(R.drawable.btn_middle_press);
			btn.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			btn.setTextColor(getResources().getColor(R.color.foodroom_text_color));
			btn.setBackgroundResource(R.drawable.btn_middle_normal);
		}
	}

	/**
	 * The dialog sits at the bottom of the screen; only the positive button continues to
	 * deleteConfirm, and cancel does nothing.
	 */
	private void deleteQuery() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.str_delete_hint);
		dialog.setMessage(R.string.str_delete_food_hint);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteConfirm();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		alertDialog.show();
	}

	/**
	 * The removal runs off the main thread; its result returns through mHandler, which closes this
	 * progress dialog.
	 */
	private void deleteConfirm() {
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				foodDeleteProcess();
			}
		}.start();
	}

	private void showHint(String hint) {
		Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on the worker thread and touches no views; it only posts the outcome to the handler.
	 */
	private void foodDeleteProcess() {
		boolean ret = FoodComm.foodFridgeRemove(mSelectFood);
		Message msg = new Message();
		if (ret == true) {
			msg.what = EVT_DELETE_SUCC;
		} else {
			msg.what = EVT_DELETE_FAIL;
		}
		mHandler.sendMessage(msg);
	}
	
	private void removeProgressBar() {		
		if (mWaitPb != null) {			
			mWaitPb.setVisibility(View.GONE);
		}	
	}
	
	private void showProgressBar() {		
		if (mWaitPb != null) {			
			mWaitPb.setVisibility(View.VISIBLE);
		}			
	}

	/**
	 * The delete screen gets the current room index; returning from it resumes this fragment,
	 * which reloads the data.
	 */
	private void startFoodDeleteInterface() {
		Intent deleteIntent = new Intent(getActivity(), FridgeDeleteActivity.class);
		deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		deleteIntent.putExtra(FoodComm.KEY_ROOM_INDEX, mRoomIndex);
		getActivity().startActivity(deleteIntent);
	}

	/**
	 * Shows a toast instead of opening the add screen unless FoodComm's device data has at least
	 * one room and at least one food material. The "from" extra names this screen as the caller.
	 */
	private void startFoodAddInterface() {
		if (FoodComm.getDeviceFood() == null || 
			FoodComm.getDeviceFood().mRooms == null || 
			FoodComm.getDeviceFood().mRooms.size() <= 0 || 
			FoodComm.getDeviceFood().mFoodMaterial == null || 
			FoodComm.getDeviceFood().mFoodMaterial.size() <= 0) {
			UtilsHelper.onShowToast(getActivity(), R.string.food_add_none);
			return;
		}
		Intent addFoodIntent = new Intent();
		addFoodIntent.setClass(getActivity(), AddFood.class);
		addFoodIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		Bundle bundle=new Bundle();	
		bundle.putString("from", "FoodManager");
		addFoodIntent.putExtras(bundle);	
		this.startActivity(addFoodIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomdelete:
			startFoodDeleteInterface();
			break;
		case R.id.bottomadd:
			startFoodAddInterface();
			break;
		}
	}

	/**
	 * The tapped item becomes the only entry in mSelectFood. The dialog's delete button only
	 * queues EVT_DELETE_REQUEST, so the handler builds the confirmation. If the adapter returns
	 * null, the dialog opens without food data and mSelectFood keeps its earlier content.
	 */
	private void showFoodDetail(int position) {
		DialogFoodInfo dialogFoodInfo = new DialogFoodInfo(getActivity(), R.style.workmode_dialog_style);
		/* click delete button listener */
		dialogFoodInfo.setOnClickDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = EVT_DELETE_REQUEST;
				mHandler.sendMessage(msg);
			}
		});
		dialogFoodInfo.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		FoodInfo foodInfo = (FoodInfo) mAdapter.getItem(position);
		if (foodInfo != null) {
			mSelectFood.clear();
			mSelectFood.add(foodInfo);
			dialogFoodInfo.setFoodInfo(foodInfo);
			dialogFoodInfo.setRoomId(this.mRoomId);
		}
		dialogFoodInfo.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		showFoodDetail(position);
	}
}
