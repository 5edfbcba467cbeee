/*
 * Shows a full-screen dialog with privacy text and reports the user's choice once through
 * PrivacyCallBack before dismissing itself. The OK button reports true, while the back button, the
 * system Back key and the cancel button each report false. onCreate loads the layout and finds the
 * views, sizes the window to the display and then wires the buttons.
 */
package com.zalmevik.ms.hiscontrol.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "MS_HISCTL_PRIVACY";
    public static final int SERVICE = 0;
    public static final int PRIVACY = 1;
    private Context mContext;
    private WindowManager mWindowManager;
    private PrivacyCallBack mCallBack;
    private Button btn_cancel;
    private Button btn_ok;
    private ImageButton btn_back;
    private TextView tx_title;
    private TextView tx_content;

    /**
     * The callback is used without a null check in every dismiss path, so it must not be null. The
     * WindowManager supplies the display size.
     */
    public PrivacyDialog(Context context, int theme, WindowManager wm,PrivacyCallBack callback,Bundle bundle) {
        super(context, theme);
        mContext = context;
        mCallBack = callback;
        mWindowManager = wm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setupTopBar();
        findViews();
        // The window's width and height are set to the full display size.
        adjustDialogWidth(); // adaptive
        setClickListeners();
    }

    /**
     * The two buttons' colors are reset each time the dialog starts, so a new showing begins with
     * OK highlighted.
     */
    @Override
    protected void onStart(){
        btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
        btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
    }

    @Override
    public void onAttachedToWindow(){
        // The text is set each time the dialog's window is attached, not once in onCreate.
        tx_content.setText(mContext.getString(R.string.privacy));
    }


    @Override
    public void onBackPressed(){
        // The callback runs before dismiss, so the caller gets the result while the dialog is
        // still on screen.
        mCallBack.notifyResult(false);
        dismiss();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_back:{
                mCallBack.notifyResult(false);
                dismiss();
                break;
            }
            // Java matches case labels by value, so this default in the middle does not affect the
            // ok and cancel cases below.
            default:{
                Log.d(TAG,"Should not run here");
                break;
            }
            case R.id.btn_ok:{
                Log.d(TAG,"User agree the privacy");
                // The colors mark the chosen button; OK is drawn as selected and cancel as
                // negative.
                btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
                mCallBack.notifyResult(true);
                dismiss();
                break;
            }
            case R.id.btn_cancel:{
                Log.d(TAG,"User do not have a choice");
                btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
                mCallBack.notifyResult(false);
                dismiss();
                break;
            }
        }
    }

    private void setupTopBar(){
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        tx_title = (TextView) findViewById(R.id.tx_title);
        tx_title.setText(mContext.getResources().getString(R.string.service_privacy));
        btn_back.setOnClickListener(this);

    }

    private void findViews(){
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        tx_content = (TextView)findViewById(R.id.tx_content);
    }

    private void adjustDialogWidth() {
        Display ndisplay = mWindowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ndisplay.getWidth();
        lp.height = ndisplay.getHeight();
        getWindow().setAttributes(lp);
    }

    private void setClickListeners(){
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    public interface PrivacyCallBack {
        public void notifyResult(boolean agree);
    }

}
