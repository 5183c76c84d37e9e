/*
 * Shows one promotion, identified by the promotionId intent extra, with its banner image, title,
 * days remaining and product list. onCreate binds and scales the views, then starts a detail
 * request; only when it succeeds with a true result is the promotion read back from DBHelper by id
 * and shown. setPromotionInfo then loads the promotion's products from the database and, when the
 * first-read check passes, opens the description dialog, which tapping the banner area also opens
 * later. A failed request or false result leaves the screen unfilled.
 */
package com.ww.riritao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.adapter.RiritaoHotProductListViewAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadPromotionDetail;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

public class RiritaoActiveDetailActivity extends RiritaoActivity {
	private Context context;
	/**
	 * Null until a successful detail request has been read back from the database; onClick and
	 * setPromotionInfo check it before use.
	 */
	private PromotionItem mPromotion;
	private DBHelper mDbHelper;
	
	private String promotionId;
	
	private ListView mListView;
	private List<ProductItem> mProductItems;
	
	private ImageView mActiveImg;
	private TextView mActiveText;
	private TextView mActiveLimtTimeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		
		this.context = this;
		setContentView(R.layout.activity_limit_time_active_detail);
		// The same helper serves both the promotion lookup and the product list lookup.
		mDbHelper = DBHelper.getInstance(context);
	
		// A missing extra gives null, which is then sent as the request id and used for the
		// database lookups.
		promotionId = getIntent().getStringExtra("promotionId");
	
		initViews();
		getPromotionDetail();
	}

	private void initViews() {
		View titleView = findViewById(R.id.title_layout);
		WWScreenUtil.scaleProcess(titleView, 1);
	
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout, 1);
		backLayout.setOnClickListener(this);
	
		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);
	
		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
	
		TextView titleText = (TextView) findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
	
		findViewById(R.id.title_right_btn_layout).setOnClickListener(this);
		View rightBtnImg = findViewById(R.id.title_right_btn_img);
		WWScreenUtil.scaleProcess(rightBtnImg, 1);
	
		mListView = (ListView) findViewById(R.id.la_listview);
	
		ImageView flagImg = (ImageView) findViewById(R.id.la_flag);
		WWScreenUtil.scaleProcess(flagImg, 1);
	
		View mActiveView = findViewById(R.id.la_view);
		WWScreenUtil.scaleProcess(mActiveView, 1);
	
		View mActiveImgBg = findViewById(R.id.la_active_bg);
		WWScreenUtil.scaleProcess(mActiveImgBg, 1);
	
		View mLimitBg = findViewById(R.id.la_limit_bg);
		WWScreenUtil.scaleProcess(mLimitBg, 1);
	
		// The same la_img_bg view gets the click listener and is then looked up again for scaling;
		// taps on it reach the la_img_bg case in onClick.
		findViewById(R.id.la_img_bg).setOnClickListener(this);
		View mActiveImgMask = findViewById(R.id.la_img_bg);
		WWScreenUtil.scaleProcess(mActiveImgMask, 1);
	
		TextView mLimitTextView_1 = (TextView) findViewById(R.id.la_limit_text_1);
		WWScreenUtil.scaleProcessTextView(mLimitTextView_1, 1);
	
		TextView mLimitTextView_2 = (TextView) findViewById(R.id.la_limit_text_3);
		WWScreenUtil.scaleProcessTextView(mLimitTextView_2, 1);
	
		mActiveImg = (ImageView) findViewById(R.id.la_img);
		WWScreenUtil.scaleProcess(mActiveImg, 1);
	
		mActiveText = (TextView) findViewById(R.id.la_active_text);
		mActiveLimtTimeText = (TextView) findViewById(R.id.la_limit_text_2);
	
		WWScreenUtil.scaleProcessTextView(mActiveText, 1);
		WWScreenUtil.scaleProcessTextView(mActiveLimtTimeText, 1);
	}

	// 获取指定活动信息
	private void getPromotionDetail() {
		HttpRequestThreadPromotionDetail requestThreadPromotionDetail = new HttpRequestThreadPromotionDetail(context, HttpRequestConfig.ApiConfig.API_PROMOTION_DETAIL, true);
		requestThreadPromotionDetail.setId(promotionId);
	
		requestThreadPromotionDetail.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			@Override
			public void onRequestSuccess(Object responseObject) {
				// Both a null response and a false result skip the update, so nothing on screen
				// changes; onRequestFail likewise does nothing.
				if (responseObject != null) {
					ResponseMsg responseMsg = (ResponseMsg) responseObject;
					if (responseMsg.getResult()) {
						// The promotion is read from the database rather than from the response;
						// if the lookup returns null, setPromotionInfo skips all updates.
						mPromotion = mDbHelper.getPromotionDetail(promotionId);
					
						setPromotionInfo();
					}
				}
			}
		
			@Override
			public void onRequestStart() {
			}
		
			@Override
			public void onRequestFail(int errorCode) {
			}
		});
	
		requestThreadPromotionDetail.start();
	}
	
	private void setPromotionInfo() {
		if (mPromotion != null) {
			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(mPromotion.getPromotedImage(), mActiveImg, IConstans.RIRITAO_LONG_IMG);
			mActiveText.setText(mPromotion.getTitle());
		
			// The + "" turns the value into text. getActiveLimitDay returns an int, which
			// setText(int) would treat as a resource id.
			mActiveLimtTimeText.setText(Utils.getActiveLimitDay(mPromotion.getPeriodEnd()) + "");
			// Products are loaded only after the promotion is shown, so the list stays empty
			// whenever the promotion lookup fails.
			getPromotionProducts();
			
			// 是否展示过说明页面
			if (PreferencesUtil.getPromotionIsFirstRead(context, promotionId)) {
				showPopuDialog(POPUDIALOG_ACTIVE_DESTIONS, mPromotion.getDescription());
			}
		}
	}
	
	private void getPromotionProducts() {
		List<ProductItem> itemList = mDbHelper.getProductListByPromotion(null, promotionId);
		// A null or empty result leaves the list view without an adapter and mProductItems
		// unchanged.
		if (itemList != null && !itemList.isEmpty()) {
			mProductItems = itemList;
			mListView.setAdapter(new RiritaoHotProductListViewAdapter(context, mProductItems));
		}
	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs first, then the banner-area case below.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.la_img_bg:// 活动介绍
				// Before the detail loads, mPromotion is null, so taps on the banner area do
				// nothing.
				if (mPromotion != null) {
					showPopuDialog(POPUDIALOG_ACTIVE_DESTIONS, mPromotion.getDescription());
				}
				break;
		}
	}
}
