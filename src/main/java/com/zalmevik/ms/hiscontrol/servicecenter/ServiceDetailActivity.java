/*
 * Shows one repair task: a header with device name, device id, task id and time taken from the
 * launching Intent, and a list of every repair status of the task in order. The task itself is
 * read from ServiceProgressActivity's static curTask. Its full status list supplies the rows, and
 * its reached-status list decides which rows are drawn as done and which row gets the update time.
 * The back button and the Back key both close the activity.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.bean.wgapi.RepairStatus;
import com.zalmevik.hitv.hicloud.bean.wgapi.Task;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceDetailActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private ImageButton backBtn;
	private TextView service_detail_name, service_detail_deviceid,
			service_detail_taskid, service_detail_createtime;
	private ListView service_detail_listview;

	private Task taskInfo;
	private List<RepairStatus> realAllStatusList, realStatusList;
	private ProgressListAdapter adapter;

	private String taskId = "";
	private String deviceId = "";
	private String type = "";
	private String time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.service_detail);

		service_detail_name = (TextView) findViewById(R.id.service_detail_name);
		service_detail_deviceid = (TextView) findViewById(R.id.service_detail_deviceid);
		service_detail_taskid = (TextView) findViewById(R.id.service_detail_taskid);
		service_detail_createtime = (TextView) findViewById(R.id.service_detail_createtime);
		service_detail_listview = (ListView) findViewById(R.id.service_detail_listview);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		// initData fills the header views, so it must run after they are looked up above.
		initData();

		taskInfo = new Task();
		// ServiceProgressActivity.curTask must already hold the task to show; both status lists
		// below come from it.
		taskInfo = ServiceProgressActivity.curTask;

		realAllStatusList = new ArrayList<RepairStatus>();
		realAllStatusList = taskInfo.getAllStatusList();

		realStatusList = new ArrayList<RepairStatus>();
		realStatusList = taskInfo.getStatusList();

		adapter = new ProgressListAdapter(
				mContext,
				realAllStatusList,
				realStatusList);

		service_detail_listview.setAdapter(adapter);

	}

	/**
	 * Reads TASK_ID, SERVICE_TYPE, wgDeviceId and SERVICE_TIME from the extras; with no extras the
	 * header keeps its layout text.
	 */
	private void initData() {

		Intent mIntent = this.getIntent();
		Bundle mBundle = mIntent.getExtras();

		if (null != mBundle) {
			taskId = mBundle.getString("TASK_ID");
			type = mBundle.getString("SERVICE_TYPE");
			deviceId = mBundle.getString("wgDeviceId");
			time = mBundle.getString("SERVICE_TIME");
			DeviceInfo mDeviceInfo = new DeviceInfo();

			// The name line prefers the nickname stored for this device id, falling back to a type
			// name looked up by the id; with an empty id or no database helper the name view is
			// left as it was.
			if (!TextUtils.isEmpty(deviceId)
					&& HisControlMainActivity.mDbDeviceInfoHelper != null) {
				mDeviceInfo = HisControlMainActivity.mDbDeviceInfoHelper
						.findOneDataByDeviceId(deviceId);

				if (mDeviceInfo != null
						&& !TextUtils.isEmpty(mDeviceInfo.dev_deviceNickName)) {
					service_detail_name
							.setText(mDeviceInfo.dev_deviceNickName);
				} else {
					service_detail_name.setText(HisMainManager.getInstance()
							.getDevTypeName(deviceId));
				}
			}

			service_detail_deviceid.setText(deviceId);
			service_detail_taskid.setText(taskId);
			service_detail_createtime.setText(time);

		}

	}

	/**
	 * The list arguments are not kept; rows are counted and read from the activity's
	 * realAllStatusList, and marked as reached by searching realStatusList.
	 */
	public class ProgressListAdapter extends BaseAdapter {

		private Context context;

		public ProgressListAdapter(Context context, List<RepairStatus> allList,
				List<RepairStatus> realList) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return realAllStatusList.size();
		}

		@Override
		public Object getItem(int position) {
			return realAllStatusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reaches its views through the ViewHolder stored in its tag, so
			// findViewById runs only once per inflated row.
			if ((null == convertView)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.service_detail_list_item, null);

				holder = new ViewHolder();
				holder.order = (TextView) convertView
						.findViewById(R.id.service_details_order_item);
				holder.name = (TextView) convertView
						.findViewById(R.id.service_details_name);
				holder.service_details_time = (TextView) convertView
						.findViewById(R.id.service_details_time);
				holder.service_details_img = (ImageView) convertView
						.findViewById(R.id.service_details_img);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The number shown is the 1-based position, while order is the status's own order
			// value, used only for matching.
			String num = "" + (position + 1);
			String name = realAllStatusList.get(position).getName();
			String order = "" + realAllStatusList.get(position).getOrder();

			holder.order.setText(num);
			holder.name.setText(name);

			boolean hasStatus = false;
			if (null != realStatusList && realStatusList.size() > 0) {
				for (int i = 0; i < realStatusList.size(); i++) {
					// Orders are compared as text so both lists match by value; the first match
					// marks the row as reached.
					if (order.equals("" + realStatusList.get(i).getOrder())) {
						hasStatus = true;
						break;
					}

				}
			}

			if (hasStatus) {

				holder.name.setTextColor(getResources().getColor(
						R.color.color_black_343434));
				holder.order.setTextColor(getResources().getColor(
						R.color.color_white));
				holder.order.setBackgroundResource(R.xml.circle_blue);
				holder.service_details_img
						.setBackgroundResource(R.color.color_green_light_00b9c7);

				// The update time goes on the row at index size-1 of the reached list, e.g. three
				// reached statuses put it on the third row, and only if that row is itself
				// reached; this lines up when reached statuses lead the full list.
				if (position == (realStatusList.size() - 1)) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String info = format.format(new Date(taskInfo
							.getUpdateDate()));

					holder.service_details_time.setText(info);

				} else {
					holder.service_details_time.setText("");
				}

			} else {

				holder.name.setTextColor(getResources().getColor(
						R.color.color_gray_font_light));
				holder.order.setTextColor(getResources().getColor(
						R.color.color_black_cccbcb));
				holder.order.setBackgroundResource(R.xml.circle_ececec);
				holder.service_details_img
						.setBackgroundResource(R.color.color_black_e3e3e3);

				holder.service_details_time.setText("");
			}

			// The image is hidden on the last row and set visible on every other, because a
			// recycled row keeps the visibility it had before.
			if (position == (realAllStatusList.size() - 1)) {
				holder.service_details_img.setVisibility(View.INVISIBLE);
			} else {
				holder.service_details_img.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView order;
			TextView name;
			TextView service_details_time;
			ImageView service_details_img;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听返回键,返回上一页
	 */

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on ACTION_DOWN and the event consumed, so the activity closes on press;
		// all other keys and actions go to the default dispatch.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ServiceDetailActivity.this.finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
