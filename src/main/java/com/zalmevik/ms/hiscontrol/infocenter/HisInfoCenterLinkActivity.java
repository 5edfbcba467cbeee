package com.zalmevik.ms.hiscontrol.infocenter;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.configs.ConfigInfo;

/**
 * Shows the link of a message (extra INFO_LINK) opened from the info centre page.
 */
public class HisInfoCenterLinkActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// follow the page's own links here rather than in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(ConfigInfo.INFO_LINK));
	}
}
