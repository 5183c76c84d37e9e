/*
 * Home screen with a rotating promotion banner, eight shortcut buttons and an overlay that can be
 * dismissed. onCreate first sets up the views and then starts a 4000 ms timer that moves the
 * banner forward. It then fills the banner from promotions already stored in the local database
 * and starts a home-data request. That request's success and failure callbacks both reload the
 * banner from the same database. The banner count topImgageSize is shared by the dot builder and
 * the page listener, the timer is removed in onDestroy, and the back key closes an open overlay
 * before leaving the screen.
 */
package com.ww.riritao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ww.riritao.adapter.RiritaoHomeImgAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadHomeData;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

public class RiritaoHomeActivity extends RiritaoActivity {
	private Context mContext;
	private DBHelper mDbHelper;
	private ViewPager mViewPager;
	/**
	 * Number of promotions in the current banner adapter; it is set only when a non-empty list is
	 * loaded and is used to build and update the dots. It stays 0 until then, so the page listener
	 * touches no dots.
	 */
	private int topImgageSize;
	private LinearLayout mPointLayout;

	/**
	 * Handler and self-reposting task that together advance the banner every 4000 ms. The handler
	 * is created during onCreate, so it runs on the main thread's looper, and the page changes
	 * happen there.
	 */
	private Handler autoChangeHandler;
	private Runnable autoChangeRunnable;

	/**
	 * Overlay that the fourth button shows; tapping it or pressing back hides it.
	 */
	private RelativeLayout hTempLayout;

	
	/**
	 * Views must be found before the timer and banner are set up. The cached promotions are shown
	 * before the request starts, so the banner has content while it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		
		this.mContext = this;
		this.mDbHelper = DBHelper.getInstance(mContext);
		
		/**
		 * 注册微信
		 */
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Creates a WeChat SDK API object and registers the app id with it; the object is local
		// and is not kept.
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		setContentView(R.layout.activity_home);
		
		initViews();
		setAutoChangeViewPager();
		setPromotionsDatas();
		getHomePageDatas();
	}
	
	
	private void initViews(){
		ImageView topImage = (ImageView) this.findViewById(R.id.top_img);
		WWScreenUtil.scaleProcess(topImage, 1);
		TextView titleText = (TextView) this.findViewById(R.id.title_label);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		View glaryView = this.findViewById(R.id.glary_view);
		WWScreenUtil.scaleProcess(glaryView, 1);
		
		mViewPager = (ViewPager) this.findViewById(R.id.img_viewpager);
		WWScreenUtil.scaleProcess(mViewPager, 1);
		
		mPointLayout = (LinearLayout) this.findViewById(R.id.point_layout);
		WWScreenUtil.scaleProcess(mPointLayout, 1);
		
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_scroll_view), 1);
		
		RelativeLayout btnLayout = (RelativeLayout) this.findViewById(R.id.btn_view);
		WWScreenUtil.scaleProcess(btnLayout, 3);
		// Top and bottom padding go through getScalePxValue, so 120 and 90 are in the same scaled
		// units as the dots' 17 and 10.
		btnLayout.setPadding(0, WWScreenUtil.getScalePxValue(120), 0, WWScreenUtil.getScalePxValue(90));
		
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_1_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_2_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_3_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_4_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_5_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_6_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_7_layout), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.btn_8_layout), 1);
		
		ImageView img_1 = (ImageView) this.findViewById(R.id.btn_1_img);
		img_1.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_1,1);
		
		ImageView img_2 = (ImageView) this.findViewById(R.id.btn_2_img);
		img_2.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_2,1);
		
		ImageView img_3 = (ImageView) this.findViewById(R.id.btn_3_img);
		img_3.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_3,1);
		
		ImageView img_4 = (ImageView) this.findViewById(R.id.btn_4_img);
		img_4.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_4,1);
		
		ImageView img_5 = (ImageView) this.findViewById(R.id.btn_5_img);
		img_5.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_5,1);
		
		ImageView img_6 = (ImageView) this.findViewById(R.id.btn_6_img);
		img_6.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_6,1);
		
		ImageView img_7 = (ImageView) this.findViewById(R.id.btn_7_img);
		img_7.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_7,1);
		
		ImageView img_8 = (ImageView) this.findViewById(R.id.btn_8_img);
		img_8.setOnClickListener(this);
		WWScreenUtil.scaleProcess(img_8,1);
		
		hTempLayout = (RelativeLayout) this.findViewById(R.id.h_temp_layout);
		// The overlay itself takes clicks, so a tap anywhere on it reaches onClick and hides it.
		hTempLayout.setOnClickListener(this);
		View tempImage = this.findViewById(R.id.h_temp_1_img);
		WWScreenUtil.scaleProcess(tempImage, 1);
	}


	
	@SuppressLint("HandlerLeak")
	private void setAutoChangeViewPager(){
		// Keeps one dot selected: the dot whose position equals the page index. The null checks
		// skip positions that have no child in the dot row.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

				for(int i=0;i<topImgageSize;i++){
					View iv = mPointLayout.getChildAt(i);
					if(index ==i){
						if(iv!=null)iv.setSelected(true);
					}else{
						if(iv!=null)iv.setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		// Advances one page with animation while a next page exists, and from the last page jumps
		// to 0 without animation. Example: with 3 pages, index 2 gives 2+1=3, which is not below
		// 3, so the pager resets to 0. Nothing happens until an adapter is set.
		autoChangeHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
				case 1:
					if(mViewPager.getAdapter()!=null){
						int curItemIndex = mViewPager.getCurrentItem();
						int itemSize = mViewPager.getAdapter().getCount();
						if(curItemIndex+1<itemSize){
							mViewPager.setCurrentItem(curItemIndex+1, true);
						}else{
							mViewPager.setCurrentItem(0, false);
						}
						
					}

					break;
				default:
					break;
				}
			}
		};
		autoChangeHandler.removeCallbacks(autoChangeRunnable);
		// Each run sends message 1 to the handler and schedules itself again 4000 ms later, so the
		// banner keeps moving until the callbacks are removed.
		autoChangeRunnable = new Runnable(){

			@Override
			public void run() {
				Message message = autoChangeHandler.obtainMessage();
				message.what = 1;
				autoChangeHandler.sendMessage(message);
				autoChangeHandler.postDelayed(this, 4000);
			}
		};
		// The first advance comes 4000 ms after onCreate; ticks that arrive before an adapter
		// exists are dropped by the null check in the handler.
		autoChangeHandler.postDelayed(autoChangeRunnable, 4000);

	}
	
	/**
	 * 获取首页数据
	 */
	private void getHomePageDatas(){
		
		// Sends the stored login token with the request. Both callbacks reload from the database,
		// so a failed request still leaves the cached promotions on screen.
		HttpRequestThreadHomeData requestThreadHomeData = new HttpRequestThreadHomeData(mContext, HttpRequestConfig.ApiConfig.API_HOME, false);
		requestThreadHomeData.setToken(PreferencesUtil.getLoginToken(mContext));
		
		requestThreadHomeData.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object object) {
				// 显示数据
				setPromotionsDatas();
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFail(int errorCode) {
				setPromotionsDatas();
			}
		});
		requestThreadHomeData.start();
	}
	
	
	/**
	 * Reads the top promotions from the local database and replaces the banner adapter and dots. A
	 * null or empty list leaves the previous banner, count and dots untouched.
	 */
	private void setPromotionsDatas(){
		List<PromotionItem> list = mDbHelper.getTopPromotionList(null);
		if(null!=list && !list.isEmpty()){
			topImgageSize = list.size();
			mViewPager.setAdapter(new RiritaoHomeImgAdapter(mContext, list));
			setPoints();
		}
	}
	
	private void setPoints(){
		// Clears the old dots first, so repeated loads (the first database read plus the request
		// callback) do not stack a second row.
		mPointLayout.removeAllViews();
		for(int i=0;i<topImgageSize;i++){
			ImageView ptImageView = new ImageView(mContext);
			// Each dot is 17 scaled pixels square with 10 on each side. The first dot starts
			// selected to match page 0.
			LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(WWScreenUtil.getScalePxValue(17),WWScreenUtil.getScalePxValue(17));
			pParams.leftMargin = WWScreenUtil.getScalePxValue(10);
			pParams.rightMargin = WWScreenUtil.getScalePxValue(10);
			ptImageView.setBackgroundResource(R.drawable.home_point_selseter);
			if(i == 0){
				ptImageView.setSelected(true);
			}else{
				ptImageView.setSelected(false);
			}
			mPointLayout.addView(ptImageView, pParams);
		}
	}

	/**
	 * Buttons 1–3 and 5–8 each start another screen. Button 4 only shows the overlay, and a tap on
	 * the overlay hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1_img:
			startActivity(new Intent(mContext, RiritaoHotProductActivity.class));
			break;
		case R.id.btn_2_img:
			startActivity(new Intent(mContext, RiritaoActiveActivity.class));
			break;
		case R.id.btn_3_img:
			startActivity(new Intent(mContext, RiritaoSearchActivity.class));
			break;
		case R.id.btn_4_img:
			hTempLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_5_img:
			startActivity(new Intent(mContext, RiritaoShopingCarActivity.class));
			break;
		case R.id.btn_6_img:
			startActivity(new Intent(mContext, RiritaoPersonCenterActivity.class));
			break;
		case R.id.btn_7_img:
			startActivity(new Intent(mContext, RiritaoHelpActivity.class));
			break;
		case R.id.btn_8_img:
			startActivity(new Intent(mContext, RiritaoContactListActivity.class));
			break;
		case R.id.h_temp_layout:
			hTempLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the self-rescheduling timer, which would otherwise keep this screen alive.
		autoChangeHandler.removeCallbacks(autoChangeRunnable);
		super.onDestroy();
	}
	
	/**
	 * Back while the overlay is visible hides it and consumes the key, so the activity stays open.
	 * Any other key or state is passed to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyResult = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && hTempLayout.getVisibility() == View.VISIBLE){
			hTempLayout.setVisibility(View.GONE);
			onKeyResult = true;
		} else {
			onKeyResult = super.onKeyDown(keyCode, event);
		}
		return  onKeyResult;
	}
}
