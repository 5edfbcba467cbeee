package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.DeviceFood;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodHttp;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodManager;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodResultCb;

/**
 * Fridge screen opened from the device page (extra "wifiId"): tabs for the control page, the
 * contents and the purchase list, and a button to the purchase history.
 */
public class FridgeMainActivtiy extends FragmentActivity implements View.OnClickListener {
	/** The fridge shown; the fragments and FoodComm read it. */
	public static String wifiId;

	private final int[] mTabIds = { R.id.tab1, R.id.tab2, R.id.tab3 };
	private Fragment[] mTabs;
	private FragmentFoodManagement mFoodFragment;
	private View mHistoryBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wifiId = getIntent().getStringExtra("wifiId");
		// The fragments are made anew below, so none are restored.
		super.onCreate(null);
		setContentView(R.layout.activity_fridge);
		// FoodHttp refetches the lists with this context after each change.
		FoodHttp.setCtrlContent(getApplicationContext());
		DeviceFood device = FoodManager.getInstance().getDeviceFood(FoodComm.getDeviceId());
		FoodComm.setDeviceFood(device);

		mFoodFragment = new FragmentFoodManagement();
		mTabs = new Fragment[] { new FragmentRefridgeratorManagement(), mFoodFragment, new FragmentPurchaseList() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mTabs.length; i++) {
			ft.add(R.id.fridge_content, mTabs[i]);
			findViewById(mTabIds[i]).setOnClickListener(this);
		}
		ft.commit();
		findViewById(R.id.btn_back_fridge_main).setOnClickListener(this);
		mHistoryBtn = findViewById(R.id.btn_bridge_main_history);
		mHistoryBtn.setOnClickListener(this);
		showTab(0);

		// Reads rooms, materials, contents and purchases from the cloud (or the cache), then
		// lets the contents and the purchase list show them.
		if (device != null && device.getState() != 1) {
			FoodManager.getInstance().readDeviceData(getApplicationContext(), device, new FoodResultCb() {
				public void resultCb(final int result) {
					runOnUiThread(new Runnable() {
						public void run() {
							mFoodFragment.notifyDeviceDataLoadFinish(result);
							if (FragmentPurchaseList.mHandler != null) {
								FragmentPurchaseList.mHandler.sendEmptyMessage(110061);
							}
						}
					});
				}
			});
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mTabs.length; i++) {
			if (i == index) {
				ft.show(mTabs[i]);
			} else {
				ft.hide(mTabs[i]);
			}
			findViewById(mTabIds[i]).setSelected(i == index);
		}
		ft.commit();
		mHistoryBtn.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_fridge_main) {
			finish();
		} else if (id == R.id.btn_bridge_main_history) {
			startActivity(new Intent(this, ActivityHistoryBuy.class));
		} else {
			for (int i = 0; i < mTabIds.length; i++) {
				if (id == mTabIds[i]) {
					showTab(i);
				}
			}
		}
	}
}
