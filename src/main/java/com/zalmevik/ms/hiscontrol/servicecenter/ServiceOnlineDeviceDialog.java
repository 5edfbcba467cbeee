/*
 * Shows the caller's device list in a full-screen dialog and reports the device the user chooses.
 * The constructor keeps the window manager, callback and list. onCreate inflates the layout, sizes
 * the window to the default display and binds ItemListAdapter to the list. Each row shows the
 * device's nickname, or its type name from HisMainManager when the nickname is empty. Tapping a
 * row passes that device's wgDeviceId to ServiceOnlineDeviceCallBack.notifyResult and dismisses
 * the dialog.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceOnlineDeviceDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG = "MS_HISCTL_PRIVACY";
	private Context mContext;

	private WindowManager mWindowManager;
	private ServiceOnlineDeviceCallBack mCallBack;

	/**
	 * Held per dialog instance. The constructor points it at the caller's list, and the adapter
	 * keeps its own reference to the same list.
	 */
	private List<DeviceInfo> itemList = new ArrayList<DeviceInfo>();
	private ItemListAdapter adapter;

	private ListView service_listview;

	public ServiceOnlineDeviceDialog(Context context, int theme,
			WindowManager wm, ServiceOnlineDeviceCallBack callback, List<DeviceInfo> list )
	{
		super (context, theme);
		this.mContext = context;
		// The callback is invoked without a null check on every row tap, so it must not be null.
		mCallBack = callback;
		mWindowManager = wm;
		this.itemList = new ArrayList<DeviceInfo>();
		// The caller's list is used as given and must be non-null by onCreate, where the adapter
		// reads its size.
		this.itemList = list;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.service_online_device);

		setupTopBar ();
		findViews ();
		adjustDialogWidth ();
		setClickListeners ();
		
		// The adapter is bound after findViews, because service_listview is null until then.
		adapter = new ItemListAdapter(mContext, itemList);
		service_listview.setAdapter(adapter);
	}

	private void setClickListeners ()
	{
		service_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes this dialog's itemList.
				mCallBack.notifyResult(itemList.get(arg2).dev_wgDeviceId);
				// dismiss() follows the callback, so the receiver handles the id while the dialog
				// is still showing.
				dismiss ();
			}
		});
	}

	/**
	 * This and onAttachedToWindow override the Dialog methods with empty bodies and do not call
	 * super.
	 */
	@Override
	protected void onStart ()
	{

	}

	@Override
	public void onAttachedToWindow ()
	{

	}

	private void setupTopBar ()
	{

	}

	private void findViews ()
	{
		service_listview = (ListView) findViewById(R.id.service_listview);

	}

	private void adjustDialogWidth ()
	{
		Display ndisplay = mWindowManager.getDefaultDisplay ();
		WindowManager.LayoutParams lp = getWindow ().getAttributes ();
		// Width and height are set to the full display size in pixels, for example 1080x1920, so
		// the dialog covers the screen.
		lp.width = ndisplay.getWidth ();
		lp.height = ndisplay.getHeight ();
		getWindow ().setAttributes (lp);
	}

	/**
	 * Implemented by the caller to receive the wgDeviceId of the tapped device.
	 */
	public interface ServiceOnlineDeviceCallBack
	{
		public void notifyResult (String wgDeviceId);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.btn_back: {
				dismiss();
			}
				break;
			default:
				break;

		}

		Log.d(TAG, "Should not run here");
	}



	/**
	* @ClassName: ItemListAdapter
	* @Description: Adapter for listview 
	*/
	private static class ItemListAdapter extends BaseAdapter{

		/**
		* @Fields context : Context
		*/
		private Context context;

		private List<DeviceInfo> itemList;

		/**
		*Desc: construct method
		* @param context
		* @param areaList
		*/
		public ItemListAdapter(Context context, List<DeviceInfo> areaList) {
			this.context = context;
			// Binds this adapter's own itemList field.
			this.itemList = areaList;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the ViewHolder stored as
			// the view's tag keeps the looked-up children for reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.service_list_item_city, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.lb_name);
				holder.itemSelect = (ImageButton) convertView.findViewById(R.id.img_selected);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String name = itemList.get(position).dev_deviceNickName;
            // A device without a nickname is shown by the type name HisMainManager returns for its
            // wgDeviceId.
            if(TextUtils.isEmpty(name)) {
            	name = HisMainManager.getInstance().getDevTypeName(itemList.get(position).dev_wgDeviceId);
            }
			holder.itemName.setText(name);
			return convertView;
		}
		
		private class ViewHolder{
			TextView itemName;
			ImageButton itemSelect;
		}
		
	}
}
