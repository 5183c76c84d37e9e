/*
 * Shows the usage agreement page in a WebView loaded from
 * HttpRequestConfig.ApiConfig.HTML_USE_AGMT, with JavaScript, DOM storage and zoom on and caching
 * off. The title back button and the hardware back key share the same logic. Each first steps back
 * through the WebView history and closes the screen only when there is nothing left to go back to.
 * The two client classes forward to their superclasses; the chrome client also prints load
 * progress.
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

/**
 *  使用协议页面
 */
public class RiritaoUseAgmtActivity extends RiritaoActivity{
	
	private WebView mWebView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,false);
        setContentView(R.layout.activity_use_agmt);
        initViews();
    }
    
    private void initViews () {
    	ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
    	findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
    	
    	mWebView = (WebView) findViewById(R.id.h_webview);
        
        WebSettings _wbSettings = mWebView.getSettings();
        _wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许在webview中打开彼page
        _wbSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存 
        _wbSettings.setAppCacheEnabled(false);//是否使用缓存 
        _wbSettings.setJavaScriptEnabled(true);//启用js 
        // Plugins are switched on for the loaded page together with JavaScript above.
        _wbSettings.setPluginState(WebSettings.PluginState.ON);
        _wbSettings.setBuiltInZoomControls(true); //设置该属性设置支持缩放,可以实现页面的缩放 
        _wbSettings.setDomStorageEnabled(true); // 设置DOM storage API是否打开 , 设置是否启用DOM Storage API
        _wbSettings.setUseWideViewPort(true); // 设置是否使用  wide viewport 
        _wbSettings.setLoadWithOverviewMode(true);// 设置页面已概览模式加载 
        
        // Without a WebViewClient, links could open outside this WebView; setting one keeps
        // navigation inside it, which is what gives canGoBack a history to walk.
        mWebView.setWebViewClient(new MwebviewClient());
        mWebView.setWebChromeClient(new MwebviewChormClient());
        
        mWebView.loadUrl(HttpRequestConfig.ApiConfig.HTML_USE_AGMT);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			// Same logic as onKeyDown, so the two must change together.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else{
				// A blank page is loaded before finishing so the agreement content is cleared from
				// the WebView.
				mWebView.loadData("", "text/html; charset=UTF-8", null);
				finish();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back steps through the page history first, so one press from a linked page returns to
		// the previous page instead of closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else{
				mWebView.loadData("", "text/html; charset=UTF-8", null);
				finish();
			}
			// Back is consumed in both branches, so the framework's default back handling never
			// runs here.
			result = true;
		}else{
			// Any other key is handed to the default handling unchanged.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Each override only calls the superclass and leaves a hook for load start, load end and load
	 * errors.
	 */
	class MwebviewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//- 在开始加载网页时会回调
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//- 在结束加载网页时会回调
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	class MwebviewChormClient extends WebChromeClient{
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress runs from 0 to 100 and is written to standard output on every change.
			System.out.println("progress is " + newProgress + "%");
		}
		
	}
		
}
