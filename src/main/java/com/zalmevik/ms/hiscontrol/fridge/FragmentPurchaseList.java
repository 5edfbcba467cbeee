/*
 * Shows a fridge's shopping list for the current day and lets the user add, delete and edit
 * entries. Items come from FoodComm.getDeviceFood() and are split into today and history lists by
 * their entry date; only today's items are shown. Add, edit and delete requests run as runnables
 * on a cached thread pool and post result codes to MainHandler, which shows a toast and, on a
 * success code, reloads the lists and rebuilds the adapter. The pool, handler and device in static
 * fields are set only in initHandler during onCreateView, so the static entry points depend on
 * that call having run. Each selection change creates a new adapter, because the adapter reads
 * isMulChoice and isSelectedall only in its constructor.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyAddInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FragmentPurchaseList extends Fragment {
	
	/**
	 * 购买清单业务实现类。 提供时间购买清单界面刷新，新增购买物品，删除购买物品，购买物品的业务实现功能
	 */
	private static final String TAG = "FragmentPurchaseList";

	/**
	 * Creates pool threads in the security manager's thread group if there is one, otherwise in
	 * the caller's group, and names each one "Dlna" plus the runnable's class name; a stack size
	 * of 0 leaves the stack size to the platform.
	 */
	private class DlnaThreadFactory implements ThreadFactory {

		private ThreadGroup group;

		public DlnaThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
		}

		public Thread newThread(Runnable r) {
			Thread ret = new Thread(group, r, "Dlna" + r.getClass().getName(),
					0);
			return ret;
		}
	}

	/**
	 * Uses the discard policy, so a rejected task is dropped without an exception and no result
	 * message is posted for it.
	 */
	private class RejectedHandler extends ThreadPoolExecutor.DiscardPolicy {

		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			super.rejectedExecution(r, executor);
		}

	}

	/**
	 * Has no core threads, an unbounded maximum and a SynchronousQueue, so each task goes straight
	 * to an idle thread or to a new one. Threads left idle for 60 seconds end.
	 */
	private class ThreadPool extends ThreadPoolExecutor {
		public ThreadPool() {
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), new DlnaThreadFactory(),
					new RejectedHandler());
		}
	}

	private Context mContext;

	private View mPurchaseView = null;
	private PurchaseListitemAdapter adapter;
	private ListView mPurchaseList = null;
	private TextView mTextToday;
	private ImageButton mImBtnAdd;
	private ImageButton mImBtnDelete;
	private ImageButton mImBtnDeleteAll;
	private Button mBtnDeleteCancel;
	private Button mBtnDeleteok;
	private LinearLayout mLayoutAddanddelete;
	private LinearLayout mLayoutdelete;
	private RelativeLayout mLayoutSelectall;
	/**
	 * Holds the toString() values of the checked items from purchaseListToday; the delete handler
	 * matches them back to items by string equality.
	 */
	private List<String> selectid = new ArrayList<String>();
	/**
	 * This field and the next two are written by initHandler and read by the static entry points
	 * and the runnables they create.
	 */
	private static ThreadPool mThreadPool = null;
	private static MainHandler mMainHandler = null;
	private static DeviceInfo mDevice = null;
	/**
	 * Rebuilt by initPurchaseListDate; the adapter reads purchaseListToday directly, so the list's
	 * order defines the row positions.
	 */
	public static ArrayList<FoodBuyInfo> purchaseListToday = new ArrayList<FoodBuyInfo>();
	public static ArrayList<FoodBuyInfo> purchaseListHistory = new ArrayList<FoodBuyInfo>();

	/**
	 * MainHandler dispatches on these codes, which the runnables post. For a success code, arg1
	 * holds the value returned by FoodHttp.
	 */
	public static final int EVT_DELETE_FOOD_SUCC = 1;
	public static final int EVT_DELETE_FOOD_ERR = 2;
	public static final int EVT_ADD_FOOD_SUCC = 3;
	public static final int EVT_ADD_FOOD_ERR = 4;
	public static final int EVT_EDIT_LIST_SUCC = 7;
	public static final int EVT_EDIT_LIST_ERR = 8;

	private boolean isMulChoice = false;
	private boolean isSelectedall = false;
	private String mToDayHour;

	private ArrayList<FoodBuyInfo> purchaseList = new ArrayList<FoodBuyInfo>();
	/**
	 * Public entry for other components: 110061 reloads the lists and 110050 leaves multi-select
	 * mode.
	 */
	public static Handler mHandler = null;
	/**
	 * Suppresses the "no food" toast only for the first load that finds an empty list.
	 */
	private boolean isFirstUse = true;
	public static DeviceFood myDeviceFood;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle bundle) {
		mContext = getActivity();
		mPurchaseView = inflator.inflate(R.layout.fragment_purchaselist,
				container, false);
		// initView must run before initPurchaseListDate, which writes to mTextToday and
		// mPurchaseList.
		initView();
		initHandler();
		initPurchaseListDate();
		Log.v(TAG, "onCreateView");
		return mPurchaseView;
	}

	private void initHandler() {
		mThreadPool = new ThreadPool();
		mMainHandler = new MainHandler();
		mDevice = new DeviceInfo();
		// The DeviceInfo created just above is replaced by the database record found for
		// FridgeMainActivtiy.wifiId.
		mDevice = HisControlMainActivity.mDbDeviceInfoHelper
				.findOneData(FridgeMainActivtiy.wifiId);
		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 110061:// 界面刷新
					initPurchaseListDate();
					break;

				// Resets the flags before creating the adapter, because the adapter constructor
				// reads them. The layout visibility is left unchanged here, unlike the cancel
				// button's handler.
				case 110050:// 退出多选模式
					isMulChoice = false;
					isSelectedall = false;
					selectid.clear();
					adapter = new PurchaseListitemAdapter(mContext,
							mBtnDeleteok);
					mPurchaseList.setAdapter(adapter);
					break;

				default:
					break;
				}

			}

		};
	}

	/**
	 * Runs on the pool, and its runnable reads mMainHandler and mDevice in its constructor, so
	 * initHandler must have run first.
	 */
	public static void editPurchaseFood(long purchaseid, long foodid,
			String remark) {
		mThreadPool.execute(new EditPurchaseFoodSync(purchaseid, foodid, remark));
	}

	public static void deletePurchaseFood(long[] purchaseid) {
		mThreadPool.execute(new RemovePurchaseFoodSync(mDevice.dev_wgDeviceId,
				purchaseid, mMainHandler));
	}

	public static void addPurchaseFood(FoodBuyAddInfo data) {
		mThreadPool.execute(new AddPurchaseFoodSync(mDevice.dev_wgDeviceId,
				data, mMainHandler));

	}

	/**
	 * Clears both static lists, then shows today's month-day label. It sorts each buy-list entry
	 * into today or history by comparing its year, month and day with the current date in the
	 * default time zone. It ends by leaving multi-select mode and rebuilding the adapter.
	 */
	private void initPurchaseListDate() {
		purchaseListToday.clear();
		purchaseListHistory.clear();
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH) + 1;
		int curDate = cal.get(Calendar.DATE);

		// Only the month is zero-padded: 5 March gives "03-5" and 25 November gives "11-25".
		if (curMonth < 10) {
			mToDayHour = "0" + String.valueOf(curMonth) + "-"
					+ String.valueOf(curDate);
		} else
			mToDayHour = String.valueOf(curMonth) + "-"
					+ String.valueOf(curDate);

		mTextToday.setText(mToDayHour);
		myDeviceFood = FoodComm.getDeviceFood();

		if (myDeviceFood != null
				&& null != myDeviceFood.mFoodBuy
				&& null != myDeviceFood.mFoodBuy.mBuyList
				&& myDeviceFood.mFoodBuy.mBuyList.size() > 0) {
			// The list is assigned, not copied, so purchaseList is the same list object as
			// mBuyList.
			purchaseList = myDeviceFood.mFoodBuy.mBuyList;
			Log.v(TAG, "purchaseList size is :" + purchaseList.size());
			for (int i = 0; i < purchaseList.size(); i++) {
				long data = purchaseList.get(i).foodEnteringDate;
				// foodEnteringDate is in seconds, so it is multiplied by 1000 for Date. A value of
				// 0 maps to 1970 and goes to history.
				Date fooddate = new Date(data * 1000);
				Calendar foodcal = Calendar.getInstance();
				foodcal.setTime(fooddate);

				if ((foodcal.get(Calendar.YEAR) == curYear)
						&& (foodcal.get(Calendar.MONTH) + 1 == curMonth)
						&& (foodcal.get(Calendar.DATE) == curDate)) {

					purchaseListToday.add(purchaseList.get(i));

				} else {
					purchaseListHistory.add(purchaseList.get(i));
				}
			}

		} else {
			// An empty or missing list leaves both static lists empty. After the first load, it
			// also shows the "no food" toast.
			if (!isFirstUse)
				UtilsHelper.onShowToast(mContext, R.string.food_add_none);
			else
				isFirstUse = false;
		}
		isMulChoice = false;
		isSelectedall = false;
		selectid.clear();
		adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
		mPurchaseList.setAdapter(adapter);

	}

	/**
	 * Sends EVT_ADD_FOOD_SUCC with the result of FoodHttp.foodBuyAdd in arg1, or EVT_ADD_FOOD_ERR
	 * if any exception is thrown.
	 */
	private static class AddPurchaseFoodSync implements Runnable {
		private String mDeviceid = null;
		private Handler mHandler = null;
		private FoodBuyAddInfo mInfo = null;

		public AddPurchaseFoodSync(String deviceId, FoodBuyAddInfo info,
				Handler handler) {
			super();
			this.mHandler = handler;
			this.mDeviceid = deviceId;
			this.mInfo = info;
		}

		@Override
		public void run() {
			// The message is obtained before the try block, so the single message carries either
			// outcome.
			Message msg = Message.obtain();
			try {
				int result = FoodHttp.foodBuyAdd(FoodComm.getDeviceFood(),
						mInfo);

				msg.what = FragmentPurchaseList.EVT_ADD_FOOD_SUCC;
				msg.arg1 = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FragmentPurchaseList.EVT_ADD_FOOD_ERR;
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Unlike the other two runnables, it takes its handler and device ID from the outer class's
	 * static fields in the constructor.
	 */
	private static class EditPurchaseFoodSync implements Runnable {
		private String mDeviceid = null;
		private long mPurchaseFoodId;
		private String mRemarks = null;
		private Handler mHandler = null;
		private long mFoodId;

		public EditPurchaseFoodSync(long purchasefoodid, long foodid,
				String remarks) {
			super();
			this.mHandler = FragmentPurchaseList.mMainHandler;
			this.mDeviceid = FragmentPurchaseList.mDevice.dev_wgDeviceId;
			this.mFoodId = foodid;
			this.mPurchaseFoodId = purchasefoodid;
			this.mRemarks = remarks;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				int result = FoodHttp.foodBuyEdit(FoodComm.getDeviceFood(),
						mPurchaseFoodId, mFoodId, mRemarks);
				msg.what = FragmentPurchaseList.EVT_EDIT_LIST_SUCC;
				msg.arg1 = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FragmentPurchaseList.EVT_EDIT_LIST_ERR;
			}

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Sends EVT_DELETE_FOOD_SUCC with the result of FoodHttp.foodBuyRemove in arg1, or
	 * EVT_DELETE_FOOD_ERR on any exception.
	 */
	private static class RemovePurchaseFoodSync implements Runnable {

		private String mDeviceid = null;
		private Handler mHandler = null;
		private long[] mPurchaseid = null;

		public RemovePurchaseFoodSync(String deviceid, long[] purchaseid,
				Handler handler) {
			super();
			this.mHandler = handler;
			this.mDeviceid = deviceid;
			// The array is cloned, so later writes to the caller's array do not change the IDs
			// that are sent.
			this.mPurchaseid = purchaseid.clone();
			for (int i = 0; i < mPurchaseid.length; i++) {
				Log.v(TAG, " mPurchaseid=" + mPurchaseid[i]);
			}
		}

		@Override
		public void run() {
			Message msg = Message.obtain();

			try {
				int result = FoodHttp.foodBuyRemove(FoodComm.getDeviceFood(),
						mPurchaseid);
				msg.what = FragmentPurchaseList.EVT_DELETE_FOOD_SUCC;
				msg.arg1 = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FragmentPurchaseList.EVT_DELETE_FOOD_ERR;
			}

			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Looks up every widget, creates the first adapter and installs the button listeners. The date
	 * label set here is overwritten by initPurchaseListDate.
	 */
	private void initView() {
		mPurchaseList = (ListView) mPurchaseView
				.findViewById(R.id.puchaselistView);
		mLayoutSelectall = (RelativeLayout) mPurchaseView
				.findViewById(R.id.layout_selectall);
		mLayoutdelete = (LinearLayout) mPurchaseView
				.findViewById(R.id.layout_delete);
		mLayoutAddanddelete = (LinearLayout) mPurchaseView
				.findViewById(R.id.layout_addanddelete);
		mTextToday = (TextView) mPurchaseView.findViewById(R.id.text_todayhour);
		mTextToday.setText(this.mToDayHour);
		mImBtnAdd = (ImageButton) mPurchaseView.findViewById(R.id.image_add);
		mImBtnDelete = (ImageButton) mPurchaseView
				.findViewById(R.id.image_delete);
		mImBtnDeleteAll = (ImageButton) mPurchaseView
				.findViewById(R.id.btn_purchasedeleteall);
		mImBtnDeleteAll.setSelected(false);
		mBtnDeleteCancel = (Button) mPurchaseView
				.findViewById(R.id.btn_delete_cancel);
		mBtnDeleteok = (Button) mPurchaseView.findViewById(R.id.btn_delete_ok);
		adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
		mPurchaseList.setAdapter(adapter);

		mImBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startFoodAddInterface();

			}
		});

		// Turns each selected string into a purchaseFoodId, at the same index, by finding a today
		// item with an equal toString(). It removes that item locally and then sends one removal
		// request for all IDs. If a selected string matches no item, its slot keeps the default 0.
		mBtnDeleteok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isMulChoice = false;
				int size = selectid.size();
				long[] purchaseid = new long[size];
				for (int i = 0; i < selectid.size(); i++) {

					if (purchaseListToday != null) {
						for (int j = 0; j < purchaseListToday.size(); j++) {
							if (selectid.get(i).equals(
									purchaseListToday.get(j).toString())) {
								purchaseid[i] = purchaseListToday.get(j).purchaseFoodId;
								purchaseListToday.remove(j);
							}
						}

					}

				}

				// The request runs in the background. If its result is EVT_DELETE_FOOD_SUCC,
				// MainHandler reloads the lists from FoodComm.
				mThreadPool.execute(new RemovePurchaseFoodSync(mDevice.dev_wgDeviceId,
						purchaseid, mMainHandler));

				// Rebuilds the adapter after isMulChoice is set to false, so rows show without
				// checkboxes, and restores the add/delete bar.
				selectid.clear();
				adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
				mPurchaseList.setAdapter(adapter);
				isSelectedall = false;
				mLayoutAddanddelete.setVisibility(View.VISIBLE);
				mLayoutdelete.setVisibility(View.GONE);
				mLayoutSelectall.setVisibility(View.GONE);
				mImBtnDeleteAll.setSelected(false);

			}
		});

		mBtnDeleteCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isMulChoice = false;
				isSelectedall = false;
				selectid.clear();
				adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
				mPurchaseList.setAdapter(adapter);

				mLayoutAddanddelete.setVisibility(View.VISIBLE);
				mLayoutdelete.setVisibility(View.GONE);
				mLayoutSelectall.setVisibility(View.GONE);
				mImBtnDeleteAll.setSelected(false);

			}
		});

		// Enters multi-select mode: it swaps the add/delete bar for the delete bar and shows
		// select-all. It then builds a new adapter while isMulChoice is true and isSelectedall is
		// false, so every checkbox is visible and unchecked.
		mImBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLayoutAddanddelete.setVisibility(View.GONE);
				mLayoutdelete.setVisibility(View.VISIBLE);
				mLayoutSelectall.setVisibility(View.VISIBLE);
				isMulChoice = true;
				isSelectedall = false;
				selectid.clear();
				if (purchaseListToday != null) {
					for (int i = 0; i < purchaseListToday.size(); i++) {
						adapter.visiblecheck.put(i, View.VISIBLE);

					}
				}

				adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
				mPurchaseList.setAdapter(adapter);

			}
		});

		// The button's selected state is the select-all toggle. The new adapter fills selectid
		// with every today item when isSelectedall is true, and leaves it empty otherwise.
		mImBtnDeleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mImBtnDeleteAll.isSelected() != true) {
					mImBtnDeleteAll.setSelected(true);
					isMulChoice = true;
					isSelectedall = true;
					selectid.clear();
				} else {
					mImBtnDeleteAll.setSelected(false);
					isMulChoice = true;
					isSelectedall = false;
					selectid.clear();

				}
				adapter = new PurchaseListitemAdapter(mContext, mBtnDeleteok);
				mPurchaseList.setAdapter(adapter);
			}
		});
	}

	/**
	 * Caches one row view per position in mView. The ischeck and visiblecheck maps, filled for
	 * every position in the constructor, give each row's initial checkbox state. Because rows are
	 * cached and reused, a change of mode only shows after a new adapter is set.
	 */
	public class PurchaseListitemAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Button txtcount;
		private HashMap<Integer, View> mView;
		public HashMap<Integer, Boolean> ischeck;
		public HashMap<Integer, Integer> visiblecheck;

		@SuppressWarnings("static-access")
		public PurchaseListitemAdapter(Context context, Button txtcount) {
			this.txtcount = txtcount;
			inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			mView = new HashMap<Integer, View>();
			visiblecheck = new HashMap<Integer, Integer>();
			ischeck = new HashMap<Integer, Boolean>();

			if (isMulChoice && purchaseListToday != null) {
				// Select-all marks every row and adds every item's string to selectid. With 3
				// items, the delete button reads "删除(3)".
				if (isSelectedall) {
					selectid.clear();
					for (int i = 0; i < purchaseListToday.size(); i++) {
						ischeck.put(i, true);
						visiblecheck.put(i, View.VISIBLE);
						txtcount.setText("删除(" + purchaseListToday.size() + ")");
						selectid.add(purchaseListToday.get(i).toString());
					}
				} else {
					// In multi-select without select-all, every row is unchecked and visible and
					// selectid is cleared.
					for (int i = 0; i < purchaseListToday.size(); i++) {
						ischeck.put(i, false);
						visiblecheck.put(i, View.VISIBLE);
						txtcount.setText("删除");
						selectid.clear();
						selectid.removeAll(purchaseListToday);
					}
				}
			} else if (purchaseListToday != null) {
				// Outside multi-select, checkboxes are hidden and the delete button shows no
				// count.
				if (purchaseListToday.size() == 0) {
					txtcount.setText("删除");
				} else
					for (int i = 0; i < purchaseListToday.size(); i++) {
						ischeck.put(i, false);
						txtcount.setText("删除");
						visiblecheck.put(i, View.GONE);
					}
			}
		}

		@Override
		public int getCount() {
			if (null != purchaseListToday)
				return purchaseListToday.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if (null != purchaseListToday)
				return purchaseListToday.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Returns the cached view if there is one and ignores convertView, so each position is
			// inflated once per adapter.
			if (mView.get(position) != null)
				view = mView.get(position);
			else {
				if (purchaseListToday != null) {
					view = inflater.inflate(R.layout.list_purchase, null);
					TextView txtFoodname = (TextView) view
							.findViewById(R.id.purchasefood_name);
					TextView txtBuyData = (TextView) view
							.findViewById(R.id.purchasefood_data);
					TextView txtFoodMask = (TextView) view
							.findViewById(R.id.purchasefood_mask);

					final CheckBox ceb = (CheckBox) view
							.findViewById(R.id.purchasefood_select);

					txtFoodname.setText(String
							.valueOf(purchaseListToday.get(position).foodName));
					txtFoodMask.setText(purchaseListToday.get(position).foodRemark);

					// Shows the entry time as zero-padded hour and minute in the default time
					// zone, for example 9 and 5 give "09:05".
					long datatime = purchaseListToday.get(position).foodEnteringDate;
					Date fooddate = new Date(datatime * 1000);
					Calendar foodcal = Calendar.getInstance();
					foodcal.setTime(fooddate);

					int Hour = foodcal.get(Calendar.HOUR_OF_DAY);
					int Min = foodcal.get(Calendar.MINUTE);
					String Hours = String.valueOf(Hour);
					String Seconds = String.valueOf(Min);
					if (Hour < 10)
						Hours = "0" + Hours;

					if (Min < 10)
						Seconds = "0" + Seconds;
					String foodHourMinute = Hours + ":" + Seconds;
					txtBuyData.setText(foodHourMinute);
					// Unboxes the map values filled in the constructor. A position added to
					// purchaseListToday after the adapter was built has no entry.
					ceb.setChecked(ischeck.get(position));
					ceb.setVisibility(visiblecheck.get(position));
					// A long press opens the edit dialog, placed at the bottom of the window, with
					// the item's purchase ID, name and remark. It returns false, so the long press
					// is not reported as consumed.
					view.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							DialogPuchaseFood dialogFoodInfo = new DialogPuchaseFood(
									mContext,
									R.style.workmode_dialog_style,
									purchaseListToday.get(position).purchaseFoodId,
									purchaseListToday.get(position).foodName, 
									purchaseListToday.get(position).foodRemark);
							dialogFoodInfo.getWindow().getAttributes().gravity = Gravity.BOTTOM;
							dialogFoodInfo.show();
							return false;
						}
					});
					// In multi-select, a tap toggles the checkbox, adds or removes the item's
					// string in selectid and updates the count. For example, 2 of 3 checked shows
					// "删除(2)" and clears the select-all button's selected state.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isMulChoice == true) {
								if (ceb.isChecked()) {
									ceb.setChecked(false);
									selectid.remove(purchaseListToday
											.get(position).toString());
								} else {
									ceb.setChecked(true);
									selectid.add(purchaseListToday.get(position)
											.toString());
								}
								txtcount.setText("删除(" + selectid.size() + ")");
								if (selectid.size() == purchaseListToday.size()) {
									mImBtnDeleteAll.setSelected(true);
								} else
									mImBtnDeleteAll.setSelected(false);

							}
						}
					});
					mView.put(position, view);
				} else
					view = null;
			}
			return view;
		}
	}

	/**
	 * Created in initHandler with the no-argument constructor, so messages are handled on that
	 * thread's Looper. That lets the runnables report results from pool threads.
	 */
	private class MainHandler extends Handler {
		public MainHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVT_DELETE_FOOD_SUCC:
				Log.v(TAG, "delete buy list success");
				// An arg1 of 0 counts as success. Any other value counts as failure, but the list
				// is still reloaded.
				if (msg.arg1 == 0) {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_deletesuccess);
				} else {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_deletefailed);
				}
				initPurchaseListDate();
				break;
			// A request that threw only shows the failure toast and does not reload the list.
			case EVT_DELETE_FOOD_ERR:
				UtilsHelper.onShowToast(mContext,
						R.string.str_purchase_deletefailed);
				break;
			case EVT_ADD_FOOD_SUCC:
				Log.v(TAG, "add buy list success");
				if (msg.arg1 == 0) {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_addsuccess);
				} else {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_addfailed);
				}
				initPurchaseListDate();
				break;
			case EVT_ADD_FOOD_ERR:
				UtilsHelper.onShowToast(mContext,
						R.string.str_purchase_addfailed);
				break;
			case EVT_EDIT_LIST_SUCC:
				Log.v(TAG, "edit buy list success");
				if (msg.arg1 == 0) {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_marksuccess);
				} else {
					UtilsHelper.onShowToast(mContext,
							R.string.str_purchase_markfailed);
				}
				initPurchaseListDate();
				break;
			case EVT_EDIT_LIST_ERR:
				UtilsHelper.onShowToast(mContext,
						R.string.str_purchase_markfailed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens AddFood only when the device food data has at least one room and one food material;
	 * otherwise it shows the "no food" toast.
	 */
	private void startFoodAddInterface() {

		if (FoodComm.getDeviceFood() != null&&FoodComm.getDeviceFood().mRooms!=null&&FoodComm.getDeviceFood().mRooms.size()>0&&FoodComm.getDeviceFood().mFoodMaterial!=null&&FoodComm.getDeviceFood().mFoodMaterial.size()>0) {

			Intent intent = new Intent(getActivity(), AddFood.class);
			Bundle mbundle = new Bundle();
			// Passes the extra from=purchaselist to AddFood.
			mbundle.putString("from", "purchaselist");
			intent.putExtras(mbundle);
			intent.setFlags(268435456);
			startActivity(intent);
		} else {
			UtilsHelper.onShowToast(mContext, R.string.food_add_none);
		}

	}
}
