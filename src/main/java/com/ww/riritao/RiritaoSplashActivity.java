/*
 * Shows a splash screen and, after a 2-second delay, moves to the home activity. When
 * PreferencesUtil.splashViewIsShow returns false, it first shows welcome pages in a ViewPager and
 * leaves when the user drags on page index 3. Otherwise it goes straight to home. A one-shot flag
 * makes the move to home happen at most once, whichever path triggers it.
 */
package com.ww.riritao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.ww.riritao.adapter.RiritaoSplashViewAdapter;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWScreenUtil;

/*
 * 闪屏页面
 * */

public class RiritaoSplashActivity extends Activity{
	
	private Context context;
	private ViewPager spViewPager;
	private RelativeLayout spLayout;
	private int pos = 0 ; 
	private int currentPageScrollStatus;
	/**
	 * Guards actionToHomeActivity, because onPageScrolled can fire many times during one drag.
	 */
	private boolean isStartActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		setContentView(R.layout.activity_splash);
		
		// Both scaling utilities take their scale from this activity before the root view is
		// scaled.
		WWScreenUtil.setScale(this);
		ScreenUtil_.setScale(this);
		View rootView = findViewById(R.id.root_view_layout);
		ScreenUtil_.initScale(rootView);
		
		findViewById(R.id.root_view_layout).setBackgroundColor(Color.rgb(51, 156, 224));
		
		spLayout = (RelativeLayout)findViewById(R.id.sp_sp_layout);
		
		spViewPager = (ViewPager)findViewById(R.id.sp_view_pager);
		
		//2秒后判断欢迎是否可见
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user may have left with back during the delay.
				if(isFinishing()) return;
				if(!PreferencesUtil.splashViewIsShow(context)) {
					spLayout.setVisibility(View.VISIBLE);
					spViewPager.setAdapter(new RiritaoSplashViewAdapter(context));
					spViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Keeps the selected page index; index 3 is the fourth page.
							pos = position;
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							// Leaves when page 3 is selected, the user is dragging and the page has
							// not moved (offset 0).
							if(pos == 3 && positionOffsetPixels == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
								actionToHomeActivity();
							}
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
							// Remembered so onPageScrolled can tell an active user drag apart from
							// idle or settling.
							currentPageScrollStatus = state ;
						}
					});
				}else{
					spLayout.setVisibility(View.GONE);
					actionToHomeActivity();
				}
			}
		}, 2000);
	}
	
	/*
	 * 进入Home界面
	 * */
	public void actionToHomeActivity () {
		if(!isStartActivity){
			isStartActivity = true;
			Intent intent = new Intent(this,RiritaoHomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
