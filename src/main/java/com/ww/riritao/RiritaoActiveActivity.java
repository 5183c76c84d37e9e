/*
 * Shows a pull-to-refresh list of time-limited promotions, fetched page by page through a
 * promotion-list request and then read back from DBHelper. A header pull resets the paging cursor
 * (currentOrderCount, row, rowId) and asks the request to clear stored data, while a footer pull
 * asks for the next page from the current cursor. Each finished request goes through
 * setPromotionsDatas, which rebuilds or refreshes the adapter, advances the cursor and toggles the
 * empty-state image.
 */
package com.ww.riritao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoLimitTimeActiveAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadPromotionList;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.PromotionItem;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RiritaoActiveActivity extends RiritaoActivity implements RiritaoPullToRefreshView.PullRefreshViewListener {
	private Context context;
	
	private RiritaoPullToRefreshView pullToRefreshView;
	private ListView mListView;
	
	/**
	 * Page counter sent with each request; it starts at 0 and rises by one after every load that
	 * leaves the list non-empty.
	 */
	private int currentOrderCount;// 当前查询第几页
	/**
	 * Set once a request fails or reports a false result; footer pulls are then ignored until a
	 * header refresh clears it.
	 */
	private boolean dataIsAll;// 当前查询数据是否全部获取
	/**
	 * Cursor for the next page, taken from the last item's id after each non-empty load; null
	 * means start from the first page.
	 */
	private String row;// 数据排序字段值。等于ID
	private String rowId = null;// 数据排序字段值
	
	private List<PromotionItem> promotionItems;
	private RiritaoLimitTimeActiveAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		this.context = this;
		
		setContentView(R.layout.activity_limit_time_active);
		initViews();
		getPromotionInfos(false);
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
		
		pullToRefreshView = (RiritaoPullToRefreshView) findViewById(R.id.pull_refresh_view);
		WWScreenUtil.scaleProcess(pullToRefreshView, 1);
		
		mListView = (ListView) findViewById(R.id.la_listview);
		setListViewHeight(mListView, 0);
		
		pullToRefreshView.setPullRefreshViewListener(this);
		pullToRefreshView.setAdapterView(mListView);
	}

	// 获取活动数据
	private void getPromotionInfos(boolean deleteDb) {
		// 重置查询信息
		if (deleteDb) {
			// A header refresh starts over: with the cursor back at null and the counter at 0, the
			// next request asks for the first page and footer loading is enabled again.
			dataIsAll = false;
			row = null;
			rowId = null;
			currentOrderCount = 0;
		}
		
		HttpRequestThreadPromotionList requestThreadPromotionList = new HttpRequestThreadPromotionList(context, HttpRequestConfig.ApiConfig.API_PROMOTION, true);
		// The dimmable loading view is used only for the initial and footer loads, not for a
		// pull-down refresh.
		if (!deleteDb) {
			requestThreadPromotionList.setLoadingViewDimAble();
		}
		requestThreadPromotionList.setToken(PreferencesUtil.getLoginToken(context));
		requestThreadPromotionList.setRow(row);
		requestThreadPromotionList.setRowId(rowId);
		requestThreadPromotionList.setOrderCount(currentOrderCount);
		requestThreadPromotionList.setClearDb(deleteDb);
		
		// deleteDb is captured by the listener, so the same flag decides in the callback whether
		// the old list and adapter are dropped.
		requestThreadPromotionList.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			@Override
			public void onRequestSuccess(Object responseObject) {
				pullToRefreshView.onRefreshComplete();
				
				if (responseObject != null) {
					ResponseMsg responseMsg = (ResponseMsg) responseObject;
					setPromotionsDatas(deleteDb, responseMsg.getResult());
				}
			}
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFail(int errorCode) {
				pullToRefreshView.onRefreshComplete();
				// A failed request is handled like a false result, so the data is marked complete.
				setPromotionsDatas(deleteDb, false);
			}
		});
		
		requestThreadPromotionList.start();
	}
	
	private void setPromotionsDatas(boolean deleteDb, boolean request) {
		if (deleteDb) {
			// Dropping the adapter and list here makes the code below build a fresh adapter
			// instead of notifying the old one.
			mListView.setAdapter(null);
			adapter = null;
			promotionItems = null;
		}
		
		if (request) {
			if (promotionItems == null) {
				promotionItems = new ArrayList<PromotionItem>();
			}
			promotionItems.clear();
			promotionItems = DBHelper.getInstance(context).getPromotionList(promotionItems);
			
			if (adapter == null) {
				adapter = new RiritaoLimitTimeActiveAdapter(context, promotionItems);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// Example: if the first load leaves 10 items, currentOrderCount goes from 0 to 1 and
			// row and rowId take the tenth item's values for the next footer request.
			if (promotionItems.size() > 0) {
				currentOrderCount++;
				row = promotionItems.get(promotionItems.size() - 1).getId();
				rowId = promotionItems.get(promotionItems.size() - 1).getRowId();
			}
		} else {
			dataIsAll = true;
		}
		
		if (promotionItems == null || promotionItems.size() == 0) {
			showDataNotFindImg(true);
		} else {
			showDataNotFindImg(false);
		}
	}
	
	/**
	 * position must be a valid index into promotionItems; the promotion's id is passed as the
	 * promotionId extra that the detail screen reads.
	 */
	public void activeItemOnClicked(int position) {
		Intent intent = new Intent(context, RiritaoActiveDetailActivity.class);
		intent.putExtra("promotionId", promotionItems.get(position).getId());
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn_layout:
				this.finish();
				break;
		}
	}

	@Override
	public void onHeaderRefresh(RiritaoPullToRefreshView view) {
		getPromotionInfos(true);
	}

	@Override
	public void onFooterRefresh(RiritaoPullToRefreshView view) {
		if (!dataIsAll) {
			getPromotionInfos(false);
		}
	}

	@Override
	public void onRefreshComplete(RiritaoPullToRefreshView view) {
		
	}
}
