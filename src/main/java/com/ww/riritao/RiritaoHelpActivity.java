/*
 * Shows help pages in a WebView loaded from HttpRequestConfig.ApiConfig.HTML_HELP_LIST, with
 * caching off and JavaScript and DOM storage on. The title back button and the hardware back key
 * share one rule: step back in the WebView history, and only when there is none, blank the page
 * and finish. Both client classes pass events to their default handling; the chrome client also
 * prints load progress.
 */
package com.ww.riritao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ww.riritao.http.HttpRequestConfig;
import com.ww.wwutils.ScreenUtil_;

public class RiritaoHelpActivity extends RiritaoActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_help);
		initViews();
	}

	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));

		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.h_webview);
		// WebView设置
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// No cache, together with the disabled app cache, makes each visit fetch the help pages
		// again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode fits wide pages to the screen width, and built-in
		// zoom lets the user enlarge them.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new MwebviewClient());
		mWebView.setWebChromeClient(new MwebviewChormClient());
		mWebView.loadUrl(HttpRequestConfig.ApiConfig.HTML_HELP_LIST);
	}

	class MwebviewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}

	class MwebviewChormClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress arrives as 0 to 100 and is only logged to standard output.
			System.out.println("progress is " + newProgress + "%");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			if (mWebView.canGoBack())
				mWebView.goBack();
			else {
				// Loads an empty page before finishing, so the old page stops its content as the
				// screen closes.
				mWebView.loadData("", "text/html; charset=UTF-8", null);
				finish();
			}
			break;
		}
	}

	/* 対応キー処理 戻るボタン処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			else {
				mWebView.loadData("", "text/html; charset=UTF-8", null);
				finish();
			}
			// Returning true consumes the back key, so the framework does not also finish the
			// screen after a history step.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
