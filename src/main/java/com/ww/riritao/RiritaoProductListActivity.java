/*
 * Shows a paged, sortable product list for one category passed in by the intent extras "cTitle",
 * "cName" and "cId". onCreate builds the views, paints the sort bar and starts the first load.
 * getProducts sends a product-list request carrying the category id, a sort code and a paging
 * cursor, and its listener always ends in setDatas. setDatas rebuilds the list from DBHelper's
 * stored products for cName, not from the response object, then moves the cursor on from the last
 * row. Sort-bar taps and a header pull restart from the first page, while a footer pull keeps the
 * cursor to ask for the next one.
 */
package com.ww.riritao;

import android.content.Context;
import android.os.Bundle;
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
import com.ww.riritao.http.HttpRequestThreadProductList;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RiritaoProductListActivity extends RiritaoActivity implements RiritaoPullToRefreshView.PullRefreshViewListener {

	private Context context;

	private LinearLayout sortView;

	private RiritaoPullToRefreshView pullToRefreshView;
	private ListView productListView;

	private RelativeLayout plSortItem1, plSortItem2;
	private TextView plSortItem1Text, plSortItem2Text;
	private ImageView plSortItem1Flag, plSortItem2Flag;

	private RiritaoHotProductListViewAdapter listAdapter;
	private List<ProductItem> mList;

	// sort flag
	// 0: sort item 1 selected, 1: sort item 2 selected (direction in sortItem2Flag)
	private int sortFlag;
	// 0: asc, 1: desc
	private int sortItem2Flag;

	/**
	 * Paging cursor: the id and row id of the last loaded product, plus the number of loads that
	 * returned rows. getProducts(true) resets all three and setDatas moves them forward.
	 */
	private String row, rowId;
	private int currentOrderCount;

	private String cTitle, cName, cId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		context = this;
		setContentView(R.layout.activity_search_product_list);

		cTitle = getIntent().getStringExtra("cTitle");
		cName = getIntent().getStringExtra("cName");
		cId = getIntent().getStringExtra("cId");

		initViews();
		changeSortItem();
		getProducts(true);
	}

	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		RelativeLayout btnLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(btnLayout, 1);
		btnLayout.setOnClickListener(this);
		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);

		RelativeLayout titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_btn_layout);
		titleRightLayout.setOnClickListener(this);
		WWScreenUtil.scaleProcess(titleRightLayout, 1);
		ImageView titleRightBtnImg = (ImageView) findViewById(R.id.title_right_btn_img);
		WWScreenUtil.scaleProcess(titleRightBtnImg, 1);

		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		String text = cTitle + "-" + cName;
		// Titles over 13 characters are cut to 12 plus "...": "Shoes-Running Gear" (18) becomes
		// "Shoes-Runnin...", while a 13-character title is shown whole.
		if (text != null && text.length() > 13) {
			titleText.setText(text.substring(0, 12) + "...");
		} else {
			titleText.setText("" + text);
		}
		WWScreenUtil.scaleProcessTextView(titleText, 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.pl_sort_scrollview), 1);
		sortView = (LinearLayout) findViewById(R.id.pl_sort_view);
		WWScreenUtil.scaleProcess(sortView, 3);

		pullToRefreshView = (RiritaoPullToRefreshView) findViewById(R.id.pull_refresh_view);
		WWScreenUtil.scaleProcess(pullToRefreshView, 1);
		productListView = (ListView) findViewById(R.id.pl_listview);
		setListViewHeight(productListView, 1);
		pullToRefreshView.setPullRefreshViewListener(this);
		pullToRefreshView.setAdapterView(productListView);

		plSortItem1 = (RelativeLayout) findViewById(R.id.pl_sort_item_1);
		plSortItem1.setOnClickListener(this);
		WWScreenUtil.scaleProcess(plSortItem1, 0);
		plSortItem2 = (RelativeLayout) findViewById(R.id.pl_sort_item_2);
		plSortItem2.setOnClickListener(this);
		WWScreenUtil.scaleProcess(plSortItem2, 0);
		plSortItem1Text = (TextView) findViewById(R.id.pl_sort_item_1_text);
		WWScreenUtil.scaleProcessTextView(plSortItem1Text, 1);
		plSortItem1Flag = (ImageView) findViewById(R.id.pl_sort_item_1_flag);
		WWScreenUtil.scaleProcess(plSortItem1Flag, 1);
		plSortItem2Text = (TextView) findViewById(R.id.pl_sort_item_2_text);
		WWScreenUtil.scaleProcessTextView(plSortItem2Text, 1);
		plSortItem2Flag = (ImageView) findViewById(R.id.pl_sort_item_2_flag);
		WWScreenUtil.scaleProcess(plSortItem2Flag, 1);
	}

	/**
	 * deleteDb true starts over: it clears the cursor here, goes to the request as its delete
	 * flag, and later makes setDatas drop the old adapter and list before rebuilding.
	 */
	private void getProducts(final boolean deleteDb) {
		if (deleteDb) {
			row = null;
			rowId = null;
			currentOrderCount = 0;
		}

		HttpRequestThreadProductList requestThread = new HttpRequestThreadProductList(context,
				HttpRequestConfig.ApiConfig.API_PRODUCT_LIST, deleteDb);
		requestThread.setLoadingViewDimAble();
		requestThread.setCategory(cId);
		requestThread.setRowId(rowId);
		requestThread.setRow(row);
		requestThread.setOrderCount(currentOrderCount);

		// Sort code sent with the request: 2 when the first sort item is selected, and for the
		// second item 4 with sortItem2Flag 0 or 5 with sortItem2Flag 1. For example, sortFlag 1
		// with sortItem2Flag 1 gives 5; any other flag value keeps the default 2.
		int sortWay = 2;
		switch (sortFlag) {
		case 0:
			sortWay = 2;
			break;
		case 1:
			switch (sortItem2Flag) {
			case 0:
				sortWay = 4;
				break;
			case 1:
				sortWay = 5;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		requestThread.setSort(sortWay);
		requestThread.setIsDelete(deleteDb);
		requestThread.setToken(PreferencesUtil.getLoginToken(context));
		requestThread.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestSuccess(Object result) {
				// Called on both outcomes so the pull-to-refresh view is always told that the load
				// has ended.
				pullToRefreshView.onRefreshComplete();
				if (result != null) {
					ResponseMsg msg = (ResponseMsg) result;
					// A false result skips the database reread, so only the empty-list check in
					// setDatas runs; with deleteDb true that leaves the list cleared.
					setDatas(deleteDb, msg.getResult());
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFail(int errorCode) {
				pullToRefreshView.onRefreshComplete();
				// On failure the read flag is forced true, so whatever DBHelper already holds for
				// cName is still shown.
				setDatas(deleteDb, true);
			}
		});

		requestThread.start();
	}

	/**
	 * changeSet drops the adapter and list so a fresh adapter is built; request rereads the
	 * products from the database.
	 */
	private void setDatas(boolean changeSet, boolean request) {
		if (changeSet) {
			productListView.setAdapter(null);
			listAdapter = null;
			mList = null;
		}

		if (request) {
			if (mList == null) {
				mList = new ArrayList<ProductItem>();
			}
			mList.clear();
			// The whole stored list for cName is reread on every load, not only the page just
			// fetched, and the returned list replaces mList.
			mList = DBHelper.getInstance(context).getProductList(mList, cName, "");
			if (listAdapter == null) {
				listAdapter = new RiritaoHotProductListViewAdapter(context, mList);
				productListView.setAdapter(listAdapter);
			} else {
				listAdapter.notifyDataSetChanged();
			}

			// Only a non-empty read moves the cursor: the last item's id and row id become the
			// next request's row and rowId, and the order count rises by one. An empty read leaves
			// the cursor as it was.
			if (mList.size() > 0) {
				currentOrderCount++;
				row = mList.get(mList.size() - 1).getId();
				rowId = mList.get(mList.size() - 1).getRowId();
			}
		}

		// A null or empty list shows the not-found image; any rows hide it.
		if (mList != null && mList.size() != 0) {
			showDataNotFindImg(false);
		} else {
			showDataNotFindImg(true);
		}
	}

	/**
	 * Paints the sort bar from sortFlag: the selected item gets the pl_selected_img background,
	 * blue text and a visible flag, and the other item loses its background and flag. Values other
	 * than 0 and 1 change nothing.
	 */
	private void changeSortItem() {
		switch (sortFlag) {
		case 0:
			plSortItem1.setBackgroundResource(R.drawable.pl_selected_img);
			plSortItem2.setBackgroundResource(0);
			plSortItem1Text.setTextColor(getResources().getColor(R.color.hot_text_color_blue));
			plSortItem2Text.setTextColor(getResources().getColor(R.color.product_sort_text_color_selseter));
			plSortItem2Flag.setVisibility(View.GONE);
			plSortItem1Flag.setVisibility(View.VISIBLE);
			break;
		case 1:
			plSortItem1.setBackgroundResource(0);
			plSortItem2.setBackgroundResource(R.drawable.pl_selected_img);
			plSortItem1Text.setTextColor(getResources().getColor(R.color.product_sort_text_color_selseter));
			plSortItem2Text.setTextColor(getResources().getColor(R.color.hot_text_color_blue));
			plSortItem2Flag.setVisibility(View.VISIBLE);
			plSortItem1Flag.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips sortItem2Flag between 0 and 1 and sets the matching asc or desc arrow on the second
	 * item's flag; any other value is left as it is and no arrow is set.
	 */
	private void changeSortItem2() {
		if (sortItem2Flag == 0) {
			sortItem2Flag = 1;
		} else if (sortItem2Flag == 1) {
			sortItem2Flag = 0;
		}

		switch (sortItem2Flag) {
		case 0:
			plSortItem2Flag.setBackgroundResource(R.drawable.pl_asc_flag);
			break;
		case 1:
			plSortItem2Flag.setBackgroundResource(R.drawable.pl_desc_flag);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Tapping the first item when it is already selected does nothing. Tapping the second item
		// first selects it with its previous direction, each further tap reverses the direction,
		// and both cases reload from the first page.
		switch (v.getId()) {
		case R.id.pl_sort_item_1:
			if (sortFlag != 0) {
				sortFlag = 0;
				changeSortItem();
				getProducts(true);
			}
			break;

		case R.id.pl_sort_item_2:
			if (sortFlag != 1) {
				sortFlag = 1;
				changeSortItem();
			} else {
				changeSortItem2();
			}
			getProducts(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefreshComplete(RiritaoPullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(RiritaoPullToRefreshView view) {
		// A header pull reloads from the first page with the current sort.
		getProducts(true);
	}

	@Override
	public void onFooterRefresh(RiritaoPullToRefreshView view) {
		// A footer pull keeps the cursor and passes deleteDb false, asking for the page after the
		// last loaded row.
		getProducts(false);
	}

}
