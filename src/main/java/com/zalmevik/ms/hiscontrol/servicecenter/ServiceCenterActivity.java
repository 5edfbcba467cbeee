/*
 * Presents the service center menu, where each row opens one destination when tapped. Two rows
 * open native screens for online service and service progress, but only outside demo mode; in demo
 * mode a login toast appears instead. Three rows show pages bundled in the app's assets, one shows
 * a remote page, and all four go through HtmlActivity. The opinion row opens its own screen and
 * the phone row places a call directly. Back, from the button or the key, closes the menu.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

public class ServiceCenterActivity extends Activity implements OnClickListener
{
    private Context       mContext;

    /**
     * Menu rows from the layout; onCreate registers this activity as the click listener on every
     * one of them.
     */
    private LinearLayout  progress, service, newuser, problem, charge, notice, phone, opinion;
    private ImageButton   backBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main_service);
        service = (LinearLayout) findViewById(R.id.sale_service);
        progress = (LinearLayout) findViewById(R.id.sale_progress);
        newuser = (LinearLayout) findViewById(R.id.sale_newuser);
        problem = (LinearLayout) findViewById(R.id.sale_problem);
        charge = (LinearLayout) findViewById(R.id.sale_charge);
        notice = (LinearLayout) findViewById(R.id.sale_notice);
        opinion = (LinearLayout) findViewById(R.id.sale_opinion);
        phone = (LinearLayout) findViewById(R.id.sale_phone);

        newuser.setOnClickListener(this);
        problem.setOnClickListener(this);
        charge.setOnClickListener(this);
        notice.setOnClickListener(this);

        service.setOnClickListener(this);
        progress.setOnClickListener(this);
        opinion.setOnClickListener(this);
        phone.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        // Created on every click, but only the two demo-checked branches use it; the other
        // branches build their own Intents or none.
        Intent mIntent = new Intent();
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.sale_service:
                mIntent.setClass(mContext, ServiceOnlineActivity.class);
                // The target class is already set, but the Intent starts only when
                // UtilsPersistence.isDemo() returns false.
                if (UtilsPersistence.isDemo())
                {
                    UtilsHelper.onShowToast(mContext, R.string.app_login);
                }
                else
                {
                    mContext.startActivity(mIntent);
                }
                break;
            case R.id.sale_progress:
                mIntent.setClass(mContext, ServiceProgressActivity.class);
                if (UtilsPersistence.isDemo())
                {
                    UtilsHelper.onShowToast(mContext, R.string.app_login);
                }
                else
                {
                    mContext.startActivity(mIntent);
                }
                break;
            case R.id.sale_newuser:
                // The int-title overload is used, so the page title comes from a string resource
                // and the launch carries FLAG_ACTIVITY_NEW_TASK.
                HtmlActivity.loadUri(this, R.string.service_newuser_tv, "file:///android_asset/web/servicecenter/help.html");
                break;

            case R.id.sale_problem:
                HtmlActivity.loadUri(this, R.string.service_problem_tv, "file:///android_asset/web/servicecenter/problem.html");
                break;

            case R.id.sale_charge:
                // Unlike the other pages this one is fetched over the network by the WebView
                // rather than read from the app's assets.
                HtmlActivity.loadUri(this, R.string.service_charge_tv, "http:///www.service.example/fwzx/fwtx/sfbz/?id=4422");
                break;

            case R.id.sale_notice:
                HtmlActivity.loadUri(this, R.string.service_notice_tv, "file:///android_asset/web/servicecenter/notice.html");
                break;
            case R.id.sale_opinion:
                Intent intentOpinion = new Intent();
                intentOpinion.setClass(mContext, ServiceOpinionActivity.class);
                mContext.startActivity(intentOpinion);
                break;

            case R.id.sale_phone:
                // ACTION_CALL dials immediately without a confirmation screen and needs the
                // CALL_PHONE permission to be granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        boolean handled = true;
        // Same Back handling as HtmlActivity: finish on key-down, and let every other event go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            finish();
        }
        else
        {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
