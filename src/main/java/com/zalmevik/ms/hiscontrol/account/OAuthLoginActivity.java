package com.zalmevik.ms.hiscontrol.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a partner's sign-in page. When the page goes to the callback address that the cloud gave the
 * partner, that URL is handed to the listener and the screen closes.
 */
public class OAuthLoginActivity extends Activity {
	/** The callback path sent with the URI request (HiCloudInterface.getUri). */
	private static final String CALLBACK = "weibo4android://OAuthSettingActivity";
	private static final String EXTRA_URI = "uri";

	private static AuthListener sListener;

	public interface AuthListener {
		void onSuccess(String url);

		void onError();

		void onCancel();
	}

	public static void authorize(Context ctx, String uri, AuthListener listener, int id) {
		sListener = listener;
		Intent it = new Intent(ctx, OAuthLoginActivity.class);
		it.putExtra(EXTRA_URI, uri);
		ctx.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return callback(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!callback(view, url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// after the callback the listener is gone, so the callback's own failed load is no error
				if (sListener != null) {
					sListener.onError();
					sListener = null;
					finish();
				}
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra(EXTRA_URI));
	}

	private boolean callback(WebView view, String url) {
		if (url == null || !url.startsWith(CALLBACK)) {
			return false;
		}
		view.stopLoading();
		if (sListener != null) {
			sListener.onSuccess(url);
			sListener = null;
		}
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (sListener != null) {
			sListener.onCancel();
			sListener = null;
		}
		super.onBackPressed();
	}
}
