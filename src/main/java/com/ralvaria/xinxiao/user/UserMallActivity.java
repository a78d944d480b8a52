/*
 * Opens a full-screen page that loads the web address passed in the "url" extra inside a WebView
 * with JavaScript enabled.
 */
package com.ralvaria.xinxiao.user;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mapapi.SDKInitializer;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;

public class UserMallActivity extends BaseFragmentActivity {
	/**
	 ***********************
	 * View
	 ***********************
	 */
	private WebView detail_web = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(this.getApplicationContext());/* 在使用SDK各组件之前初始化context信息，传入ApplicationContext */
		setContentView(R.layout.mall_view);

		/** Translucent status and navigation bars */
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// Null when the starting intent carries no "url" extra.
		String webUrl = getIntent().getStringExtra("url");

		detail_web = (WebView) findViewById(R.id.shopDetailWebView);
		detail_web.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links that are followed load inside this view instead of in an
		// external browser.
		detail_web.setWebViewClient(new WebViewClient());
		detail_web.getSettings().setJavaScriptEnabled(true);
		detail_web.loadUrl(webUrl);
	}
}
