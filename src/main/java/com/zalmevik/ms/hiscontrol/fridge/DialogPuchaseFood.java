/*
 * Action dialog for one shopping-list entry, showing its food name. The id, name and remark are
 * fixed when it is built. Edit opens EditPurchaseFoodActivity with the id and remark in a bundle,
 * and Delete removes the entry through FragmentPurchaseList. Both actions close the dialog.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class DialogPuchaseFood extends Dialog {
	private Context mContext;
	private TextView mEdit;
	private TextView mDelete;
	private TextView mFoodName;
	private String mRemarks = "";
	private String mstrFoodName = "";
	private Handler mHandler;
	private long mPurchaseid;

	public DialogPuchaseFood(Context context, int theme, long purchaseid,
			String foodname, String remark) {
		super(context, theme);
		setContentView(R.layout.purchase_dialog);
		mContext = context;
		mPurchaseid = purchaseid;
		mstrFoodName = foodname;
		mRemarks = remark;
		initView();
	}

	private void initView() {
		mEdit = (TextView) findViewById(R.id.purchase_edit);
		mDelete = (TextView) findViewById(R.id.purcahse_delete);
		mFoodName = (TextView) findViewById(R.id.purchase_food_name);
		mFoodName.setText(mstrFoodName);
		mEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent().setClass(mContext,
						EditPurchaseFoodActivity.class);
				Bundle bundle = new Bundle();
				// These bundle keys are plain string literals, so the receiving activity has to
				// read exactly the same keys.
				bundle.putLong("purchaseid", mPurchaseid);
				bundle.putString("remark", mRemarks);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				dismiss();
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The delete call takes an array of ids, so this single id is wrapped in a
				// one-element array.
				long[] purchaseid = new long[] { mPurchaseid };
				FragmentPurchaseList.deletePurchaseFood(purchaseid);
				dismiss();
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
