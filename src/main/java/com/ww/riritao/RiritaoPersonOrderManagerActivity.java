/*
 * Shows the signed-in user's orders in five status tabs. Each tab is a pull-to-refresh list on one
 * ViewPager page, with a scrollable strip of tab labels above. A label click moves the pager, and
 * onPageSelected then calls changeSortView, which restyles the labels, sets the status filter and,
 * on the first visit to a tab, starts an order-list request through getOrderListWithStatue. When
 * that request succeeds, setDatas reads the tab's orders from the local order table into the tab's
 * list and adapter and records the last item as the paging cursor. Per-tab state lives in parallel
 * fields and arrays indexed 0 to 4, so tab order must match across statues, pullViews, listViews
 * and the pager pages.
 */
package com.ww.riritao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoListViewPagerAdapter;
import com.ww.riritao.adapter.RiritaoPersonOrderManagerAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadGetOrderList;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.OrderItem;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日日淘 我的 订单管理
 *
 */
public class RiritaoPersonOrderManagerActivity extends RiritaoActivity implements RiritaoPullToRefreshView.PullRefreshViewListener, ViewPager.OnPageChangeListener{

	private Context context;
	
	/**
	 * One list per tab, in tab order. Null means the tab was never loaded or was dropped by
	 * setDatas, and that null is what makes showOrderWithIndex request the tab again.
	 */
	private List<OrderItem> mList1 , mList2 , mList3 , mList4 , mList5;
	
	/**
	 * Status filter of the selected tab, set by changeSortView. It is read when a request is built,
	 * so it must match the tab being loaded.
	 */
	private String statue;
	/**
	 * Status filter of each tab, the values changeSortView sets. setDatas reads the local table with
	 * the filter of the tab it fills, which is no longer the selected one when the user switched tabs
	 * while the request was pending.
	 */
	private final String[] statues = {"", "11", "31", "41", "51"};
	
	private ViewPager mViewPager;

	private TextView sortItem1 , sortItem2 , sortItem3 , sortItem4 , sortItem5;
	private RiritaoPullToRefreshView mPullToRefreshView1 , mPullToRefreshView2 , mPullToRefreshView3 , mPullToRefreshView4 , mPullToRefreshView5;
	private ListView mListView1 , mListView2 , mListView3 , mListView4 , mListView5;
	private RiritaoPersonOrderManagerAdapter mAdapter1 , mAdapter2 , mAdapter3 , mAdapter4 , mAdapter5;
	
	private Handler handler;
	
	/**
	 * Starts at -1 so the first changeSortView call differs from it whatever its index, and that
	 * call always loads a tab.
	 */
	private int curentIndex = -1;
	/**
	 * Per-tab count of loads that returned rows, sent with each request as the order count. A
	 * clearing request resets it to 0.
	 */
	private int[] orderListCounts = new int[6];
	/**
	 * Paging cursor per tab, together with rowIds: the id and row id of the last order read, sent
	 * with the next request. "0" in both means start from the first page.
	 */
	private String[] rows = new String[]{"0","0","0","0","0"};
	private String[] rowIds = new String[]{"0","0","0","0","0"};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState , false);
		context = this;
		handler = new Handler();
		// The local order table starts empty on each opening of this screen, so setDatas reads no
		// orders left from an earlier visit.
		DBHelper.getInstance(context).clearTableData("tb_order");
		setContentView(R.layout.activity_person_order_manager_);
		initViews();
		// Must run before any load, because the request callbacks and setDatas index pullViews and
		// listViews.
		initViewPagerViews();
		statue = "";
		int index = getIntent().getIntExtra("sort_index", 0);
		// A page other than 0 is opened through the pager, so onPageSelected styles and loads it.
		// Page 0 is already current, and the pager reports a page only when it changes, so page 0
		// is loaded directly here with clearDb set.
		if(index > 0){
			mViewPager.setCurrentItem(index);
		}else{
			changeSortView(0, true, true);
		}
	}
	
	/**
	 * Scales the title bar, tab strip, pager and tab labels to the screen. Registers this activity
	 * as the click listener for the two title buttons and the five tab labels.
	 */
	private void initViews(){
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout) , 1);//标题栏适配
		WWScreenUtil.scaleProcess(findViewById(R.id.pc_sort_view), 1);
		LinearLayout sortLayout = (LinearLayout) findViewById(R.id.pc_sort_layout);
		sortLayout.setPadding(0, WWScreenUtil.getScalePxValue(3), 0, 0);
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout , 1);
		backLayout.setOnClickListener(this);
		
		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg , 1);
		
		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		
		findViewById(R.id.title_right_btn_layout).setOnClickListener(this);
		WWScreenUtil.scaleProcess(findViewById(R.id.title_right_btn_img) , 1);
		
		mViewPager = (ViewPager) findViewById(R.id.om_view_pager);
		mViewPager.setOnPageChangeListener(this);
		WWScreenUtil.scaleProcess(mViewPager , 1);
				
		sortItem1 = (TextView) findViewById(R.id.pc_sort_1);
		sortItem1.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(sortItem1, 0);
		sortItem2 = (TextView) findViewById(R.id.pc_sort_2);
		sortItem2.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(sortItem2, 0);
		sortItem3 = (TextView) findViewById(R.id.pc_sort_3);
		sortItem3.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(sortItem3, 0);
		sortItem4 = (TextView) findViewById(R.id.pc_sort_4);
		sortItem4.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(sortItem4, 0);
		sortItem5 = (TextView) findViewById(R.id.pc_sort_5);
		sortItem5.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(sortItem5, 0);
	}
	
	
	
	/**
	 * Loads a tab on its first visit, or after setDatas dropped its list; otherwise it only
	 * redraws the cached list. An index outside 0 to 4 does nothing. For example, going back to
	 * tab 2 after it was loaded reuses mList3 without a request.
	 */
	private void showOrderWithIndex(final int index , final boolean clearDb , final boolean showDialog){
		switch (index) {
		case 0:
			if(mList1 == null || mAdapter1 == null){
				getOrderListWithStatue( index , clearDb , showDialog );
			}else{
				mAdapter1.notifyDataSetChanged();
			}
			break;
		case 1:
			if(mList2 == null || mAdapter2 == null){
				getOrderListWithStatue( index , clearDb , showDialog );
			}else{
				mAdapter2.notifyDataSetChanged();
			}
			break;
		case 2:
			if(mList3 == null || mAdapter3 == null){
				getOrderListWithStatue( index , clearDb , showDialog );
			}else{
				mAdapter3.notifyDataSetChanged();
			}
			break;
		case 3:
			if(mList4 == null || mAdapter4 == null){
				getOrderListWithStatue( index , clearDb , showDialog );
			}else{
				mAdapter4.notifyDataSetChanged();
			}
			break;
		case 4:
			if(mList5 == null || mAdapter5 == null){
				getOrderListWithStatue( index , clearDb , showDialog );
			}else{
				mAdapter5.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts a request for one page of orders of the selected status. With deleateDb set, the
	 * tab's cursor and count return to their start values, so a header refresh asks for the first
	 * page. Without it, the request carries the last item's id and row id stored by setDatas, as a
	 * footer refresh does. The status comes from statue, not from index, so it is right only while
	 * index is the selected tab.
	 */
	private void getOrderListWithStatue(final int index , final boolean deleateDb , final boolean showDialog){
		if(deleateDb){
			rows[index] = "0";
			rowIds[index] = "0";
			orderListCounts[index] = 0;
		}
		HttpRequestThreadGetOrderList requestThreadGetOrderList = new HttpRequestThreadGetOrderList(context, HttpRequestConfig.ApiConfig.API_GET_ORDERLIST, showDialog);
		requestThreadGetOrderList.setLoadingViewDimAble();
		
		requestThreadGetOrderList.setToken(PreferencesUtil.getLoginToken(context));
		requestThreadGetOrderList.setRow(rows[index]);
		requestThreadGetOrderList.setRowId(rowIds[index]);
		requestThreadGetOrderList.setOrderCount(orderListCounts[index]);
		requestThreadGetOrderList.setStatus(statue);
		requestThreadGetOrderList.setIsDeleteDb(deleateDb);
		
		requestThreadGetOrderList.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object responseObject) {
				// The pull view's refresh state is ended on success and on failure alike, before
				// any data is read.
				pullViews[index].onRefreshComplete();
				// A null response leaves the tab as it was. Otherwise the result flag is passed on
				// and decides whether setDatas reads the table.
				if(responseObject != null){
					ResponseMsg responseMsg = (ResponseMsg) responseObject;
					setDatas(index , deleateDb, responseMsg.getResult());
				}
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFail(int errorCode) {
				pullViews[index].onRefreshComplete();
			}
		});
		requestThreadGetOrderList.start();
	}
	
	/**
	 * Rebuilds one tab from the local order table. deleteDb first detaches the adapter and drops
	 * the tab's list and adapter, so both are made anew. request says whether to read the table.
	 * The last switch sets the empty view from whatever list the tab ends up with, so a clearing
	 * call with request false shows the empty view.
	 */
	private void setDatas(int index , boolean deleteDb , boolean request){
		
		//删除 listview  adapter
		if(deleteDb){
			listViews[index].setAdapter(null);
			switch (index) {
			case 0:
				mAdapter1 = null;
				mList1 = null;
				break;
			case 1:
				mAdapter2 = null;
				mList2 = null;
				break;
			case 2:
				mAdapter3 = null;
				mList3 = null;
				break;
			case 3:
				mAdapter4 = null;
				mList4 = null;
				break;
			case 4:
				mAdapter5 = null;
				mList5 = null;
				break;
			default:
				break;
			}
		}
		
		if(request){
			switch (index) {
			case 0:
				if(mList1 == null){
					mList1 = new ArrayList<OrderItem>();
				}
				mList1.clear();
				// The list is cleared and filled with the whole query result for the tab's status,
				// and the returned list is the one kept. Earlier pages therefore stay on screen
				// only as far as the table still holds them.
				mList1 = DBHelper.getInstance(context).getOrderList(mList1 , statues[index]);
				// A new adapter is bound to the list just read; an existing adapter is only told
				// to redraw.
				if(mAdapter1 == null){
					mAdapter1 = new RiritaoPersonOrderManagerAdapter(context, mList1);
					listViews[index].setAdapter(mAdapter1);
				}else{
					mAdapter1.notifyDataSetChanged();
				}
				// A non-empty read moves the cursor to the last item and counts one more load.
				// Example: a header refresh on tab 1 reads ten orders with status 11. rows[1] and
				// rowIds[1] take the tenth order's id and row id, and orderListCounts[1] goes from
				// 0 to 1, so the next footer refresh sends them.
				if(mList1.size() > 0){
					pullViews[index].showDataNotFindView(false);
					orderListCounts[index]++;
					rows[index] = mList1.get(mList1.size() - 1).getId();
					rowIds[index] = mList1.get(mList1.size() - 1).getRowId();
				}else{
					pullViews[index].showDataNotFindView(true);
				}
				break;
			case 1:
				if(mList2 == null){
					mList2 = new ArrayList<OrderItem>();
				}
				mList2.clear();
				mList2 = DBHelper.getInstance(context).getOrderList(mList2 , statues[index]);
				if(mAdapter2 == null){
					mAdapter2 = new RiritaoPersonOrderManagerAdapter(context, mList2);
					listViews[index].setAdapter(mAdapter2);
				}else{
					mAdapter2.notifyDataSetChanged();
				}
				if(mList2.size() > 0){
					pullViews[index].showDataNotFindView(false);
					orderListCounts[index]++;
					rows[index] = mList2.get(mList2.size() - 1).getId();
					rowIds[index] = mList2.get(mList2.size() - 1).getRowId();
				}else{
					pullViews[index].showDataNotFindView(true);
				}
				break;
			case 2:
				if(mList3 == null){
					mList3 = new ArrayList<OrderItem>();
				}
				mList3.clear();
				mList3 = DBHelper.getInstance(context).getOrderList(mList3 , statues[index]);
				if(mAdapter3 == null){
					mAdapter3 = new RiritaoPersonOrderManagerAdapter(context, mList3);
					listViews[index].setAdapter(mAdapter3);
				}else{
					mAdapter3.notifyDataSetChanged();
				}
				if(mList3.size() > 0){
					pullViews[index].showDataNotFindView(false);
					orderListCounts[index]++;
					rows[index] = mList3.get(mList3.size() - 1).getId();
					rowIds[index] = mList3.get(mList3.size() - 1).getRowId();
				}else{
					pullViews[index].showDataNotFindView(true);
				}
				break;
			case 3:
				if(mList4 == null){
					mList4 = new ArrayList<OrderItem>();
				}
				mList4.clear();
				mList4 = DBHelper.getInstance(context).getOrderList(mList4 , statues[index]);
				if(mAdapter4 == null){
					mAdapter4 = new RiritaoPersonOrderManagerAdapter(context, mList4);
					listViews[index].setAdapter(mAdapter4);
				}else{
					mAdapter4.notifyDataSetChanged();
				}
				if(mList4.size() > 0){
					pullViews[index].showDataNotFindView(false);
					orderListCounts[index]++;
					rows[index] = mList4.get(mList4.size() - 1).getId();
					rowIds[index] = mList4.get(mList4.size() - 1).getRowId();
				}else{
					pullViews[index].showDataNotFindView(true);
				}
				break;
			case 4:
				if(mList5 == null){
					mList5 = new ArrayList<OrderItem>();
				}
				mList5.clear();
				mList5 = DBHelper.getInstance(context).getOrderList(mList5 , statues[index]);
				if(mAdapter5 == null){
					mAdapter5 = new RiritaoPersonOrderManagerAdapter(context, mList5);
					listViews[index].setAdapter(mAdapter5);
				}else{
					mAdapter5.notifyDataSetChanged();
				}
				if(mList5.size() > 0){
					pullViews[index].showDataNotFindView(false);
					orderListCounts[index]++;
					rows[index] = mList5.get(mList5.size() - 1).getId();
					rowIds[index] = mList5.get(mList5.size() - 1).getRowId();
				}else{
					pullViews[index].showDataNotFindView(true);
				}
				break;
			default:
				break;
			}
		}
		
		// Runs whether or not the table was read, so the empty view also tracks a tab that was
		// only cleared, or a request whose result was false.
		switch (index) {
		case 0:
			if(mList1 != null && mList1.size() > 0){
				pullViews[index].showDataNotFindView(false);
			}else{
				pullViews[index].showDataNotFindView(true);
			}
			break;
		case 1:
			if(mList2 != null && mList2.size() > 0){
				pullViews[index].showDataNotFindView(false);
			}else{
				pullViews[index].showDataNotFindView(true);
			}
			break;
		case 2:
			if(mList3 != null && mList3.size() > 0){
				pullViews[index].showDataNotFindView(false);
			}else{
				pullViews[index].showDataNotFindView(true);
			}
			break;
		case 3:
			if(mList4 != null && mList4.size() > 0){
				pullViews[index].showDataNotFindView(false);
			}else{
				pullViews[index].showDataNotFindView(true);
			}
			break;
		case 4:
			if(mList5 != null && mList5.size() > 0){
				pullViews[index].showDataNotFindView(false);
			}else{
				pullViews[index].showDataNotFindView(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pull views and list views by tab index. initViewPagerViews fills them once; the request
	 * callbacks and setDatas read them.
	 */
	private RiritaoPullToRefreshView[] pullViews;
	private ListView[] listViews;
	/**
	 * Builds five identical pages, each a pull-to-refresh container wrapping a list view, and
	 * gives each its tab index and this activity as listener. Pages go into the pager in the same
	 * order as the two arrays, which is also the order the tab labels and statues use.
	 */
	private void initViewPagerViews(){
		mPullToRefreshView1  = (RiritaoPullToRefreshView) LayoutInflater.from(context).inflate( R.layout.view_pull_refresh_listview , null );
		mListView1 = (ListView) mPullToRefreshView1.findViewById(R.id.pull_refresh_listview);
		setListViewHeight(mListView1, 1);
		mPullToRefreshView1.setIndex(0);
		mPullToRefreshView1.setAdapterView(mListView1);
		mPullToRefreshView1.setPullRefreshViewListener(this);
		
		mPullToRefreshView2  = (RiritaoPullToRefreshView) LayoutInflater.from(context).inflate( R.layout.view_pull_refresh_listview , null );
		mListView2 = (ListView) mPullToRefreshView2.findViewById(R.id.pull_refresh_listview);
		setListViewHeight(mListView2, 1);
		mPullToRefreshView2.setIndex(1);
		mPullToRefreshView2.setAdapterView(mListView2);
		mPullToRefreshView2.setPullRefreshViewListener(this);
		
		mPullToRefreshView3 = (RiritaoPullToRefreshView) LayoutInflater.from(context).inflate( R.layout.view_pull_refresh_listview , null );
		mListView3 = (ListView) mPullToRefreshView3.findViewById(R.id.pull_refresh_listview);
		setListViewHeight(mListView3, 1);
		mPullToRefreshView3.setIndex(2);
		mPullToRefreshView3.setAdapterView(mListView3);
		mPullToRefreshView3.setPullRefreshViewListener(this);
		
		mPullToRefreshView4 = (RiritaoPullToRefreshView) LayoutInflater.from(context).inflate( R.layout.view_pull_refresh_listview , null );
		mListView4 = (ListView) mPullToRefreshView4.findViewById(R.id.pull_refresh_listview);
		setListViewHeight(mListView4, 1);
		mPullToRefreshView4.setIndex(3);
		mPullToRefreshView4.setAdapterView(mListView4);
		mPullToRefreshView4.setPullRefreshViewListener(this);
		
		mPullToRefreshView5 = (RiritaoPullToRefreshView) LayoutInflater.from(context).inflate( R.layout.view_pull_refresh_listview , null );
		mListView5 = (ListView) mPullToRefreshView5.findViewById(R.id.pull_refresh_listview);
		setListViewHeight(mListView5, 1);
		mPullToRefreshView5.setIndex(4);
		mPullToRefreshView5.setAdapterView(mListView5);
		mPullToRefreshView5.setPullRefreshViewListener(this);
		
		List<View> views = new ArrayList<View>();
		views.add(mPullToRefreshView1);
		views.add(mPullToRefreshView2);
		views.add(mPullToRefreshView3);
		views.add(mPullToRefreshView4);
		views.add(mPullToRefreshView5);
		mViewPager.setAdapter(new RiritaoListViewPagerAdapter(views));
		
		pullViews = new RiritaoPullToRefreshView[]{mPullToRefreshView1,mPullToRefreshView2,mPullToRefreshView3,mPullToRefreshView4,mPullToRefreshView5};
		listViews = new ListView[]{mListView1 , mListView2 , mListView3 , mListView4 , mListView5};
	}
	
	/**
	 * Makes tab index the selected one. All five labels are first reset to the plain style, then
	 * the chosen one gets the check background and highlight color, and statue gets that tab's
	 * filter. For the first and last tabs, the tab strip is scrolled 400 ms later by 270 scaled
	 * pixels, toward its start or its end. Loading happens only when index differs from
	 * curentIndex, so reselecting the current tab changes only styles.
	 */
	private void changeSortView(int index , boolean clearDb, boolean showDialog){
		sortItem1.setBackgroundResource(0);
		sortItem2.setBackgroundResource(0);
		sortItem3.setBackgroundResource(0);
		sortItem4.setBackgroundResource(0);
		sortItem5.setBackgroundResource(0);
		
		sortItem1.setTextColor(Color.parseColor("#5a5a5a"));
		sortItem2.setTextColor(Color.parseColor("#5a5a5a"));
		sortItem3.setTextColor(Color.parseColor("#5a5a5a"));
		sortItem4.setTextColor(Color.parseColor("#5a5a5a"));
		sortItem5.setTextColor(Color.parseColor("#5a5a5a"));
		switch (index) {
		case 0:
			sortItem1.setBackgroundResource(R.drawable.pc_check_img);
			sortItem1.setTextColor(Color.parseColor("#00a2ff"));
			handler.postDelayed(new Runnable() {
				public void run() {
					((HorizontalScrollView)findViewById(R.id.pc_sort_view)).smoothScrollBy(-WWScreenUtil.getScalePxValue(270), 0);
				}
			}, 400);
			statue = "";
			break;
		case 1:
			sortItem2.setBackgroundResource(R.drawable.pc_check_img);
			sortItem2.setTextColor(Color.parseColor("#00a2ff"));
			statue = "11";
			break;
		case 2:
			sortItem3.setBackgroundResource(R.drawable.pc_check_img);
			sortItem3.setTextColor(Color.parseColor("#00a2ff"));
			statue = "31";
			break;
		case 3:
			sortItem4.setBackgroundResource(R.drawable.pc_check_img);
			sortItem4.setTextColor(Color.parseColor("#00a2ff"));
			statue = "41";
			break;
		case 4:
			sortItem5.setBackgroundResource(R.drawable.pc_check_img);
			sortItem5.setTextColor(Color.parseColor("#00a2ff"));
			handler.postDelayed(new Runnable() {
				public void run() {
					((HorizontalScrollView)findViewById(R.id.pc_sort_view)).smoothScrollBy(WWScreenUtil.getScalePxValue(270), 0);
				}
			}, 400);
			statue = "51";
			break;
		default:
			break;
		}
		if(curentIndex != index){
			curentIndex = index;
			showOrderWithIndex(curentIndex , clearDb , showDialog);
		}
	}
	
	/**
	 * Opens the detail screen for the order at position which in the selected tab's list, passing
	 * its id. An index outside 0 to 4 passes a null id. The result comes back through
	 * onActivityResult.
	 */
	public void managerListItemOnClicked(int which){
		Intent intent = new Intent(context, RiritaoOrderDetailActivity.class);
		String id = null;
		switch (curentIndex) {
		case 0:
			id = mList1.get(which).getId();
			break;
		case 1:
			id = mList2.get(which).getId();
			break;
		case 2:
			id = mList3.get(which).getId();
			break;
		case 3:
			id = mList4.get(which).getId();
			break;
		case 4:
			id = mList5.get(which).getId();
			break;
		default:
			break;
		}
		intent.putExtra("id", id);
		startActivityForResult(intent, SHOW_ORDER_DETAIL);
	}
	
	/**
	 * super.onClick runs first for every click, including the title buttons registered in
	 * initViews. Tab labels only move the pager; selecting, styling and loading follow from
	 * onPageSelected.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pc_sort_1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.pc_sort_2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.pc_sort_3:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.pc_sort_4:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.pc_sort_5:
			mViewPager.setCurrentItem(4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reloads the selected tab from the first page, with the cursor reset and the list rebuilt.
	 * The tab comes from curentIndex, not from refreshView.
	 */
	public void onHeaderRefresh(RiritaoPullToRefreshView refreshView) {
		getOrderListWithStatue(curentIndex , true, true);
	}
	
	/**
	 * Asks for the next page from the cursor stored by the last non-empty setDatas, keeping the
	 * current list until the result arrives.
	 */
	public void onFooterRefresh(RiritaoPullToRefreshView refreshView) {
		getOrderListWithStatue(curentIndex , false, true);
	}

	public void onRefreshComplete(RiritaoPullToRefreshView refreshView) {
		
	}
	
	public void onPageScrollStateChanged(int state) {}
	public void onPageScrolled(int position, float offSet, int offSetPixs) {}
	/**
	 * Called when the pager selects a new page, either by swipe or by setCurrentItem. Because
	 * clearDb is false, a tab seen before is shown from its cached list.
	 */
	public void onPageSelected(int currentPage) {
		changeSortView(currentPage, false , true);
	}

	/**
	 * After the detail screen returns, whatever the request and result codes, the selected tab is
	 * rebuilt from the local table without a new request. The cursor is not reset first, so it
	 * moves to the last item read and the load count grows by one.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setDatas(curentIndex, true, true);
	}


}
