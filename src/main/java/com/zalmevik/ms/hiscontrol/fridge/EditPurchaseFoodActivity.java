/*
 * Edits the remark of one purchase-list entry: the intent extras supply purchaseid and remark, and
 * the remark fills the text box. Save passes the trimmed text to
 * FragmentPurchaseList.editPurchaseFood for each entry in purchaseListToday with that id. Save and
 * back both close the screen.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalmevik.ms.control.R;

public class EditPurchaseFoodActivity extends Activity{
	
	private static final String TAG = "EditPurchaseFoodActivity";
	private Context mContext;    
	private EditText mFoodEdit;
	private Button mOkButton;//保存
	private ImageButton mbackButton;//返回
	private long mPurchaseid;
	private String mRemarks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchasefoodinfo_edit);
		Bundle bundle=this.getIntent().getExtras();
		// Bundle.getLong returns 0 when "purchaseid" is absent.
		mPurchaseid = bundle.getLong("purchaseid");
		Log.i(TAG,"EditPurchaseFoodActivity "+"获取到的purchaseid值为"+mPurchaseid);
		mRemarks = bundle.getString("remark");
		Log.i(TAG,"EditPurchaseFoodActivity "+"获取到的remark值为"+mRemarks);
		initView();
	}
	private void initView(){
		mFoodEdit = (EditText)findViewById(R.id.edit_foodremarks);
		mOkButton = (Button)findViewById(R.id.edit_ok_btn);
		mbackButton = (ImageButton)findViewById(R.id.btn_back_edit);
		
		if (mFoodEdit != null){
			mFoodEdit.setText(mRemarks);
		}
		mOkButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only text closes the screen without editing anything.
				if (!mFoodEdit.getText().toString().trim().equals("")){
					String remarks = mFoodEdit.getText().toString().trim();
					for(int i=0;i<FragmentPurchaseList.purchaseListToday.size();i++){
						// Every entry whose purchaseFoodId matches is edited, passing that entry's
						// own foodId.
						if(mPurchaseid==FragmentPurchaseList.purchaseListToday.get(i).purchaseFoodId){
							FragmentPurchaseList.editPurchaseFood(FragmentPurchaseList.purchaseListToday.get(i).purchaseFoodId, FragmentPurchaseList.purchaseListToday.get(i).foodId, remarks);
						}
					}
					EditPurchaseFoodActivity.this.finish();
				} else {
					EditPurchaseFoodActivity.this.finish();
				}
			}
		});
		
		mbackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				EditPurchaseFoodActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
