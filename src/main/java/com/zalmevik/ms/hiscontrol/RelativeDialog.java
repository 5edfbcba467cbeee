/*
 * Shows a full-screen dialog with the service text and reports the user's answer to a callback.
 * The constructor stores the context, window manager and callback. onCreate inflates the layout,
 * finds the back button, OK button and text view, sizes the window to the display, and wires OK.
 * The text is filled in once the window is attached. Each handled click reports true or false to
 * the callback and then dismisses.
 */
package com.zalmevik.ms.hiscontrol;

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

public class RelativeDialog extends Dialog implements View.OnClickListener
{

    private WindowManager mWindowManager = null;

    private Context mContext = null;
    private Button btn_ok;

    private TextView tx_content;

    public static final int SERVICE = 0;

    public static final int PRIVACY = 1;

    private static final String TAG = "MS_HISCTL_PRIVACY";

    /**
     * Receives the user's answer. onClick calls it without a null check, so the constructor must
     * be given a non-null callback before any button can be pressed.
     */
    private RelativeCallBack mCallBack = null;

    private ImageButton btn_back = null;

    /**
     * wm supplies the display whose size adjustDialogWidth copies into this dialog's window.
     */
    public RelativeDialog(Context context, int theme, WindowManager wm, RelativeCallBack callback, Bundle bundle)
    {
        super(context, theme);
        mContext = context;
        mCallBack = callback;

        mWindowManager = wm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The content view must be set before the lookups below, because findViewById searches it.
        setContentView(R.layout.dialog_start_relative_info);

        setupTopBar();

        findViews();

        // Runs after setContentView so that the window attributes it rewrites belong to the
        // inflated dialog.
        adjustDialogWidth();

        setClickListeners();
    }

    @Override
    protected void onStart()
    {
        // Restores the selected colour on OK at each start, undoing the negative colour that a
        // cancel click may have set.
        btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
    }

    @Override
    public void onAttachedToWindow()
    {
        // Setting the text here means it is written again every time the dialog's window is
        // attached.
        tx_content.setText(mContext.getString(R.string.serice));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ok:
                Log.d(TAG, "User agree the privacy");
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
                // The callback is notified before dismiss, so it sees the answer while the dialog
                // is still showing.
                mCallBack.notifyResult(true);
                dismiss();
                break;
            case R.id.btn_cancel:
                Log.d(TAG, "User do not have a choice");
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
                mCallBack.notifyResult(false);
                dismiss();
                break;
            // The top-bar arrow counts as a refusal: it reports false like cancel but leaves the
            // OK colour as it is.
            case R.id.btn_back:
                mCallBack.notifyResult(false);
                dismiss();
                break;
            default:
                Log.d(TAG, "Should not run here");
                break;
        }
    }

    private void setupTopBar()
    {
        btn_back = (ImageButton)this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    private void findViews()
    {
        btn_ok = (Button)findViewById(R.id.btn_ok);
        tx_content = (TextView)findViewById(R.id.tx_content);
    }

    /**
     * Copies both width and height of the default display into the window, so the dialog fills the
     * screen; on a 1080x1920 display, lp becomes 1080 by 1920 pixels.
     */
    private void adjustDialogWidth()
    {
        Display ndisplay = mWindowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ndisplay.getWidth();
        lp.height = ndisplay.getHeight();
        getWindow().setAttributes(lp);
    }

    private void setClickListeners()
    {
        btn_ok.setOnClickListener(this);
    }

    public static interface RelativeCallBack
    {
        /**
         * result is true only for the OK button; the cancel and back buttons pass false.
         */
        public void notifyResult(boolean result);
    }

}
