/*
 * A full-width confirmation dialog with an ok button and a cancel button. onCreate inflates the
 * layout, finds both buttons, widens the window and registers the dialog as their click listener.
 * A click recolours the pair so the pressed button gets the select colour, then reports true for
 * ok or false for cancel through LogoutCallBack. onStart resets ok to the highlighted colour each
 * time the dialog is shown. Neither click dismisses the dialog, so the receiver of the callback
 * decides what happens next.
 */
package com.zalmevik.ms.hiscontrol.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalmevik.ms.control.R;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "MS_HISCONTROL_LOGOUT";

    private LogoutCallBack mCallBack = null;
    private Context mContext = null;
    private WindowManager mWindowManager = null;

    private Button btn_ok = null;
    private Button btn_cancel = null;

    public LogoutDialog(Context context, int theme, WindowManager wm, LogoutCallBack callback,
            Bundle bundle) {
        super(context, theme);

        mContext = context;
        mCallBack = callback;
        mWindowManager = wm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings_logout);

        findViews();
        adjustDialogWidth();
        // Must run after findViews, because it attaches listeners to the buttons that findViews
        // looked up.
        setClickListeners();
    }

    @Override
    protected void onStart() {

        // The colours are reset on every start, so a cancel highlight left from the last showing
        // does not carry over.
        btn_cancel.setTextColor(mContext.getResources()
                .getColor(R.color.color_btn_nagtive));
        btn_ok.setTextColor(mContext.getResources()
                .getColor(R.color.color_btn_select));
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok and btn_cancel are given this listener, so the default branch is reached
        // only if another view registers it.
        switch (v.getId()) {
            case R.id.btn_ok:
                Log.d(TAG, "Logout current user");
                
                btn_cancel.setTextColor(mContext.getResources().getColor(
                        R.color.color_btn_nagtive));
                btn_ok.setTextColor(mContext.getResources().getColor(
                        R.color.color_btn_select));
                
                // true means the user confirmed logging out. The dialog stays open after the call.
                mCallBack.notifyResult(true);
                break;

            case R.id.btn_cancel:
                Log.d(TAG, "Do not logout current user");
                
                btn_cancel.setTextColor(mContext.getResources().getColor(
                        R.color.color_btn_select));
                btn_ok.setTextColor(mContext.getResources().getColor(
                        R.color.color_btn_nagtive));
                
                mCallBack.notifyResult(false);
                break;

            default:
                Log.d(TAG, "Should not run here");
                break;
        }
    }

    private void findViews() {

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

    }

    /**
     * Calculate and adjust dialog size as screen width
     */
    private void adjustDialogWidth() {
        Display ndisplay = mWindowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Matches the display width, the same way CityListDialog sizes itself.
        lp.width = ndisplay.getWidth();
        getWindow().setAttributes(lp);
    }

    private void setClickListeners() {
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Implemented by whoever shows the dialog; notifyResult gets true from ok and false from
     * cancel.
     */
    public interface LogoutCallBack {

        public abstract void notifyResult(boolean result);
    }

}
