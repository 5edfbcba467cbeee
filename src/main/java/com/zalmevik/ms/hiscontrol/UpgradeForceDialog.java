/*
 * Presents a new app version and reports through a callback whether to upgrade, switching its own
 * content view between screens. The caller must pass the version to setNewVerInfo before showing.
 * onStart then inflates the info layout, widens the window, fills in name, size and description,
 * and wires cancel and OK. OK on an active mobile network swaps to a traffic prompt whose confirm
 * button continues. Otherwise, or after confirming, it shows an in-progress layout and reports
 * true. Cancel reports false, and the dialog never dismisses itself.
 */
package com.zalmevik.ms.hiscontrol;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.upgrade.HisControlApp;
import com.zalmevik.ms.hiscontrol.upgrade.NewVersion;

public class UpgradeForceDialog extends Dialog implements View.OnClickListener
{

    private static final String TAG = "MS_HISCONTROL_UPGRADE";
    private WindowManager mWindowManager = null;
    
    private Context mContext = null;

    private TextView tx_curver;

    private Button btn_cancel;

    private Button btn_ok;

    private TextView tx_size;

    private TextView tx_desp;

    /**
     * The three label prefixes are built once in the constructor from string resources, each
     * ending in a colon.
     */
    private String PRE_CURVER = null;

    private String PRE_SIZE = null;

    private String PRE_DES = null;

    /**
     * findViews dereferences this, so it must be set through setNewVerInfo before the dialog
     * starts.
     */
    private NewVersion newApp;

    private UpgradeForceCallBack mCallBack = null;
    private Button btn_confirm;

    public UpgradeForceDialog(Context context, int theme, WindowManager wm, UpgradeForceCallBack callback,
            Bundle bundle)
    {
        super(context, theme);
        mContext = context;
        mCallBack = callback;
        mWindowManager = wm;       

        PRE_CURVER = mContext.getResources().getString(R.string.new_version_notify) + ":";
        PRE_SIZE = mContext.getResources().getString(R.string.size) + ":";
        PRE_DES = mContext.getResources().getString(R.string.upgrade_info) + ":";

        Log.d(TAG, "Create new upgrade dialog");

    }

    /**
     * Only stores the version for findViews to display; calling it after onStart changes nothing
     * until the next start.
     */
    public void setNewVerInfo(boolean needUpgrade, NewVersion app)
    {
        Log.d(TAG, "Set update flag");
        
        newApp = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Log.d(TAG, "onStart");

        // The layout is inflated in onStart rather than onCreate, so every start rebuilds the info
        // screen from newApp and replaces any traffic or progress screen left from before.
        setContentView(R.layout.dialog_update_force);

        adjustDialogWidth();

        findViews();

        setClickListeners();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Reached from either the info screen or the traffic screen, since both use this id;
            // it reports false but leaves the dialog open.
            case R.id.btn_cancel:
                Log.d(TAG, "Do not upgrade current version");
                btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));

                mCallBack.notifyResult(false);
                break;
            case R.id.btn_ok:
                Log.d(TAG, "Upgrade current version");
                btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
                btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select)); 
                
                // Only an available mobile connection triggers the data-traffic prompt; Wi-Fi or
                // no connection goes straight to the upgrade.
                if(isMobileActive()){
                    setContentView(R.layout.dialog_settings_phonetraffic);
    
                    // btn_cancel is rebound to the traffic layout's button, so the cancel case
                    // recolours the button that is actually visible.
                    btn_cancel = (Button)findViewById(R.id.btn_cancel);
                    btn_confirm = (Button)findViewById(R.id.btn_confirm);
                    
                    btn_cancel.setOnClickListener(this);
                    btn_confirm.setOnClickListener(this);
                }else{
                    setContentView(R.layout.dialog_update_ing);
                    mCallBack.notifyResult(true);
                }
                
                break;
            // This button exists only on the traffic layout, so this case runs only after the
            // mobile-network prompt.
            case R.id.btn_confirm:
                Log.d(TAG, "upgrade current version");
                
                setContentView(R.layout.dialog_update_ing);
                mCallBack.notifyResult(true);
                
                break;               
            default:
                Log.d(TAG, "Should not run here");
                break;
        }
    }

    private void findViews()
    {
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_ok = (Button)findViewById(R.id.btn_ok);

        tx_curver = (TextView)findViewById(R.id.tx_curVersion);

        tx_size = (TextView)findViewById(R.id.tx_size);

        tx_desp = (TextView)findViewById(R.id.tx_upgradeDes);

        tx_curver.setText(PRE_CURVER + newApp.getVername());
        // The size is shown with an M suffix after the prefix; a size of 12 becomes the prefix
        // followed by 12M.
        tx_size.setText(PRE_SIZE + newApp.getSizeInMB() + "M");

        // description lines are separated by a literal "$$"
        String[] newver_desp = newApp.getVerDesp().split("\\$\\$");
        // Each piece is followed by a newline, so "a$$b" gives "a\nb\n". split drops trailing
        // empty pieces, so "a$$" gives a single line.
        StringBuilder sb = new StringBuilder();

        for (String tmp : newver_desp)
        {
            sb.append(tmp);
            sb.append('\n');
        }

        tx_desp.setText(PRE_DES + '\n' + sb.toString());

        btn_cancel.setTextColor(mContext.getResources().getColor(R.color.color_btn_nagtive));
        btn_ok.setTextColor(mContext.getResources().getColor(R.color.color_btn_select));
    }

    /**
     * Only the width is forced to the display's width; the height stays as the theme and layout
     * give it.
     */
    private void adjustDialogWidth()
    {
        Display ndisplay = mWindowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ndisplay.getWidth();
        getWindow().setAttributes(lp);
    }

    private void setClickListeners()
    {
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }
    
    public static interface UpgradeForceCallBack
    {
        public void notifyResult(boolean result);
    }
    
    /**
     * Returns true only when an active network exists, its type is mobile, and the mobile network
     * info reports available; if there is no active network, it returns false.
     */
    private boolean isMobileActive(){
        boolean ret = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager)HisControlApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(mConnectivityManager.getActiveNetworkInfo()!=null){
            if ((mConnectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)) {
                
                NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mWiFiNetworkInfo != null) {
                    ret = mWiFiNetworkInfo.isAvailable();
                    
                }
            }
        }
        return ret;
    }
    
}
