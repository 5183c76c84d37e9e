/*
 * Shows the logged-in user's shopping cart and keeps its footer totals in step with what is on
 * screen. After a login check, cart rows are loaded from the local database and one item view per
 * row is added to a vertical layout. Child i of mListViewLayout is matched with mProducts.get(i)
 * by position, so both are removed together. Totals are recomputed by summing over the item views,
 * not the data rows. Submitting saves the rows, joins the selected items into one "|"-separated
 * string and validates it once over HTTP. Items the server returns are deleted; otherwise the
 * order commit screen opens.
 */
package com.ww.riritao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadValiOrder;
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.riritao.view.RiritaoShopingCarItemView;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item view's AdapterListener so each item can ask this screen to recompute the
 * footer through resetPriceInfos.
 */
public class RiritaoShopingCarActivity extends RiritaoActivity implements RiritaoShopingCarItemView.AdapterListener{
	
	private Context context;
	
	private TextView totalCountTextView;
	
	private Handler mHandler ;

	//是否处于编辑状态
	private boolean isEditAble;
	
	//购物车列表
	private List<ShoppingCarItem> mProducts ;
	
	//购物车列表的容器
	private LinearLayout mListViewLayout;
	
	//总价
	private double mTotalPrice ;
	
	
	//广播接收
	private RiritaoShopingCarReceiver receiver;
	
	
	//优惠价格
	private double mTotalFree ;
	
	//选中商品的数量
	private int mTotalProductCount ;
	
	//判断商品是否选中
	private boolean allChecked = true;
	
	/**
	 * Each tap on the submit label sets this to false, and a successful validation sets it to
	 * true, so the follow-up submitOrder call opens the commit screen without sending a second
	 * request.
	 */
	private boolean odersValied ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		context = this;
		mHandler = new Handler();
		// The receiver is registered before the views are built and stays registered until
		// onDestroy, so a commit broadcast can delete items while this screen exists.
		receiver = new RiritaoShopingCarReceiver(context);
		receiver.regist();
		setContentView(R.layout.activity_shopingcar);
		initViews();
		// Passing false means a missing token opens the login screen instead of closing this one;
		// the result comes back through onActivityResult.
		checkUserLogin(false);
	}
	
	
	private TextView totalPriceTextView;
	private TextView totalFreeTextView;
	private void initViews () {
		
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout),1);
		
		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout,1);
		backLayout.setOnClickListener(this);
		
		ImageView leftBtnImg = (ImageView)findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);
		TextView leftBtnText = (TextView)findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText,1);
		
		RelativeLayout rightBtnLayout = (RelativeLayout)findViewById(R.id.title_right_btn_layout);
		rightBtnLayout.setOnClickListener(this);
		ImageView rightBtnImg = (ImageView)findViewById(R.id.right_btn_img);
		WWScreenUtil.scaleProcess(rightBtnImg, 1);
		TextView rightBtnText = (TextView)findViewById(R.id.right_btn_text);
		WWScreenUtil.scaleProcessTextView(rightBtnText, 1);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.sc_bt_view), 1);
		TextView priceTitle = (TextView)findViewById(R.id.sc_bt1_text_1);
		WWScreenUtil.scaleProcessTextView(priceTitle, 1);
		totalPriceTextView = (TextView)findViewById(R.id.sc_bt1_text_2);
		WWScreenUtil.scaleProcessTextView(totalPriceTextView, 1);
		
		TextView freeTitle = (TextView)findViewById(R.id.sc_bt1_text_3);
		WWScreenUtil.scaleProcessTextView(freeTitle, 1);

		totalFreeTextView = (TextView)findViewById(R.id.sc_bt1_text_4);
		WWScreenUtil.scaleProcessTextView(totalFreeTextView, 1);
		
		TextView payTotalTitle = (TextView)findViewById(R.id.sc_bt1_text_5);
		WWScreenUtil.scaleProcessTextView(payTotalTitle, 1);

		totalCountTextView = (TextView)findViewById(R.id.sc_bt1_text_6);
		// The count label doubles as the submit button, and onClick routes its id to submitOrder.
		totalCountTextView.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(totalCountTextView, 1);
		
		ImageView checkBox = (ImageView)findViewById(R.id.sc_bt2_check_box);
		checkBox.setOnClickListener(this);
		WWScreenUtil.scaleProcess(checkBox, 1);
		TextView checkBoxText = (TextView)findViewById(R.id.sc_bt2_text_1);
		WWScreenUtil.scaleProcessTextView(checkBoxText, 1);

		
		ImageView deleteBtn = (ImageView)findViewById(R.id.sc_bt2_del_btn);
		deleteBtn.setOnClickListener(this);
		WWScreenUtil.scaleProcess(deleteBtn, 1);

		mListViewLayout = (LinearLayout)findViewById(R.id.sc_listview_layout);
		mListViewLayout.setPadding(0, 0, 0, WWScreenUtil.getScalePxValue(232));
	}
	
	
	/**
	 * 检查用户是否登陆
	 */
	private void checkUserLogin (boolean isBack) {
		// TextUtils.isEmpty is true for both null and "", so either counts as not logged in.
		if(TextUtils.isEmpty(PreferencesUtil.getLoginToken(this))){
			// isBack is true only after returning from the login screen, so still having no token
			// there closes the cart instead of opening login again.
			if(isBack) {
				finish();
			}else{
				Intent intent = new Intent(this,RiritaoUserLoginAcitivty.class);
				startActivityForResult(intent, USER_LOGIN_REQUESTCODE);
			}
		}else{
			getShopingProductList();
		}
	}
	
	/*
	 * 从数据库中获取购物车列表
	 * */
	private void getShopingProductList () {
		// A null or empty list shows the empty-cart image and builds no item views.
		mProducts = DBHelper.getInstance(context).getShoppingCarList();
		if(mProducts != null && mProducts.size() > 0) {
			setDatas();
		}else{
			showDataNotFindImg (true);
		}
	}
	
	/**
	 * 为列表赋值
	 */
	private void setDatas () {
		// A worker thread posts one item per 10 ms to the main thread through mHandler, because
		// views may only be added on the main thread; items therefore appear one at a time.
		new Thread(){
			@Override
			public void run() {
				for(int i =0 ;i<mProducts.size();i++){
					final int index = i;
					try {
						sleep(10);
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								RiritaoShopingCarItemView item = new RiritaoShopingCarItemView(context);
								item.showProdutInfo(mProducts.get(index),RiritaoShopingCarActivity.this);
								mListViewLayout.addView(item);
								// Posts run in order on the same handler, so totals are computed
								// once, after the last item is added; for 3 products that is index
								// 2.
								if(index == mProducts.size()-1) {
									setTotalPrice();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 改变状态
	 */
	private void changeItemsSelectStatu () {
		// Pushes the footer's allChecked flag to every item view; callers recompute totals
		// afterwards.
		for(int i =0 ;i<mListViewLayout.getChildCount();i++) {
			RiritaoShopingCarItemView item = (RiritaoShopingCarItemView)mListViewLayout.getChildAt(i);
			item.setIsSelected(allChecked);
		}
	}
	
	/*
	 *重新计算价格 
	 */
	private void setTotalPrice () {
		// Adds each item's own getTotalPrice and getTotalFree without checking selection here, and
		// counts only selected items; items reporting 10.0 and 5.5 with one selected give 15.5 and
		// a count of 1.
		double totalPrice = 0;
		double totalFree = 0;
		int selectedCount = 0;
		for(int i =0 ;i<mListViewLayout.getChildCount();i++) {
			RiritaoShopingCarItemView item = (RiritaoShopingCarItemView)mListViewLayout.getChildAt(i);
			totalPrice += item.getTotalPrice();
			totalFree += item.getTotalFree();
			if(item.getIsSelected()) selectedCount+=1;
		}
		// This is how the screen reaches its empty state after the last item is deleted, not only
		// on first load.
		if(mListViewLayout.getChildCount() == 0) {
			showDataNotFindImg (true);
		}else{
			showDataNotFindImg(false);
		}
		mTotalPrice = totalPrice;
		mTotalFree = totalFree;
		mTotalProductCount = selectedCount;
		// Values are turned into strings before Utils.getPrice formats them, and the submit label
		// shows the selected count, for example 提交订单(2).
		totalPriceTextView.setText("¥"+Utils.getPrice(mTotalPrice +""));
		totalFreeTextView.setText("¥"+Utils.getPrice(mTotalFree +""));
		totalCountTextView.setText("提交订单("+mTotalProductCount+")");
	}

	/**
	 * 批量删除购物车中选中的商品
	 */
	private void deleteSelectedProduct () {
		// Three parallel lists collect the ids, data rows and views of selected items by position,
		// so the database delete and the on-screen removal cover the same set.
		List<String> idList = new ArrayList<String>();
		List<ShoppingCarItem> pList = new ArrayList<ShoppingCarItem>();
		List<RiritaoShopingCarItemView> views = new ArrayList<RiritaoShopingCarItemView>();
		for(int i =0 ;i<mListViewLayout.getChildCount();i++){
			RiritaoShopingCarItemView item = (RiritaoShopingCarItemView)mListViewLayout.getChildAt(i);
			if(item.getIsSelected()) {
				idList.add(mProducts.get(i).getId());
				views.add(item);
				pList.add(mProducts.get(i));
			}
		}
		if(idList.size() == 0) {
			WWUitls.showToastWithMessage(context, "还未选中商品。");
		}else{
			// Views and rows are removed only when the database delete reports success; totals are
			// recomputed either way.
			if(DBHelper.getInstance(context).deleteShoppingCarItme(idList)){
				for(int i=0; i<views.size();i++){
					mListViewLayout.removeView(views.get(i));
				}
				mProducts.removeAll(pList);
			}
			setTotalPrice();
		}
	}
	
	/**
	 * 校验选中的商品后进入订单提交页面
	 * */
	public void submitOrder () {
		// Saves mProducts to the database first; if updateBuyCar returns false, submission stops
		// with no message.
		if(DBHelper.getInstance(context).updateBuyCar(mProducts)){
			List<String> orderList = new ArrayList<String>();
			for(int i =0 ;i<mListViewLayout.getChildCount();i++){
				RiritaoShopingCarItemView item = (RiritaoShopingCarItemView)mListViewLayout.getChildAt(i);
				if(item.getIsSelected()) {
					ShoppingCarItem product = mProducts.get(i);
					// Builds one entry per selected item from its id, promotion id and count; the
					// entries are joined with "|" below.
					orderList.add(Utils.getOrderProductStr(product.getId(),product.getPromotionId(),product.getCount()+""));
				}
			}
			
			String orderProductStr = Utils.implode(orderList, "|");
			// An empty or null joined string means no item was selected.
			if(orderProductStr != null && !"".equals(orderProductStr)) {
				
				// This branch is reached only on the second pass after a successful validation,
				// and it sends the totals from the last setTotalPrice call.
				if(odersValied) {
					Intent intent = new Intent(context,RiritaoOrderCommitActivity.class);
					intent.putExtra("orderProductStr", orderProductStr);
					intent.putExtra("totalCount", mTotalProductCount);
					intent.putExtra("totalPrice", mTotalPrice);
					intent.putExtra("totalFreePrice", mTotalFree);
					startActivityForResult(intent, ORDER_COMMIT);
				}else{
					// Sends the joined product string with the login token; a failed request
					// leaves odersValied false and shows nothing from this listener.
					final HttpRequestThreadValiOrder requestThreadValiOrder = new HttpRequestThreadValiOrder(context,HttpRequestConfig.ApiConfig.API_VALI_ORDER,true);
					requestThreadValiOrder.setLoadingViewDimAble();
					requestThreadValiOrder.setToken(PreferencesUtil.getLoginToken(context));
					requestThreadValiOrder.setPorducts(orderProductStr);
					requestThreadValiOrder.setHttpRequestComplateListener(new HttpRequestCompleteListener(){
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestSuccess(Object responseObject) {
							// The flag is set before either branch, so the recursive submitOrder
							// call below goes straight to the commit screen.
							odersValied = true;
							List<String> results = requestThreadValiOrder.getResutString();
							// A non-empty result lists cart ids to be dropped; otherwise
							// submitOrder runs again with the flag now true.
							if(results != null && results.size() >0) {
								showDeleteOutGooods(results);
							}else submitOrder();
						}

						@Override
						public void onRequestFail(int errorCode) {
						}
					});
					requestThreadValiOrder.start();
				}
			}else{
				WWUitls.showToastWithMessage(context, "请选择要购买的商品。");
			}
		}
	}
	
	/**
	 * 显示删除失效商品
	 */
	private void showDeleteOutGooods (final List<String> ids) {
		// The dialog is not cancelable, so the confirm button, which deletes the listed items, is
		// the only way to dismiss it.
		new AlertDialog.Builder(this)
		.setTitle("提示").setCancelable(false)
		.setMessage("购物车中存在失效商品，请重新确认。")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces the user's selection so that only items whose id appears in ids are
				// selected, then reuses the bulk delete for those.
				for(int i =0 ;i<mListViewLayout.getChildCount();i++){
					RiritaoShopingCarItemView tempV = (RiritaoShopingCarItemView)mListViewLayout.getChildAt(i);
					tempV.setIsSelected(false);
					ShoppingCarItem dataItem = mProducts.get(i);
					for(int j =0;j<ids.size();j++) {
						if(dataItem.getId().equals(ids.get(j))){
							tempV.setIsSelected(true);
							break;
						}
					}
				}
				deleteSelectedProduct();
			}
		}).create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.title_right_btn_layout:
			// Edit mode swaps the submit footer (sc_bt_view_1) for the select-all and delete
			// footer (sc_bt_view_2), and back again.
			isEditAble = isEditAble?false:true ;
			ImageView img = (ImageView)findViewById(R.id.right_btn_img);
			TextView text = (TextView)findViewById(R.id.right_btn_text);
			img.setBackgroundResource(isEditAble?R.drawable.sc_done_img:R.drawable.sc_edit_img);
			text.setText(isEditAble?"完成":"编辑");
			findViewById(R.id.sc_bt_view_1).setVisibility(isEditAble?View.GONE:View.VISIBLE);
			findViewById(R.id.sc_bt_view_2).setVisibility(isEditAble?View.VISIBLE:View.GONE);
			break;
		case R.id.sc_bt1_text_6:
			// Reset on every tap so each submit validates the order again.
			odersValied = false ;
			submitOrder();
			break;
		case R.id.sc_bt2_check_box:
			// Label reads 全不选 while all are checked and 全选 otherwise; totals are recomputed
			// because the selected count changes.
			allChecked = allChecked?false:true;
			v.setBackgroundResource(allChecked?R.drawable.sc_checkbox_on:R.drawable.sc_checkbox_off);
			((TextView)findViewById(R.id.sc_bt2_text_1)).setText(allChecked?"全不选":"全选");
			changeItemsSelectStatu();
			setTotalPrice();
			break;
		case R.id.sc_bt2_del_btn:
			deleteSelectedProduct();
			break;
		}
	}
	
	@Override
	public void resetPriceInfos() {
		setTotalPrice();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_LOGIN_REQUESTCODE:
			// Passing true means that if the user came back without logging in, the cart closes.
			checkUserLogin(true);
			break;
		case ORDER_COMMIT:
			if(data != null) {
				data.getBooleanExtra("commit", false);
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the field after unregistering makes a second call do nothing.
		if(receiver != null) {
			receiver.unregist();
			receiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 接收订单提交成功后发送的广播 删除购物车中已经提交的订单
	 */
	class RiritaoShopingCarReceiver extends BroadcastReceiver{
		
		public Context context;
		
		public RiritaoShopingCarReceiver (Context cxt) {
			this.context = cxt;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Only order_commit_success acts, deleting whatever items are still selected; any
			// other action, including the second one registered, does nothing.
			String action = intent.getAction();
			if(action != null) {
				if(action.equals("order_commit_success")) {
					deleteSelectedProduct();
				}
			}
		}
		
		/*
		 * 注册广播
		 * */
		public void regist () {
			IntentFilter filter = new IntentFilter();
			filter.addAction("order_commit_success");
			filter.addAction("mypage_diss_bottom_table");
			// Registered on the context passed in, here the activity, so unregist must run before
			// that activity is destroyed.
			context.registerReceiver(this, filter);
		}
		
		/*
		 * 注销广播
		 * */
		public void unregist () {
			context.unregisterReceiver(this);
		}
	}
	
}
