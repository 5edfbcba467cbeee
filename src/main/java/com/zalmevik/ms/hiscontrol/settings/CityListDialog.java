/*
 * Lets the user pick a location in two steps: first a top-level list that AreaInfoProvider
 * delivers asynchronously, then a flat list of cities, each followed by its sub-areas. onStart
 * registers the dialog as the provider's listener and requests the top-level data. OnProvinceInfo
 * stores that data in locList and posts a message to uiHandler, which refreshes the adapter on the
 * thread that ran onCreate. The adapter reads the shared locList field directly, so the visible
 * level changes when locList is swapped and notifyDataSetChanged is called. Every click reports
 * the current location text through IPersonInfoCallBack; the first click moves to the city level
 * and the second one dismisses the dialog.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.areainfo.AreaInfoProvider;
import com.zalmevik.ms.hiscontrol.areainfo.Location;

import java.util.ArrayList;
import java.util.List;

public class CityListDialog extends Dialog implements AreaInfoProvider.AreaInfoListener {

    private static final String TAG = "CITYLIST";
    /**
     * Message code that uiHandler treats as a request to refresh the list; any other code is
     * ignored.
     */
    private static final int UPDATEDAILOG = 0x0002;
    
    /*location level*/
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    
    private Context mContext = null;
    private WindowManager mWindowManager = null;
    private IPersonInfoCallBack mCallBack = null;
    
    private CityListViewAdapter mAdapter;
    private ListView mCityListView = null;
    private TextView tx_locinfo = null;
    private AreaInfoProvider mAreaInfoProvider;

    private String location = null;
    private String Province = null;
    private String City = null;
    private String prefix = null;
    private List<Location> cityList = null;
    private List<Location> zoneList = null;
    private List<Location> locList = null;
    
    /**
     * Decides what a click means. It starts at the province level, becomes LEVEL_CITY after any
     * click, and OnProvinceInfo sets it back to LEVEL_PROVINCE.
     */
    private int LocLevel = LEVEL_PROVINCE;
    
    private Handler uiHandler;

    public CityListDialog(Context context, int theme, WindowManager wm, IPersonInfoCallBack callback,
            Bundle bundle) {
        super(context, theme);

        mContext = context;
        mCallBack = callback;
        mWindowManager = wm;
        // The bundle must not be null. A missing key yields "", which findViews shows as the
        // no-location text.
        location = bundle.getString("LOCATION", "");
        
        cityList = new ArrayList<Location>();
        zoneList = new ArrayList<Location>();
        
        // Prefix placed before every text written to tx_locinfo.
        prefix = mContext.getResources().getString(R.string.location) + ":";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings_loclist);

        findViews();
        adjustDialogWidth();
        
        // uiHandler must exist before OnProvinceInfo posts to it. That order holds because the
        // listener is registered in onStart, which runs after onCreate.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATEDAILOG:
                        Log.d(TAG, "update dialog listview");
                        mAdapter.notifyDataSetChanged();
                        break;

                    default:
                        return;
                }
                
            }
            
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The adapter is rebuilt on each start with selection id 0, so no row is highlighted
        // unless an entry's id is 0.
        mAdapter = new CityListViewAdapter(mContext);
        mAdapter.setSelectId(0);

        mCityListView.setAdapter(mAdapter);
        setClickListeners();
        
        mAreaInfoProvider = AreaInfoProvider.getUniqueInstance(mContext);
        Log.d(TAG, "Add area information listener");
        mAreaInfoProvider.addAreaInfoListener(CityListDialog.this);
        Log.d(TAG, "Create city info dialog...");
        // The result arrives later through OnProvinceInfo, not as a return value.
        mAreaInfoProvider.getProvices(4);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Remove area information listener");
        // Unregistering stops the provider from calling back into the dialog once it is hidden.
        mAreaInfoProvider.rmAreaInfoListener(this);
        if (locList != null) {
            locList.clear();
        }
        
        if (cityList != null) {
            cityList.clear();
        }
        
        if (zoneList != null) {
            zoneList.clear();
        }   
    }
    
    private void findViews() {
        mCityListView = (ListView) findViewById(R.id.lv_location);
        tx_locinfo = (TextView) findViewById(R.id.tx_location_info);
        // location is never null here because the constructor read it with a "" default.
        if (location.length() == 0)
            tx_locinfo.setText(prefix + mContext.getResources().getString(R.string.nolocaltion));
        else
            tx_locinfo.setText(prefix + location);
    }

    private void setClickListeners() {
        mCityListView.setOnItemClickListener(new CityListViewItemClick());
    }

    /**
     * Calculate and adjust dialog size as screen width
     */
    private void adjustDialogWidth() {
        Display ndisplay = mWindowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog to the full display width; the height stays as the theme sets it.
        lp.width = ndisplay.getWidth();
        getWindow().setAttributes(lp);
    }

    private class CityListViewItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
            // A top-level click fetches that entry's cities synchronously and builds the next list
            // to show.
            if(LocLevel == LEVEL_PROVINCE) {
                Province = locList.get(postion).getName();
                location = Province;
                
                mAdapter.setSelectId(locList.get(postion).getId());
                
                cityList.clear();
                // The cast requires checkoutCities to return an ArrayList; any other List type
                // throws ClassCastException here.
                ArrayList<Location> tmpCityList = (ArrayList<Location>) mAreaInfoProvider.checkoutCities(locList.get(postion).getId());
                
                for (int i = 0; i < tmpCityList.size(); i++) {                  
                    cityList.add(tmpCityList.get(i));
                }
                
                // Flatten each city followed by its zones, named "city zone"
                zoneList.clear();
                // Example: city A with zones x and y, and city B with none, gives zoneList [A, "A
                // x", "A y", B].
                for (int i = 0; i < cityList.size(); i++) {
                    String cityName = cityList.get(i).getName();
                    
                    zoneList.add(zoneList.size(), cityList.get(i));
                    ArrayList<Location> tmpZoneList = (ArrayList<Location>) mAreaInfoProvider.checkoutCities(cityList.get(i).getId());
                    
                    for (int j = 0; j < tmpZoneList.size(); j++) {
                        // The combined name is written to the result of clone, not to the entries
                        // of tmpZoneList.
                        Location zone = (Location) tmpZoneList.get(j).clone();
                        zone.setName(cityName + " " + tmpZoneList.get(j).getName());

                        zoneList.add(zone);
                    }
                }
                
                // locList now refers to zoneList, so the adapter shows the flattened list once
                // notifyDataSetChanged runs below.
                locList = zoneList;
            } else if(LocLevel == LEVEL_CITY) {
                City = locList.get(postion).getName();
                // Example: Province "P" and clicked entry "A x" give location "P A x".
                location = Province + " " + City;
                
                mAdapter.setSelectId(locList.get(postion).getId());
            }
            
            Log.d(TAG, "Select location:" + location);
            tx_locinfo.setText(prefix + location);
            
            mAdapter.notifyDataSetChanged();
            // The callback fires on both levels, so the caller first receives the top-level name
            // alone and then the full location.
            mCallBack.notifyCityInfo(location.toString());
            
            // This check runs before LocLevel is updated, so the first click keeps the dialog open
            // and only a city-level click closes it.
            if (LocLevel == LEVEL_CITY) {
                Log.d(TAG, "Dismiss this dialog");
                CityListDialog.this.dismiss();
            }

            LocLevel = LEVEL_CITY;
        }
    }
    
    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    public class locViewHolder {
        public TextView address;
        public ImageButton btn_select;
    }

    public class CityListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Holds the id of the highlighted row. getView compares it with Location.getId, not with
         * the list position.
         */
        private int locationId = 0;

        public CityListViewAdapter(Context ctx) {
            this.mInflater = LayoutInflater.from(ctx);
        }

        public void setSelectId(int id) {
            locationId = id;
        }

        @Override
        public int getCount() {
            // While locList is still null, before the first provider reply, the list shows no
            // rows.
            return locList != null ? locList.size() : 0;
        }

        @Override
        public Location getItem(int position) {
            return locList != null ? locList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            locViewHolder viewHolder = null;

            // A new row is inflated only when there is no recycled view; recycled rows take their
            // holder back from the tag.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.dialog_settings_loclist_item, null);

                viewHolder = new locViewHolder();
                viewHolder.address = (TextView) v.findViewById(R.id.tx_location);
                viewHolder.btn_select = (ImageButton) v.findViewById(R.id.btn_location);

                v.setTag(viewHolder);
                v.setClickable(false);
            } else {
                viewHolder = (locViewHolder) v.getTag();
            }

            viewHolder.address.setText(getItem(position).getName());

            // Both branches set the icon and the colour, because a recycled row may still carry
            // the highlight from another position.
            if (locationId == getItem(position).getId()) {
                viewHolder.btn_select.setVisibility(View.VISIBLE);
                viewHolder.address.setTextColor(mContext.getResources().getColor(
                        R.color.color_green_light_00b9c7));
            } else {
                viewHolder.btn_select.setVisibility(View.INVISIBLE);
                viewHolder.address.setTextColor(mContext.getResources().getColor(
                        R.color.color_tx_black));
            }

            return v;
        }

    }

    @Override
    public void OnProvinceInfo(List<Location> provinceInfoList) {
        // Replaces the shown list with the top-level data and returns to the first step. The
        // redraw itself happens through the handler message.
        locList = provinceInfoList;
        LocLevel = LEVEL_PROVINCE;
        uiHandler.obtainMessage(UPDATEDAILOG).sendToTarget();
    }

    @Override
    public void OnCityInfo(int provinceId, List<Location> cityinfoList) {}

}
