/*
 * Shows one page in a WebView under a title bar, taking the page address and the title from the
 * launching Intent. The two static loadUri overloads build that Intent, one with a title string
 * and one with a title resource id. Scripts in the page reach the app through the object
 * registered under the JavaScript name "sharp". Through it they can open another page the same
 * way, close this screen, show a toast or read the network mode. Back, from either the on-screen
 * button or the key, finishes the activity.
 */
package com.zalmevik.ms.hiscontrol.servicecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

import org.json.JSONException;

public class HtmlActivity extends Activity implements OnClickListener
{
    public static Handler mCallbackHander;

    /**
     * Kept so the inner bridge class can start activities and show toasts against this activity.
     */
    private Context mContext;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_display);

        mContext = this;
        Intent intent = getIntent();
        final String uri = intent.getStringExtra("uri");
        TextView title = (TextView) findViewById(R.id.title);

        // A title resource id takes precedence over a plain title string
        int tId = intent.getIntExtra("titleId", 0);
        if (tId > 0)
        {
            title.setText(tId);
        }
        else
        {
            String t = intent.getStringExtra("title");
            title.setText(t); 
        }
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(RenderPriority.HIGH);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Exposed to page scripts as window.sharp; on API 17 and above only methods marked
        // @JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(new SharpJavaScript(), "sharp");
        webView.loadUrl(uri);

    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        boolean handled = true;
        // Finishing on key-down and returning true stops the default Back handling for that event;
        // the matching key-up falls to the else branch and goes to super.dispatchKeyEvent.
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

    public class SharpJavaScript
    {
        public SharpJavaScript()
        {
        }

        @SuppressLint("NewApi")
        public
        @JavascriptInterface
        void android_loadUri(final String title, final String uri)
        {
            // Uses the string-title overload, which adds no NEW_TASK flag; that works here because
            // mContext is this activity.
            HtmlActivity.loadUri(mContext, title, uri);
        }

        @SuppressLint("NewApi")
        public
        @JavascriptInterface
        void android_back2MainView()
        {
            Log.d(UtilsLog.HTML_JS_TAG, "aaaaaandroid_back2MainView");
            // Closes this page and returns to whatever screen launched it.
            finish();
        }

        @JavascriptInterface
        public void android_toast()
        {
            UtilsHelper.onShowToast(mContext, R.string.devless_notice);
        }

        public
        @JavascriptInterface
        int android_getNetworkMode() throws JSONException
        {
            return ConfigCloud.getNetworkMode();
        }
    }

    /**
     * Literal-title variant with no FLAG_ACTIVITY_NEW_TASK, so the context passed in needs to be
     * one that can start an activity without that flag, such as an Activity.
     */
    public static void loadUri(final Context context, final String title, final String uri)
    {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);
        Log.e("HtmlActivity", "load html:" + uri);
        context.startActivity(intent);
    }

    /**
     * Resource-id variant that adds FLAG_ACTIVITY_NEW_TASK, so it can also start from a
     * non-activity context. The id must be positive, otherwise onCreate falls back to the "title"
     * extra, which this Intent never sets.
     */
    public static void loadUri(final Context context, final int title, final String uri)
    {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titleId", title);
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }
}
