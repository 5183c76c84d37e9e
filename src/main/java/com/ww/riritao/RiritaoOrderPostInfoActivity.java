/*
 * Shows a courier tracking page, passed in the "url" extra, inside a WebView with JavaScript and
 * DOM storage on and caching off. The page closes this screen by navigating to a custom callback
 * URL, which MwebviewClient intercepts in onPageStarted. Any other page shows a loading indicator
 * until it finishes or fails. Back, from the key or the title button, steps back through the web
 * history and closes the screen only when there is no history left.
 */
package com.ww.riritao;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ww.wwutils.ScreenUtil_;

public class RiritaoOrderPostInfoActivity extends RiritaoActivity{

	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.activity_order_post_info);
		
		initViews();
		iniDatas();
	}
	
	private void iniDatas(){
		String url = getIntent().getStringExtra("url");
		// An empty or missing url leaves the WebView blank.
		if(!TextUtils.isEmpty(url))
		mWebView.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initViews(){
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		findViewById(R.id.title_layout).setVisibility(View.GONE);
		
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.h_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new MwebviewClient());
		mWebView.setWebChromeClient(new MwebviewChormClient());
	}
	
	class MwebviewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The match is exact, so the callback URL with anything appended would load as a
			// normal page.
			if(url.equals("riritao://order_send_info_callback")){
				mWebView.stopLoading();
				finish();
			}else{
				showLoadingAction(true);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dissMissLoadingAction();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Dismissing on error as well keeps the indicator from staying up when a page fails to
			// load.
			dissMissLoadingAction();
		}
	}
	
	class MwebviewChormClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_left_btn_layout:{
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					// An empty page is loaded before finishing so the current page stops running.
					mWebView.loadData("", "text/html; charset=UTF-8", null);
					this.finish();
				}
			}
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				mWebView.loadData("", "text/html; charset=UTF-8", null);
				this.finish();
			}
			// Returning true consumes the back key, so the default handling does not close the
			// activity while history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
