/*
 * Dialog that offers four fixed categories: fruit, vegetables, meat and other. Tapping one writes
 * its localized label into the TextView the caller supplied, then closes the dialog. Only the
 * label text is passed back, with no id.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class DialogRoom extends Dialog {

	private TextView mFruit;
	private TextView mVegetables;
	private TextView mMeat;
	private TextView mOther;
	private TextView mTextView;
	private Context mContext;
	public DialogRoom(Context context, int theme, TextView textView) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.cc_dialog_species);
		mTextView = textView;
		initView();
	}

	private void initView() {
		mFruit= (TextView) findViewById(R.id.fruit);
		mFruit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label is read from resources at click time, so it follows the current
				// locale.
				mTextView.setText(mContext.getResources().getString(R.string.fruit));
				dismiss();
			}
		});
		mVegetables = (TextView)findViewById(R.id.vegetables);
		mVegetables.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTextView.setText(mContext.getResources().getString(R.string.vegetables));
				dismiss();
			}
		});
		mMeat = (TextView)findViewById(R.id.meat);
		mMeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTextView.setText(mContext.getResources().getString(R.string.meat));
				dismiss();
			}
		});
		
		mOther = (TextView)findViewById(R.id.other);
		mOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTextView.setText(mContext.getResources().getString(R.string.other));
				dismiss();
			}
		});
	}
}
