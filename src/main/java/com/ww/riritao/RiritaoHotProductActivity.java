/*
 * Hot-products screen with a row of four category tiles above a product list. onCreate sets up the
 * title bar and sections and builds the tiles, then starts a home-data request. Success and
 * failure both fill the list from the top products stored in the local database, so cached
 * products still appear when the request fails. The back area in the title bar closes the screen.
 */
package com.ww.riritao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoHotProductListViewAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadHomeData;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

public class RiritaoHotProductActivity extends RiritaoActivity {
	private Context context;
	private LinearLayout hotSortView;
	private RiritaoPullToRefreshView pullToRefreshView;
	private ListView hotProductListView;
	private RiritaoHotProductListViewAdapter mListViewAdapter;
	/**
	 * List behind the current adapter; each non-empty load replaces it along with a new adapter.
	 */
	private List<ProductItem> mProductItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		context = this;
		setContentView(R.layout.activity_hot_product);
		
		initViews();
		setHotSortViews();
		getHomePageDatas();
	}
	
	private void initViews(){
		WWScreenUtil.scaleProcess(this.findViewById(R.id.title_layout), 1);
		
		RelativeLayout backLayout = (RelativeLayout) this.findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout, 1);
		backLayout.setOnClickListener(this);
		
		ImageView backImg = (ImageView) this.findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(backImg, 1);
		
		TextView backText = (TextView) this.findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(backText, 1);
		
		TextView titleText = (TextView) this.findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		
		TextView hotSortText = (TextView) this.findViewById(R.id.hot_sort_text);
		WWScreenUtil.scaleProcessTextView(hotSortText, 1);
		
		WWScreenUtil.scaleProcess(this.findViewById(R.id.hot_line_1), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.hot_line_2), 1);
		WWScreenUtil.scaleProcess(this.findViewById(R.id.hot_sort_scrollview), 1);
		
		
		hotSortView = (LinearLayout) this.findViewById(R.id.hot_sort_view_layout);
		WWScreenUtil.scaleProcess(hotSortView, 3);
		
		TextView hotSaleText = (TextView) this.findViewById(R.id.hot_sale_text);
		WWScreenUtil.scaleProcessTextView(hotSaleText, 1);
		
		pullToRefreshView = (RiritaoPullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		hotProductListView = (ListView) this.findViewById(R.id.hot_sale_product_listview);
		
		// Pull-to-refresh is switched off, so the list is filled only by the request callbacks.
		pullToRefreshView.setRefreshAble(false);
	}
	
	private void getHomePageDatas(){
		
		// Same home-data request as the home screen, but with true as the third argument. The
		// token comes from the stored login preferences.
		HttpRequestThreadHomeData requestThreadHomeData = new HttpRequestThreadHomeData(this, HttpRequestConfig.ApiConfig.API_HOME, true);
		requestThreadHomeData.setToken(PreferencesUtil.getLoginToken(this));
		
		requestThreadHomeData.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object object) {
				// 显示数据
				setDatas();
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFail(int errorCode) {
				setDatas();
			}
		});
		requestThreadHomeData.start();
	}
	
	/**
	 * A null or empty result leaves any earlier adapter in place, so this method never clears the
	 * list.
	 */
	private void setDatas(){
		DBHelper dbHelper = DBHelper.getInstance(context);
		List<ProductItem> list = dbHelper.getTopProductList(null);
		if(null!=list && list.size()>0){
			mProductItems = list;
			mListViewAdapter = new RiritaoHotProductListViewAdapter(context,mProductItems);
			hotProductListView.setAdapter(mListViewAdapter);
		}
	}
	
	private void setHotSortViews(){
		// Inflates four tiles from one layout and hides the divider on the last one. Example: with
		// sortSize 4, only index 3 loses its line.
		int sortSize = 4;
		for(int i=0;i<sortSize;i++){
			// Inflating with a null parent drops the layout root's own params. addView then gives
			// the tile the LinearLayout's default params.
			View view = LayoutInflater.from(context).inflate(R.layout.view_product_type_view, null);
			WWScreenUtil.scaleProcess(view.findViewById(R.id.p_view), 1);
			
			ImageView pImg = (ImageView) view.findViewById(R.id.p_img);
			WWScreenUtil.scaleProcess(pImg, 1);
			
			View  line = view.findViewById(R.id.p_line);
			WWScreenUtil.scaleProcess(line, 1);
			if(i == sortSize-1){
				line.setVisibility(View.GONE);
			}
			
			TextView pText = (TextView) view.findViewById(R.id.p_text);
			WWScreenUtil.scaleProcessTextView(pText, 1);
			
			hotSortView.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}

}
