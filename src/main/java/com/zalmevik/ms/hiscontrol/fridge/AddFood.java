/*
 * Lets the user pick food materials, grouped by genre on tabbed swipeable pages, and either store
 * them in a fridge room or add them to the purchase list, depending on the "from" extra. onCreate
 * checks FoodComm for data. With data it builds one fragment per genre, one tab per material group
 * and a bottom bar; without data it shows an empty layout. Check flags live in the static
 * checkMemberMaps, which resetList turns into mGridItemToAdd before an AsyncTask converts them
 * into a request and calls FoodHttp. A successful add or delete starts HttpRefreshViewTask, which
 * reloads DeviceFood and sends REFRESH_UI to every fragment.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.util.Params;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyAddInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodFridgeAddInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.GenreInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.MaterialInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.RoomInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.UnitInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ms.hiscontrol.utils.UtilsScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences lint's advice to replace Long- or Integer-keyed HashMaps, such as myFoodGenreMap, with
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class AddFood extends FragmentActivity {
	private final static String TAG = AddFood.class.getSimpleName();

	/**
	 * FOOD_ADD_OK and FOOD_DELETE_INFO are handled by the handler built in onCreate; REFRESH_UI is
	 * what resetView sends to each fragment's own handler.
	 */
	public final static int FOOD_ADD_OK = 10001;
	public final static int FOOD_DELETE_INFO = 10002;
	public final static int REFRESH_UI = 10010;

	/**
	 * Keyed by material group index as a string ("0", "1", ...), one flag per material position;
	 * resetList reads key i against myDeviceFood.mFoodMaterial.get(i), so both must use the same
	 * order.
	 */
	public static HashMap<String, ArrayList<Boolean>> checkMemberMaps = new HashMap<String, ArrayList<Boolean>>();
	private Context mContext;
	private FragmentTabHost mTabHost = null;
	private ArrayList<TextView> roomButtonArr = new ArrayList<TextView>();
	public ViewPager mViewPager = null;
	/**
	 * Replaced wholesale by HttpRefreshViewTask; the tab, delete and selection code all index its
	 * mFoodMaterial list, so they see the new groups after a refresh.
	 */
	public static DeviceFood myDeviceFood = null;
	public static GenreInfo[] myFoodGenre = null;
	public static List<String> myFoodGenreList = new ArrayList<String>();
	/**
	 * Maps genre id to genre name and is filled by initData. It is never cleared, so entries from
	 * earlier launches stay and the same id is overwritten.
	 */
	public static HashMap<Long, String> myFoodGenreMap = new HashMap<Long, String>();
	private List<AddFoodFragment> mFragmentList = null;
	private String mCurrentTabId = null;
	private View mCurrentView = null;
	/**
	 * Static, so it outlives the activity: it is set only when the intent has extras, and
	 * otherwise keeps the value from the previous launch (true at first).
	 */
	private static boolean isRoom = true;
	/**
	 * Rebuilt by resetList on each button press and then read by the add tasks on their background
	 * threads.
	 */
	private ArrayList<MaterialInfo> mGridItemToAdd = new ArrayList<MaterialInfo>();
	private ImageButton mAddPurchase;
	private LinearLayout mBottmon_addpurchase = null;
	/**
	 * Only rooms whose id equals one of these three values get a button in initBottomLayout, each
	 * with its own icon selector; other rooms are skipped.
	 */
	private long room1 = 6;
	private long room2 = 8;
	private long room3 = 7;
	/**
	 * Side of the square room icon, one twelfth of screen width by integer division, e.g. 1080 px
	 * gives 90 px.
	 */
	private int ImgSize = UtilsScreenInfo.screenWidth / 12;
	private ImageButton mImageButton;
	/**
	 * Lets onResume skip a refresh right after onCreate, when the data was just loaded.
	 */
	private boolean isFirstStart = true;

	/**
	 * Set by the FOOD_DELETE_INFO handler just before showDeleteDialog and read again by the
	 * dialog's OK listener.
	 */
	private int tabNumTotal = 0;
	private int positionTotal = 0;

	/**
	 * Request payloads, rebuilt by the two convert methods before each upload.
	 */
	private FoodFridgeAddInfo mFoodFridgeAddInfo = new FoodFridgeAddInfo();
	private FoodBuyAddInfo mFoodBuyAddInfo = new FoodBuyAddInfo();

	private LinearLayout progress_ing;
	private LinearLayout activity_add_content;
	private TextView progress_tv;

	/**
	 * One reference per kind of request; the matching *Task method starts a new instance unless
	 * the current one is RUNNING, and cancleHttpDealProgress cancels any that are unfinished.
	 */
	private HttpAddFoodTask mHttpAddFoodTask;
	private HttpRefreshViewTask mHttpRefreshViewTask;
	private HttpDeleteMaterialTask mHttpDeleteMaterialTask;
	private HttpAddPurcahseTask mHttpAddPurchaseTask;
	/**
	 * The public static mHandler is the same object as mOwnHandler. onDestroy clears the static
	 * one only while it still points at this instance's handler, so a newer activity's handler is
	 * not wiped.
	 */
	public static Handler mHandler = null;
	private Handler mOwnHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String from = bundle.getString("from");
			if ("purchaselist".equals(from)) {
				isRoom = false;
			} else {
				isRoom = true;
			}
		}
		// Decides between the full and the empty layout. In the empty case no init method runs, so
		// mFragmentList stays null and onResume never refreshes.
		if (FoodComm.hasData()) {
			// 有数据
			UtilsLog.printInfoLog(TAG, "===start get data ok=== room:" + isRoom);
			setContentView(R.layout.add_food_activity);
			progress_ing = (LinearLayout) findViewById(R.id.progress_ing);
			// The network tasks swap between this progress layout and the content layout while
			// they run.
			progress_ing.setVisibility(View.INVISIBLE);
			activity_add_content = (LinearLayout) findViewById(R.id.activity_add_content);
			activity_add_content.setVisibility(View.VISIBLE);
			progress_tv = (TextView) findViewById(R.id.progress_tv);
			progress_tv.setText(UtilsHelper.getString(R.string.food_add_ing));
			// Order matters: initData fills myFoodGenreMap and mFragmentList, which initTabHost
			// and initViewPager then read.
			initData();
			initTabHost();
			initViewPager();
			initBottomLayout();
		} else {
			// 无数据
			UtilsLog.printInfoLog(TAG, "===start get data empty=== room:"
					+ isRoom);
			setContentView(R.layout.add_food_activity_empty);
			UtilsHelper.onShowToast(mContext, R.string.food_add_none);
		}
		// Looked up after either setContentView, so both layouts must contain btn_back.
		mImageButton = (ImageButton) findViewById(R.id.btn_back);
		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Created on the main thread, so messages posted from anywhere are handled there and may
		// touch views.
		mHandler = mOwnHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FOOD_ADD_OK:
					// 成功返回
					UtilsHelper.onShowToast(mContext, R.string.food_add_new_ok);
					break;
				case FOOD_DELETE_INFO:
					// 删除按钮
					long generId = msg.getData().getLong("generId");
					int position = msg.getData().getInt("position");
					// The material group of this genre: showDeleteDialog indexes mFoodMaterial.
					int tabnum = 0;
					for (int j = 0; j < myDeviceFood.mFoodMaterial.size(); j++) {
						if (myDeviceFood.mFoodMaterial.get(j).foodGenreId == generId) {
							tabnum = j;
							break;
						}
					}
					tabNumTotal = tabnum;
					positionTotal = position;
					showDeleteDialog();
					break;
				}
			};
		};

	}

	@Override
	protected void onResume() {
		// Refreshes each time the screen returns to the foreground, but only once the full layout
		// was built.
		if (!isFirstStart && mFragmentList != null) {
			refreshViewTask();
		}
		isFirstStart = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mOwnHandler != null) {
			// Drops pending messages so none are handled after this activity is gone.
			mOwnHandler.removeCallbacksAndMessages(null);
		}
		if (mHandler == mOwnHandler) {
			mHandler = null;
		}
		super.onDestroy();
	}

	private void showDeleteDialog() {
		// Only materials with a nonzero foodType get a confirmation dialog; a foodType of 0 gets
		// no response here.
		if (myDeviceFood.mFoodMaterial.get(tabNumTotal).mMaterialList
				.get(positionTotal).foodType != 0) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(R.string.str_delete_hint);
			builder1.setMessage(R.string.str_delete_food_hint);
			builder1.setCancelable(true);

			builder1.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确定
							if (myDeviceFood.mFoodMaterial.get(tabNumTotal).mMaterialList
									.get(positionTotal).foodType == 0) {
								UtilsHelper
										.onShowToast(
												mContext,
												R.string.food_add_delete_cannot);
							} else {
								// The delete request takes an array of ids; here it holds just the
								// one selected material.
								long[] id = { myDeviceFood.mFoodMaterial.get(
										tabNumTotal).mMaterialList
										.get(positionTotal).foodId };
								deleteMaterialTask(id);
							}
						}
					});
			builder1.setNegativeButton(R.string.cancel, null);
			AlertDialog alertDialog1 = builder1.create();
			alertDialog1.show();
		}
	}

	/**
	 * get data,must be first
	 */
	private void initData() {
		// Genres come from FoodManager and materials from FoodComm. Each genre yields one
		// AddFoodFragment that receives its id as "generId". myFoodGenreList is rebuilt fresh,
		// while myFoodGenreMap accumulates.
		myFoodGenre = FoodManager.getInstance().mFoodGenre;
		myDeviceFood = FoodComm.getDeviceFood();
		mFragmentList = new ArrayList<AddFoodFragment>();
		myFoodGenreList = new ArrayList<String>();

		UtilsLog.printInfoLog(TAG, "===myFoodGenre size===" + myFoodGenre.length);
		UtilsLog.printInfoLog(TAG,
				"===myDeviceFood.mFoodMaterial size==="
						+ myDeviceFood.mFoodMaterial.size());
		UtilsLog.printInfoLog(TAG, "===room size===" + myDeviceFood.mRooms);

		for (int i = 0; i < myFoodGenre.length; i++) {
			String foodGenreName = myFoodGenre[i].foodGenreName;
			long foodGenreId = myFoodGenre[i].foodGenreId;
			UtilsLog.printDebugLog(TAG, "===foodGenreName===" + foodGenreName
					+ "===foodGenreId===" + foodGenreId);
			myFoodGenreList.add(foodGenreName);
			myFoodGenreMap.put(foodGenreId, foodGenreName);

			AddFoodFragment mFragment = new AddFoodFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("generId", foodGenreId);
			mFragment.setArguments(bundle);
			mFragmentList.add(mFragment);

		}
	}

	/**
	 * Flag list key "i" pairs with material group i. Example: key "1" holding [false, true] adds
	 * the second material of group 1. Missing keys and empty lists are skipped. The result is
	 * always a new list, empty when nothing is checked.
	 */
	private void resetList() {
		UtilsLog.printDebugLog(TAG, "===mGridItemToAdd LIST===");
		mGridItemToAdd = new ArrayList<MaterialInfo>();
		if (mFragmentList != null && mFragmentList.size() > 0) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (checkMemberMaps.get("" + i) != null
						&& checkMemberMaps.get("" + i).size() > 0) {
					for (int j = 0; j < checkMemberMaps.get("" + i).size(); j++) {
						if (checkMemberMaps.get("" + i).get(j)) {
							mGridItemToAdd.add(myDeviceFood.mFoodMaterial.get(i).mMaterialList
									.get(j));
						}
					}
				}
			}
		}
		if (mGridItemToAdd != null && mGridItemToAdd.size() > 0) {
			for (int i = 0; i < mGridItemToAdd.size(); i++) {
				UtilsLog.printDebugLog(
						TAG,
						"===mGridItemToAdd==="
								+ mGridItemToAdd.get(i).foodName);
			}
		} else {
			UtilsLog.printDebugLog(TAG, "===mGridItemToAdd=== is empty");
		}
	}

	/**
	 * Each selected material becomes one entry with quantity 1, the first unit in FoodManager's
	 * unit list and the chosen room id; the payload is rebuilt on every call.
	 */
	private void convertMaterialInfoToFoodInfo(int roomID) {
		mFoodFridgeAddInfo = new FoodFridgeAddInfo();
		for (int i = 0; i < mGridItemToAdd.size(); i++) {
			MaterialInfo mat = mGridItemToAdd.get(i);
			UnitInfo unit = FoodManager.getInstance().getFoodUnitList()[0];
			mFoodFridgeAddInfo.add(mat.foodId, 1, unit.foodUnitId, roomID);
		}
	}

	/**
	 * One tab per material group whose genre has a name in myFoodGenreMap; groups without one get
	 * no tab. Tab ids use the group index ("tab0", "tab1", ...). The tab content is
	 * FragmentAppTemp, while the real pages live in the ViewPager.
	 */
	private void initTabHost() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		boolean firstTag = true;
		for (int i = 0; i < myDeviceFood.mFoodMaterial.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_add_food,
					null);
			TextView tabTv = (TextView) v.findViewById(R.id.textview);
			String s = myFoodGenreMap
					.get(myDeviceFood.mFoodMaterial.get(i).foodGenreId);
			if (!TextUtils.isEmpty(s)) {
				tabTv.setText(s);
				mTabHost.addTab(
						mTabHost.newTabSpec("tab" + i)
								.setIndicator(v), FragmentAppTemp.class, null);

				// The first tab actually added becomes the current tab, even if earlier groups
				// were skipped.
				if (firstTag) {
					mCurrentTabId = "tab" + i;
					mCurrentView = v;
					firstTag = false;
				}
			}
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Re-enables the old indicator and disables the new one, so the disabled state
				// marks the selected tab.
				if (!mCurrentTabId.equals(tabId)) {
					mCurrentView.setEnabled(true);
					View t = mTabHost.getCurrentTabView();
					mCurrentView = t;
					mCurrentView.setEnabled(false);
					mCurrentTabId = tabId;
				}
				// Tab host and pager drive each other through their listeners: setCurrentItem
				// fires onPageSelected, which calls setCurrentTab. The loop ends because neither
				// fires again when the index is already current.
				mViewPager.setCurrentItem(mTabHost.getCurrentTab());

			}
		});
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.itemViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mTabHost.setCurrentTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mViewPager.setAdapter(new AddFoodFragmentViewPagerAdapter(
				getSupportFragmentManager(), mFragmentList));

		mViewPager.setCurrentItem(0, false);
		// Setting the limit to the page count keeps every fragment created while off screen.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
	}

	/**
	 * Asks every fragment to redraw from the freshly loaded static data by posting REFRESH_UI to
	 * its handler.
	 */
	private void resetView() {
		if (mFragmentList != null && mFragmentList.size() > 0) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				mFragmentList.get(i).mHandler.sendEmptyMessage(REFRESH_UI);
			}
		}

	}

	private void initBottomLayout() {
		mBottmon_addpurchase = (LinearLayout) findViewById(R.id.layout_addpurchase);
		LinearLayout roomlinearlayout = (LinearLayout) findViewById(R.id.room);
		// A fridge entry shows one button per known room; a purchase-list entry shows only the
		// add-to-purchase button.
		if (isRoom) {
			mBottmon_addpurchase.setVisibility(View.INVISIBLE);
			roomlinearlayout.setVisibility(View.VISIBLE);
			// Cleared first so the array holds only the buttons built in this pass.
			roomButtonArr.clear();
			for (int i = 0; i < myDeviceFood.mRooms.size(); i++) {
				final RoomInfo roomInfo = myDeviceFood.mRooms.get(i);
				final TextView myTv = new TextView(mContext);
				String name = roomInfo.roomName;
				long id = roomInfo.roomId;
				UtilsLog.printDebugLog(TAG, "===room name===" + name
						+ "===id===" + id);
				// input room info to button
				myTv.setText(UtilsHelper.getString(R.string.food_add_to_f)
						+ name);
				// The tag holds the room id as a Long; the click handler parses its string form
				// into an int, e.g. 8 becomes "8" and then 8.
				myTv.setTag(id);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.weight = 1;
				myTv.setLayoutParams(layoutParams);
				myTv.setGravity(Gravity.CENTER);
				myTv.setTextColor(getResources().getColor(
						R.color.color_black_a9a9a9));
				myTv.setTextSize(14);

				if (id == room1 || id == room2 || id == room3) {
					Drawable topDrawable = null;
					if (id == room1) {
						topDrawable = getResources().getDrawable(
								R.drawable.btn_room1_selector);
					} else if (id == room2) {
						topDrawable = getResources().getDrawable(
								R.drawable.btn_room2_selector);
					} else if (id == room3) {
						topDrawable = getResources().getDrawable(
								R.drawable.btn_room3_selector);
					}
					topDrawable
							.setBounds(0, 0, ImgSize, ImgSize);// 必须设置图片大小，否则不显示

					myTv.setCompoundDrawables(null, topDrawable, null, null);
					myTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String myTag = myTv.getTag().toString();
							int roomId = Integer.parseInt(myTag);

							// The selection is gathered at click time, so it reflects the latest
							// check flags; an empty selection shows a toast instead of sending a
							// request.
							resetList();
							if ((mGridItemToAdd != null)
									&& (mGridItemToAdd.size() > 0)) {
								addFoodTask(roomId);
							} else {
								UtilsHelper.onShowToast(mContext,
										R.string.food_add_empty);
							}
						}
					});
					roomButtonArr.add(myTv);
					roomlinearlayout.addView(myTv);
				}
			}
		} else {
			roomlinearlayout.setVisibility(View.INVISIBLE);
			mBottmon_addpurchase.setVisibility(View.VISIBLE);
			mAddPurchase = (ImageButton) findViewById(R.id.btn_addto_purchaselist);
			mAddPurchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					resetList();
					if ((mGridItemToAdd != null) && (mGridItemToAdd.size() > 0)) {
						addPurchaseTask();
					} else {
						UtilsHelper.onShowToast(mContext,
								R.string.food_add_empty);
					}
				}
			});
		}
	}

	/**
	 * Cancels only unfinished tasks, interrupting their background threads, and nulls each
	 * reference so the next request creates a fresh task.
	 */
	public void cancleHttpDealProgress() {
		if ((mHttpAddFoodTask != null) && mHttpAddFoodTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHttpAddFoodTask.cancel(true);
			mHttpAddFoodTask = null;
		}
		if ((mHttpDeleteMaterialTask != null) && mHttpDeleteMaterialTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHttpDeleteMaterialTask.cancel(true);
			mHttpDeleteMaterialTask = null;
		}
		if ((mHttpRefreshViewTask != null) && mHttpRefreshViewTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHttpRefreshViewTask.cancel(true);
			mHttpRefreshViewTask = null;
		}
		if ((mHttpAddPurchaseTask != null) && mHttpAddPurchaseTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHttpAddPurchaseTask.cancel(true);
			mHttpAddPurchaseTask = null;
		}
	}

	/**
	 * An AsyncTask instance can run only once, so each request builds a new one. While the
	 * previous task is RUNNING, the call is ignored, so a second tap sends nothing. The three
	 * *Task methods below follow the same pattern.
	 */
	public void addPurchaseTask() {
		if (mHttpAddPurchaseTask == null) {
			mHttpAddPurchaseTask = new HttpAddPurcahseTask();
			mHttpAddPurchaseTask.execute();
		} else if (mHttpAddPurchaseTask.getStatus() != AsyncTask.Status.RUNNING) {
			mHttpAddPurchaseTask = new HttpAddPurcahseTask();
			mHttpAddPurchaseTask.execute();
		}
	}

	/**
	 * Skips materials already in FragmentPurchaseList.purchaseListToday, matched by foodId.
	 * Example: selected ids 4 and 7 with 7 already listed send only 4. When that list is null or
	 * empty, every selected material is sent.
	 */
	private void convertMaterialInfoToPurchaseFoodInfo() {
		mFoodBuyAddInfo = new FoodBuyAddInfo();
		for (int i = 0; i < mGridItemToAdd.size(); i++) {
			MaterialInfo mat = mGridItemToAdd.get(i);
			if ((FragmentPurchaseList.purchaseListToday != null)
					&& (FragmentPurchaseList.purchaseListToday.size() > 0)) {
				boolean isSameFood = false;
				for (int j = 0; j < FragmentPurchaseList.purchaseListToday
						.size(); j++) {
					if (mat.foodId == FragmentPurchaseList.purchaseListToday
							.get(j).foodId) {
						isSameFood = true;
					}
				}
				if (!isSameFood) {
					mFoodBuyAddInfo.add(mat.foodId, "");
				}
			} else {
				mFoodBuyAddInfo.add(mat.foodId, "");
			}

		}
	}

	/**
	 * The room id reaches doInBackground as params[0].
	 */
	public void addFoodTask(int roomId) {
		if (mHttpAddFoodTask == null) {
			mHttpAddFoodTask = new HttpAddFoodTask();
			mHttpAddFoodTask.execute(roomId);
		} else if (mHttpAddFoodTask.getStatus() != AsyncTask.Status.RUNNING) {
			mHttpAddFoodTask = new HttpAddFoodTask();
			mHttpAddFoodTask.execute(roomId);
		}
	}

	public void deleteMaterialTask(long[] id) {
		if (mHttpDeleteMaterialTask == null) {
			mHttpDeleteMaterialTask = new HttpDeleteMaterialTask();
			mHttpDeleteMaterialTask.execute(id);
		} else if (mHttpDeleteMaterialTask.getStatus() != AsyncTask.Status.RUNNING) {
			mHttpDeleteMaterialTask = new HttpDeleteMaterialTask();
			mHttpDeleteMaterialTask.execute(id);
		}
	}

	public void refreshViewTask() {
		if (mHttpRefreshViewTask == null) {
			mHttpRefreshViewTask = new HttpRefreshViewTask();
			mHttpRefreshViewTask.execute();
		} else if (mHttpRefreshViewTask.getStatus() != AsyncTask.Status.RUNNING) {
			mHttpRefreshViewTask = new HttpRefreshViewTask();
			mHttpRefreshViewTask.execute();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed and routed through finish, so running tasks are
		// cancelled; every other key event goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void finish() {
		// Cancelling first means a cancelled task's onPostExecute is not called after the activity
		// closes.
		cancleHttpDealProgress();
		super.finish();
	}

	/**
	 * The result code is 0 for success, -100 when nothing was selected, and any other value for a
	 * server failure; onPostExecute shows a different toast for each.
	 */
	private class HttpAddFoodTask extends AsyncTask<Integer, Process, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_ing.setVisibility(View.VISIBLE);
			activity_add_content.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			UtilsLog.printInfoLog(TAG, "===start add food===");
			int result = -100;
			if ((mGridItemToAdd != null) && (mGridItemToAdd.size() > 0)) {
				// Conversion runs on the background thread and writes the mFoodFridgeAddInfo
				// field.
				convertMaterialInfoToFoodInfo(params[0]);
				result = FoodHttp.foodFridgeAdd(myDeviceFood, mFoodFridgeAddInfo);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			UtilsLog.printInfoLog(TAG, "===end add food===result:" + result);

			progress_ing.setVisibility(View.INVISIBLE);
			activity_add_content.setVisibility(View.VISIBLE);
			if (result == 0) {
				UtilsHelper.onShowToast(mContext, R.string.food_add_ok);
				// A successful add reloads the device food so that the fragments redraw with the
				// new data.
				refreshViewTask();
			} else if (result == -100) {
				UtilsHelper.onShowToast(mContext, R.string.food_add_empty);
			} else {
				UtilsHelper.onShowToast(mContext, R.string.food_add_error);
			}
		}

	}

	private class HttpAddPurcahseTask extends
			AsyncTask<Integer, Process, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_ing.setVisibility(View.VISIBLE);
			activity_add_content.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			UtilsLog.printInfoLog(TAG, "===start add purchaseList===");
			int result = -100;
			if ((mGridItemToAdd != null) && (mGridItemToAdd.size() > 0)) {
				convertMaterialInfoToPurchaseFoodInfo();
				// nothing new to add counts as success
				if (mFoodBuyAddInfo.list.isEmpty()) {
					result = 0;
				} else {
					result = FoodHttp.foodBuyAdd(myDeviceFood, mFoodBuyAddInfo);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			UtilsLog.printInfoLog(TAG, "===end add purchaseList===result:"
					+ result);

			progress_ing.setVisibility(View.INVISIBLE);
			activity_add_content.setVisibility(View.VISIBLE);
			if (result == 0) {
				UtilsHelper.onShowToast(mContext, R.string.food_add_ok);
				// On success it refreshes, pokes the purchase list fragment's handler when one
				// exists, and closes this screen.
				refreshViewTask();
				if (FragmentPurchaseList.mHandler != null) {
					FragmentPurchaseList.mHandler
							.sendEmptyMessage(110061);
				}
				finish();
			} else if (result == -100) {
				UtilsHelper.onShowToast(mContext, R.string.food_add_empty);
			} else {
				UtilsHelper.onShowToast(mContext, R.string.food_add_error);
			}
		}

	}

	private class HttpDeleteMaterialTask extends
			AsyncTask<long[], Process, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_ing.setVisibility(View.VISIBLE);
			activity_add_content.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Integer doInBackground(long[]... params) {
			UtilsLog.printInfoLog(TAG, "===start delete material===");
			// The server's result code is passed through unchanged; only 0 counts as success in
			// onPostExecute.
			return FoodHttp.foodMaterialRemove(myDeviceFood, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			UtilsLog.printInfoLog(TAG, "===end delete material===result:"
					+ result);

			progress_ing.setVisibility(View.INVISIBLE);
			activity_add_content.setVisibility(View.VISIBLE);
			if (result == 0) {
				UtilsHelper.onShowToast(mContext, R.string.food_add_delete_ok);
				refreshViewTask();
			} else {
				UtilsHelper.onShowToast(mContext, R.string.food_add_delete_error);
			}
		}

	}

	// refresh view
	private class HttpRefreshViewTask extends
			AsyncTask<Params, Process, DeviceFood> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DeviceFood doInBackground(Params... params) {
			UtilsLog.printInfoLog(TAG, "===start refresh view===");
			// Fetches the whole DeviceFood again by the current device id; unlike the other tasks
			// it shows no progress layout.
			DeviceFood mDeviceFood = FoodManager.getInstance().getDeviceFood(
					myDeviceFood.deviceId);
			return mDeviceFood;
		}

		@Override
		protected void onPostExecute(DeviceFood result) {
			UtilsLog.printInfoLog(TAG, "===end refresh view===");
			// The fetched result replaces myDeviceFood only when FoodComm reports data; otherwise
			// the old data and views are kept.
			if (FoodComm.hasData()) {
				UtilsLog.printInfoLog(TAG, "===refresh view get data ok===");
				myDeviceFood = result;
				resetView();
			} else {
				UtilsLog.printInfoLog(TAG, "===refresh view get data empty===");
			}
		}

	}

}
