/*
 * Shows a full-screen dialog with the privacy text and no way to report the choice. The
 * constructor keeps only the context and window manager. onCreate inflates the second info layout,
 * finds the back button, OK button and text view, stretches the window over the display, and wires
 * the back and OK buttons. The text is written once the window is attached. Each handled click
 * only logs, recolours the OK button where needed, and dismisses.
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

public class RelativeDialog2 extends Dialog implements View.OnClickListener
{

    private WindowManager mWindowManager = null;

    private Context mContext = null;
    private Button btn_ok;

    private TextView tx_content;

    public static final int SERVICE = 0;

    public static final int PRIVACY = 1;

    private static final String TAG = "MS_HISCTL_PRIVACY";

    private ImageButton btn_back = null;

    public RelativeDialog2(Context context, int theme, WindowManager wm, Bundle bundle)
    {
        super(context, theme);
        mContext = context;

        // The window manager is needed later by adjustDialogWidth to read the display size.
        mWindowManager = wm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The views are looked up from this layout, so it has to be set before findViews.
        setContentView(R.layout.dialog_start_relative_info2);

        setupTopBar();

        findViews();

        adjustDialogWidth();

        // After this call the OK button and the top-bar back button (wired in setupTopBar) have
        // this class as their listener.
        setClickListeners();
    }

    @Override
    protected void onStart()
    {
        // Resets OK to the selected colour whenever the dialog starts again.
        btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
    }

    @Override
    public void onAttachedToWindow()
    {
        // Rewritten on every window attach, so the text always shows the current string resource.
        tx_content.setText(mContext.getString(R.string.privacy));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Agreement only closes the dialog; nothing outside learns of it.
            case R.id.btn_ok:
                Log.d(TAG, "User agree the privacy");
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
                
                dismiss();
                break;
            case R.id.btn_cancel:
                Log.d(TAG, "User do not have a choice");
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));

                dismiss();
                break;
            // The back arrow closes the dialog without changing any colours.
            case R.id.btn_back:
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
     * Width and height both come from the default display, making the dialog full-screen; for
     * example, a 720x1280 display gives a 720 by 1280 window.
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
        public void notifyResult(boolean result);
    }

}
