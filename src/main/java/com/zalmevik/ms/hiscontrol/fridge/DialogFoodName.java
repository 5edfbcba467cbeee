/*
 * Dialog for editing a food name that writes the result straight into a TextView supplied by the
 * caller. It opens with that view's current text. OK rejects empty input with a toast and keeps
 * the dialog open, and Cancel closes it without changing anything.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

public class DialogFoodName extends Dialog {
	private Context mContext;
	private TextView mFoodnameText;
	private Button mOkButton;
	private Button mCancelButton;
	private EditText mFoodnameEdit;
	public DialogFoodName(Context context, int theme, TextView textView) {
		super(context, theme);
		mContext = context;
		mFoodnameText = textView;
		setContentView(R.layout.cc_dialog_foodname);
		initView();
	}
	private void initView() {
		mFoodnameEdit= (EditText) findViewById(R.id.et_foodname);
		mOkButton = (Button)findViewById(R.id.ok);
		mCancelButton = (Button)findViewById(R.id.cancel);
		if (!TextUtils.isEmpty(mFoodnameText.getText().toString())) {
			mFoodnameEdit.setText(mFoodnameText.getText().toString());
		} else {
			mFoodnameEdit.setText("");
		}
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returning without calling dismiss keeps the dialog open, so the user can correct
				// an empty name.
				if (TextUtils.isEmpty(mFoodnameEdit.getText().toString())) {
					UtilsHelper.onShowToast(mContext, R.string.food_add_new_empty);
					return;
				} else {
					mFoodnameText.setText(mFoodnameEdit.getText().toString());
					dismiss();
				}
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
