/*
 * Full-screen dialog that lists CrmArea entries for the user to pick from. onCreate hands the
 * dialog's NoticeDialogToChangeUI listener to the owner through setNoticeListInfo. The owner later
 * calls changeUI with a type and a list, which hides the loading indicator and shows the rows. A
 * tap shows the indicator again, reports type, id and name through notifyResult and puts the name
 * in the title; only type 4 then closes the dialog. The item list and adapter are static, so all
 * instances share them.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.wgapi.CrmArea;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

public class ServiceCityDialog extends Dialog implements OnClickListener
{
    private static final String TAG            = "MS_HISCTL_PRIVACY";
    public static final int     SERVICE        = 0;
    public static final int     PRIVACY        = 1;
    /**
     * Set by the constructor and replaced on each changeUI call, then passed back unchanged in
     * notifyResult.
     */
    private int                 mType          = PRIVACY;

    private WindowManager       mWindowManager = null;
    private Context             mContext       = null;
    private ServiceCityCallBack mCallBack      = null;
    private TextView            service_city_title;
    private LinearLayout        progress;
    private Animation           anim;
    private ImageView           mImgSearching;

    /**
     * The callback must be non-null because onCreate calls it directly; the WindowManager is used
     * only to size the dialog to the display.
     */
    public ServiceCityDialog(final Context context, final int theme, final WindowManager wm, final ServiceCityCallBack callback, final int type)
    {
        super(context, theme);
        mContext = context;
        mCallBack = callback;
        mWindowManager = wm;
        mType = type;
    }

    private ListView                   service_listview;

    /**
     * Shared by all instances; changeUI replaces it, the adapter constructor assigns it again, and
     * both the adapter and the item click handler read it.
     */
    private static List<CrmArea>        itemList       = new ArrayList<CrmArea>();
    private static ItemListAdapter      adapter;

    /**
     * Handed to the owner in onCreate. changeUI touches views, so it must run on the UI thread and
     * only after findViews has set progress and service_listview.
     */
    ServiceOnlineActivity.NoticeDialogToChangeUI mNoticeDialogToChangeUI = new ServiceOnlineActivity.NoticeDialogToChangeUI()
                                                              {

                                                                  @Override
                                                                  public void changeUI(
                                                                          final int type, List<CrmArea> list)
                                                                  {
                                                                        mType = type;

                                                                      progress.setVisibility(View.INVISIBLE);
                                                                      
                                                                      itemList = new ArrayList<CrmArea>();
                                                                      
                                                                      // The owner's list is used as passed, not copied. A
                                                                      // null list would throw at list.size() below.
                                                                      itemList = list;
                                                                      
                                                                      adapter = new ItemListAdapter(mContext, itemList);

                                                                      Log.d(UtilsLog.SERVICETAG, "list size:" + list.size());
                                                                      Log.d(UtilsLog.SERVICETAG, "itemList size:" + itemList.size());
                                                                      // A fresh adapter on each call replaces the previous
                                                                      // rows entirely.
                                                                      service_listview.setAdapter(adapter);

                                                                  }

                                                              };

    /**
     * Reads the static itemList instead of a field of its own, so each call sees whatever list was
     * assigned last.
     */
    private static class ItemListAdapter extends BaseAdapter
    {
        private Context context = null;

        public ItemListAdapter(final Context context, final List<CrmArea> areaList)
        {
            this.context = context;
            // Overwrites the shared static list; when called from changeUI, both assignments point
            // at the same list.
            itemList = areaList;

        }

        @Override
        public int getCount()
        {
            return itemList.size();
        }

        @Override
        public Object getItem(final int position)
        {
            return itemList.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder = null;
            // Row views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.service_list_item_city, null);

                holder = new ViewHolder();
                holder.itemName = (TextView) view.findViewById(R.id.lb_name);
                holder.itemSelect = (ImageButton) view.findViewById(R.id.img_selected);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            String desc = itemList.get(position).getName();
            holder.itemName.setText(desc);

            return view;
        }

        private class ViewHolder
        {
            TextView    itemName;
            ImageButton itemSelect;
        }
    }

    private void setClickListeners()
    {
        service_listview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position,
                             long id)
            {
                // The indicator stays visible until the owner pushes the next list through
                // changeUI.
                progress.setVisibility(View.VISIBLE);
                // Reports the tapped entry's id and name together with the current type.
                mCallBack.notifyResult(mType, itemList.get(position).getId(), itemList.get(position).getName());
                // Each tap resets the title to the service_place_only prefix plus the latest name,
                // so names do not pile up.
                service_city_title.setText(UtilsHelper.getString(R.string.service_place_only) + itemList.get(position).getName());
                // For any type other than 4 the dialog stays open with the indicator showing,
                // waiting for the next changeUI.
                if(mType == 4)
                {
                    ServiceCityDialog.this.dismiss();
                }
            }
            
        });
    }

    /**
     * findViews must run before setClickListeners and before the listener is handed over, since
     * both use the list view and the progress field. Handing the listener over last means
     * everything is set up before the owner can call changeUI.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_city);

        setupTopBar();
        findViews();
        adjustDialogWidth();
        setClickListeners();
        mCallBack.setNoticeListInfo(mNoticeDialogToChangeUI);

    }

    /**
     * Overridden with an empty body, so Dialog.onStart is not called.
     */
    @Override
    protected void onStart()
    {
    }

    /**
     * Empty override, so the superclass onAttachedToWindow is not called.
     */
    @Override
    public void onAttachedToWindow()
    {
    }

    /**
     * Only btn_back is handled, and the log line below runs after every click, the back case
     * included.
     */
    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                this.dismiss();
                break;
            default:
                break;
        }
        Log.d(TAG, "Should not run here");

    }

    private void setupTopBar()
    {

    }

    private void findViews()
    {
        service_city_title = (TextView) findViewById(R.id.service_city_title);
        service_listview = (ListView) findViewById(R.id.service_listview);
        progress = (LinearLayout) findViewById(R.id.progress);
        // The loading animation starts once here; afterwards only the progress container is shown
        // and hidden around it.
        anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_progressbar);
        mImgSearching = (ImageView) findViewById(R.id.mImgSearching);
        mImgSearching.setAnimation(anim);
        anim.start();
    }

    /**
     * Runs after setContentView in onCreate and sizes the window to the display's full width and
     * height, taken from the WindowManager passed to the constructor.
     */
    private void adjustDialogWidth()
    {
        Display ndisplay = mWindowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ndisplay.getWidth();
        lp.height = ndisplay.getHeight();
        getWindow().setAttributes(lp);
    }

    /**
     * Implemented by the dialog's owner: setNoticeListInfo receives the listener used to push
     * lists in, and notifyResult receives each tapped area's id and name along with the current
     * type.
     */
    public interface ServiceCityCallBack
    {
        void notifyResult(final int type, final String id, final String value);

        void setNoticeListInfo(final ServiceOnlineActivity.NoticeDialogToChangeUI listener);
    }

}
