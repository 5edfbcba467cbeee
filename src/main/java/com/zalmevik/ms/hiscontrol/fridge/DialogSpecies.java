/*
 * Shows four food categories and, when one is tapped, writes its localized label into the TextView
 * the caller passed in, stores a numeric code in that view's tag, and closes. The constructor sets
 * the layout before initView looks up the four rows, because findViewById only finds views once a
 * content view exists.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class DialogSpecies extends Dialog{

    /**
     * Used only to look up the label strings when a row is tapped.
     */
    private Context mContext;
    /**
     * Target owned by the caller; the dialog overwrites its text and tag and never reads them
     * back.
     */
    private TextView mTextView;
    private TextView mFruit;
    private TextView mVegetables;
    private TextView mMeat;
    private TextView mOther;

	public DialogSpecies(Context context, int theme, TextView textView) {
		super(context,theme);
		mContext = context;
		this.setContentView(R.layout.cc_dialog_species);
		mTextView = textView;
        initView();
	}

	private void initView() {
		mFruit = (TextView)findViewById(R.id.fruit);
		mFruit.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextView.setText(mContext.getResources().getString(R.string.fruit));
                // The tag holds an Integer code for the category: 1 for fruit, 2 vegetables, 3
                // meat, and 6 for other.
                mTextView.setTag(1);
                dismiss();
            }
        });
		
		mVegetables = (TextView)findViewById(R.id.vegetables);
		mVegetables.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextView.setText(mContext.getResources().getString(R.string.vegetables));
                mTextView.setTag(2);
                dismiss();
            }
        });
		
		mMeat = (TextView)findViewById(R.id.meat);
		mMeat.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextView.setText(mContext.getResources().getString(R.string.meat));
                mTextView.setTag(3);
                dismiss();
            }
        });
		
		mOther = (TextView)findViewById(R.id.other);
		mOther.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextView.setText(mContext.getResources().getString(R.string.other));
                // Other stores 6, not 4, so anything reading the tag must match on 6.
                mTextView.setTag(6);
                dismiss();
            }
        });		
	}
}
