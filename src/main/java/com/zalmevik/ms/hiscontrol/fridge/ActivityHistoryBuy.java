/*
 * Lists past purchases so the user can tick entries and add them back to the purchase list.
 * onCreate copies FragmentPurchaseList.purchaseListHistory into a local list before initView
 * builds the adapter, whose constructor precomputes per-row check flags and which rows start a new
 * calendar day. Row clicks add or remove the entry's toString() text in selectid and refuse foods
 * already in purchaseListToday. The add button turns each selected entry into a FoodBuyAddInfo,
 * hands it to FragmentPurchaseList.addPurchaseFood, and finishes the activity.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyAddInfo;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodBuyInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActivityHistoryBuy extends Activity {

	private Context mContext;
	private HistoryListitemAdapter mAdapter;
	private ListView mHistoryList;
    private ImageButton mImBack;
	private ImageButton mImAddToPuchase;
	/**
	 * Holds the toString() text of each selected history entry; the add button matches these
	 * strings back against the list.
	 */
	private List<String> selectid = new ArrayList<String>();
	/**
	 * Local copy of the shared history list; entries added to or removed from the static list
	 * after onCreate do not appear here.
	 */
	private ArrayList<FoodBuyInfo> mPurchaseListHistory = new ArrayList<FoodBuyInfo>();
	private static final String TAG = "ActivityHistoryBuy";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mContext = this;
		// Must run before initView, because the adapter constructor reads mPurchaseListHistory to
		// build its per-row maps.
		initHistoryListDate();
		initView();
	}
	private void initHistoryListDate(){
		// A null static list leaves the local list empty, so the screen shows no rows.
		if(FragmentPurchaseList.purchaseListHistory==null){
			Log.v(TAG, "FragmentPurchaseList.purchaseListHistory is null");
		}else{
			Log.v(TAG, " FragmentPurchaseList.purchaseListHistory.size() is:"+FragmentPurchaseList.purchaseListHistory.size());
			mPurchaseListHistory.clear();
			for(int i=0;i<FragmentPurchaseList.purchaseListHistory.size();i++){
				mPurchaseListHistory.add(FragmentPurchaseList.purchaseListHistory.get(i));
			}
		}
		
	}
	private void initView() {
		mImBack = (ImageButton) findViewById(R.id.btn_back_history);
		mImAddToPuchase = (ImageButton) findViewById(R.id.btn_addtopurchasellist);
		// Starts disabled; selecting a food in a row click enables it.
		mImAddToPuchase.setEnabled(false);
		selectid.clear();
		mImBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 finish();		
			}
		});
		mImAddToPuchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For each selected string, each history entry whose toString() equals it becomes
				// a FoodBuyAddInfo carrying that entry's foodId and foodRemark.
				for(int i=0;i<selectid.size();i++){
					if(mPurchaseListHistory!=null){
						for(int j=0;j<mPurchaseListHistory.size();j++){
							if(selectid.get(i).equals(mPurchaseListHistory.get(j).toString())){
								FoodBuyAddInfo temp = new FoodBuyAddInfo();
								temp.add(mPurchaseListHistory.get(j).foodId,mPurchaseListHistory.get(j).foodRemark);
								FragmentPurchaseList.addPurchaseFood(temp);
							}
						}
					}
				}
				selectid.clear();
			finish();
				
			}
		});
		mHistoryList = (ListView) findViewById(R.id.historylistView);
		mAdapter = new HistoryListitemAdapter(mContext);
		mHistoryList.setAdapter(mAdapter);
		
	}
	/**
	 * Adapter over mPurchaseListHistory. It caches each row's view by position and keeps
	 * per-position maps for the initial check state and for date-header visibility.
	 */
	public class HistoryListitemAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
        /**
         * Row views cached by position. getView uses these instead of convertView, so each row is
         * inflated only once.
         */
        private HashMap<Integer, View> mView;
        /**
         * Initial check state per position, all false. Row clicks change the checkbox and selectid
         * but never this map.
         */
        public HashMap<Integer, Boolean> ischeck;
        /**
         * True where a row's day differs from the previous row's day, so the date header appears
         * only on the first row of each run of same-day purchases.
         */
        public HashMap<Integer, Boolean> isshown;
        
        public HistoryListitemAdapter(Context context) {
        	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	mView = new HashMap<Integer, View>();
        	ischeck = new HashMap<Integer, Boolean>();
        	isshown = new HashMap<Integer, Boolean>();
            if (mPurchaseListHistory != null){
            	int tempyear = 0;
    			int tempmonth = 0;
    			int tempday = 0;
    			for(int i=0;i<mPurchaseListHistory.size();i++){
    				
    				ischeck.put(i, false);
    				selectid.clear();
    				selectid.removeAll(mPurchaseListHistory);
			    	
    				// foodEnteringDate is in seconds, so it is multiplied by 1000 to get
    				// milliseconds. For example, 86400 becomes 86,400,000 ms, one day after the
    				// epoch; Calendar then reads it in the default time zone.
    				long data = mPurchaseListHistory.get(i).foodEnteringDate;
    				Date fooddate = new java.sql.Date(data * 1000);
    				Calendar foodcal = Calendar.getInstance();
    				foodcal.setTime(fooddate);
    				//年、月、日
    				int year = foodcal.get(Calendar.YEAR); 
    				// Calendar months are 0-based (January is 0), hence the +1.
    				int month = foodcal.get(Calendar.MONTH)+1;
    				int day = foodcal.get(Calendar.DAY_OF_MONTH);
    				if(i==0){
    					isshown.put(i, true);
    					tempyear = year;
            			tempmonth = month;
            			tempday = day;
    				}else{
    					// tempyear/month/day always hold the previous row's date, so only adjacent
    					// rows are grouped. Days A, A, B, A give headers true, false, true, true.
    					if(year==tempyear&&month==tempmonth&&day==tempday){
    						isshown.put(i, false);
    					}else{
    						tempyear = year;
                			tempmonth = month;
                			tempday = day;
    						isshown.put(i, true);
    					}
    				}
    		}
			}
        }
		@Override
		public int getCount() {
			// With no history the list has zero rows, so getView is never asked for a position.
			return mPurchaseListHistory != null ? mPurchaseListHistory.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mPurchaseListHistory != null ? mPurchaseListHistory.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing in this class reads the id.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cached view takes precedence, so once a position is built its texts, header and
			// checkbox keep the state they got on first display plus any later clicks.
			View view = mView.get(position);
			final int temp = position;
			if (view == null && mPurchaseListHistory != null) {
				view = inflater.inflate(R.layout.list_history, null);
				LinearLayout layout_data = (LinearLayout) view.findViewById(R.id.layout_history_time);
				TextView txtBuyData = (TextView) view.findViewById(R.id.txt_histoty_data);
				TextView txtFoodname = (TextView) view.findViewById(R.id.history_food_name);
				TextView txtBuyTime = (TextView) view.findViewById(R.id.history_food_time);
				
				final CheckBox ceb = (CheckBox) view.findViewById(R.id.history_food_check_box);			
				txtFoodname.setText(String.valueOf(mPurchaseListHistory.get(position).foodName)+"");
				long datatime = mPurchaseListHistory.get(position).foodEnteringDate;
				Date fooddate = new java.sql.Date(datatime * 1000);
				Calendar foodcal = Calendar.getInstance();
				foodcal.setTime(fooddate);
				//时分（24 小时制）
				int hour = foodcal.get(Calendar.HOUR_OF_DAY); 
				int minute = foodcal.get(Calendar.MINUTE); 
				// Pads hour and minute to two digits, so 9:05 shows as "09:05".
				String sHour = String.valueOf(hour);
				String sMinute = String.valueOf(minute);
				if(hour<10){
					sHour = "0"+sHour;
				}
				if(minute<10){
					sMinute = "0"+sMinute;
				}
				String time = sHour+":"+sMinute;
				txtBuyTime.setText(time);
				//月、日
				int month = foodcal.get(Calendar.MONTH)+1;
				int day = foodcal.get(Calendar.DAY_OF_MONTH);
				// Month and day are not padded; March 7 shows as "3-7".
				String data = String.valueOf(month)+"-"+String.valueOf(day);
				txtBuyData.setText(data);
				
				// Unboxing is safe here because the constructor filled isshown and ischeck for
				// every position of the same list.
				if(isshown.get(temp))
				{
					layout_data.setVisibility(View.VISIBLE);
				}
				else
					layout_data.setVisibility(View.GONE);
				
				ceb.setChecked(ischeck.get(position));
				// A long press is consumed without action, so releasing it does not also fire the
				// click listener below.
				view.setOnLongClickListener(new Onlongclick());		
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unticking removes the entry's text from selectid; the add button stays
						// enabled even if selectid becomes empty.
						if(ceb.isChecked())
						{
							ceb.setChecked(false);
							selectid.remove(mPurchaseListHistory.get(temp).toString());
						}
						else
						{
							//判断是否添加过已存在的
							if(FragmentPurchaseList.purchaseListToday != null && FragmentPurchaseList.purchaseListToday.size() > 0){
								boolean isSameFood = false;
								for(int i = 0;i < FragmentPurchaseList.purchaseListToday.size();i++){
									if(mPurchaseListHistory.get(temp).foodId == FragmentPurchaseList.purchaseListToday.get(i).foodId){
										isSameFood = true;
										// When the refused food would have been the first
										// selection, the add button stays disabled.
										if(selectid.size() == 0){
											mImAddToPuchase.setEnabled(false);
										}
									}
								}
								if(isSameFood){
									ceb.setChecked(false);
									Toast.makeText(mContext, "该食品已经添加", Toast.LENGTH_SHORT).show();
									return;
								}
								mImAddToPuchase.setEnabled(true);
								ceb.setChecked(true);
								selectid.add(mPurchaseListHistory.get(temp).toString());
							}else{
								mImAddToPuchase.setEnabled(true);
								ceb.setChecked(true);
								selectid.add(mPurchaseListHistory.get(temp).toString());
							}
						}	
					}
				});
				mView.put(position, view);
			}
			return view;	
		}

		/**
		 * Listener that swallows long presses so they have no effect on rows.
		 */
		class Onlongclick implements View.OnLongClickListener {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}	
		}
		}

		
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){			
			// Back key-down finishes the activity and is consumed.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==0){
				finish();
				return true;
			}
			return super.dispatchKeyEvent(event);	
	}		
	
    @Override
    public void finish()
    {       	
    	super.finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
