/*
 * Shows one order's details, keyed by the "id" intent extra, and offers the actions that fit the
 * order's status. onCreate binds the views and starts a background detail request. When the
 * request reports success, setOrderInfos reads the order from the local database by that id and
 * fills the screen. The action buttons are chosen again from the status code on every fill.
 * Signing ("51") and cancelling ("101") go through reviedOrder: signing refreshes the screen, and
 * cancelling deletes the local order and closes the screen. The click handlers read the mOrderItem
 * field, which each fill sets.
 */
package com.ww.riritao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadGetOrderDetail;
import com.ww.riritao.http.HttpRequestThreadUpdateOrderStatue;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.OrderItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWUitls;

public class RiritaoOrderDetailActivity extends RiritaoActivity{

	private TextView orderNumberTextView;
	private TextView orderDateTextView;
	private TextView addressUserNameTextView;
	private TextView addressUserPhoneTextView;
	private TextView addressUserAddressTextView;
	private TextView orderStatueTextView;
	private TextView orderPayTextView;
	private TextView orderPushNumTextView;
	private TextView orderDeliveryTypeTextView;
	private TextView orderTotalCountTextView;
	private TextView btnTextView1,btnTextView2,btnTextView3,btnTextView4;
	private TextView totalPriceTextView;
	private TextView totalFreeTextView;
	private TextView btTextView;
	private TextView odMsgTextView;
	
	/**
	 * Latest order read by setOrderInfos. It stays null until the first successful fill, and the
	 * click handlers read its status and postal fields.
	 */
	private OrderItem mOrderItem;
	
	/**
	 * Order id taken from the "id" extra. It keys every request, every database read and the
	 * product list screen.
	 */
	private String orderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.activity_order_detail);
		// Read before initViews and getOrderDetailInfo, because the request and the later database
		// reads are both keyed on it.
		orderId = getIntent().getStringExtra("id");
		
		initViews();
		getOrderDetailInfo();
	}
	
	private void initViews(){
		ScreenUtil_.setScale(this);
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		backLayout.setOnClickListener(this);
		findViewById(R.id.title_right_btn_layout).setOnClickListener(this);
		
		orderNumberTextView = (TextView) findViewById(R.id.ol_number_text);
		orderDateTextView = (TextView) findViewById(R.id.ol_date_text);
		
		totalPriceTextView = (TextView) findViewById(R.id.sc_bt1_text_2);
		totalFreeTextView  = (TextView) findViewById(R.id.sc_bt1_text_4);
		btTextView = (TextView) findViewById(R.id.sc_bt1_text_5);
		odMsgTextView = (TextView) findViewById(R.id.oc_text_msg);
		
		// This row opens the product list for this order; see onClick.
		findViewById(R.id.oc_layout_4).setOnClickListener(this);
		
		addressUserNameTextView = (TextView) findViewById(R.id.oc_address_username);
		addressUserPhoneTextView = (TextView) findViewById(R.id.oc_address_phone);
		addressUserAddressTextView = (TextView) findViewById(R.id.oc_address_text);
		
		orderStatueTextView = (TextView) findViewById(R.id.oc_statue_text_2);
		orderPayTextView = (TextView) findViewById(R.id.oc_pay_text_2);
		orderPushNumTextView = (TextView) findViewById(R.id.oc_push_text_2);
		orderDeliveryTypeTextView = (TextView) findViewById(R.id.oc_send_text_2);
		orderTotalCountTextView = (TextView) findViewById(R.id.oc_list_text_2);
		
		// All four action buttons route to onClick. setOrderInfos decides which of them are
		// visible for the current status.
		btnTextView1 = (TextView) findViewById(R.id.sc_btn_1);
		btnTextView1.setOnClickListener(this);
		
		btnTextView2 = (TextView) findViewById(R.id.sc_btn_2);
		btnTextView2.setOnClickListener(this);
		
		btnTextView3 = (TextView) findViewById(R.id.sc_btn_3);
		btnTextView3.setOnClickListener(this);
		
		btnTextView4 = (TextView) findViewById(R.id.sc_btn_4);
		btnTextView4.setOnClickListener(this);
	}

	/**
	 * Sends the detail request with the saved login token and orderId. The listener ignores the
	 * start and failure callbacks. Only a non-null ResponseMsg whose getResult() is true leads to
	 * setOrderInfos, so after a failure the screen keeps its layout defaults.
	 */
	private void getOrderDetailInfo() {
		HttpRequestThreadGetOrderDetail requestThreadGetOrderDetail = new HttpRequestThreadGetOrderDetail(this,HttpRequestConfig.ApiConfig.API_GET_ORDERDETAIL,true);
		requestThreadGetOrderDetail.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadGetOrderDetail.setOrderId(orderId);
		requestThreadGetOrderDetail.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestSuccess(Object responseObject) {
				if(responseObject!=null){
					ResponseMsg responseMsg = (ResponseMsg) responseObject;
					if(responseMsg.getResult()){
						// The response body is not read here. The order is re-read from the
						// database, so this depends on the database already holding the order for
						// orderId.
						setOrderInfos();
					}
				}
			}
			
			@Override
			public void onRequestFail(int errorCode) {
				
			}
		});
		requestThreadGetOrderDetail.start();
	}
	
	/**
	 * Sends a status change for this order. statue is final because the listener reads it later to
	 * pick the follow-up. "51" refreshes the screen and shows a success dialog. "101" deletes the
	 * local order, shows a toast and closes the screen. Any other code, a false result or a
	 * failure has no follow-up here.
	 */
	private void reviedOrder(final String statue){
		HttpRequestThreadUpdateOrderStatue updateOrderStatue = new HttpRequestThreadUpdateOrderStatue(this,HttpRequestConfig.ApiConfig.API_UPDATE_ORDER,true);
		updateOrderStatue.setLoadingViewDimAble();
		updateOrderStatue.setToken(PreferencesUtil.getLoginToken(this));
		updateOrderStatue.setOrderId(orderId);
		updateOrderStatue.setStatus(statue);
		updateOrderStatue.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			@Override
			public void onRequestSuccess(Object responseObject) {
				if(responseObject!=null){
					ResponseMsg msg = (ResponseMsg) responseObject;
					if(msg.getResult()){
						if(statue.equals("51")){
							// The refresh re-reads the database, so the new status shows only if
							// the stored order already reflects it.
							setOrderInfos();
							new AlertDialog.Builder(RiritaoOrderDetailActivity.this).setMessage("签收订单成功").setPositiveButton("确定", null).create().show();
						}else if(statue.equals("101")){
							// The order is deleted locally before finish, so it is not read back
							// from the database later.
							DBHelper.getInstance(RiritaoOrderDetailActivity.this).delteOrder(orderId);
							Toast.makeText(RiritaoOrderDetailActivity.this, "订单取消成功", Toast.LENGTH_LONG).show();
							RiritaoOrderDetailActivity.this.finish();
						}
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
		updateOrderStatue.start();
	}
	

	/**
	 * Fills every view from the stored order. Nothing is changed if no order is stored for
	 * orderId.
	 */
	private void setOrderInfos(){
		mOrderItem = DBHelper.getInstance(this).getOrderDetail(orderId);
		if(mOrderItem!=null){
			System.out.println("orderItem "+mOrderItem.toString());
			orderNumberTextView.setText("订单号:"+mOrderItem.getSerialNumber());
			// Keeps only the first ten characters of the creation timestamp; a shorter value would
			// make substring throw.
			orderDateTextView.setText(""+mOrderItem.getCreated().substring(0, 10));
			
			addressUserNameTextView.setText("收货人: "+mOrderItem.getDeliveryName());
			addressUserPhoneTextView.setText(""+mOrderItem.getDeliveryPhone());
			addressUserAddressTextView.setText(""+mOrderItem.getDeliveryAddress());
			
			String statue = mOrderItem.getStatus();
			String payText = "已在淘宝店支付完毕";
			
			// Everything is hidden first so that a refill after a status change, for example from
			// 41 to 51, does not leave buttons from the old status visible.
			btnTextView1.setVisibility(View.GONE);
			btnTextView2.setVisibility(View.GONE);
			btnTextView3.setVisibility(View.GONE);
			btnTextView4.setVisibility(View.GONE);
			btTextView.setVisibility(View.INVISIBLE);
			
			if(statue!=null){
				// Each known code is replaced by its display label, and an unknown code is shown
				// as the raw code. For "11" (awaiting payment), buttons 1 (contact) and 4 (cancel)
				// and the freight hint are shown, and the payment text changes to ask the user to
				// contact support.
				if(statue.equals("11")){
					statue = "待付款";
					payText = "请联系客服完成支付";
					
					btnTextView1.setVisibility(View.VISIBLE);
					btnTextView2.setVisibility(View.GONE);
					btnTextView3.setVisibility(View.GONE);
					btnTextView4.setVisibility(View.VISIBLE);
					btTextView.setVisibility(View.VISIBLE);
					btTextView.setText("运费:联系客服");
					odMsgTextView.setText(R.string.od_bt_text_1);
					
				}else if(statue.equals("21")){
					// "21", and the codes "61", "71" and "81" below, only change the label and
					// show no buttons.
					statue = "已付款";
				}else if(statue.equals("31")){
					// "31" shows button 2 with its layout text. onClick treats that tap as contact
					// support.
					statue = "待发货";
					
					btnTextView1.setVisibility(View.GONE);
					btnTextView2.setVisibility(View.VISIBLE);
					btnTextView3.setVisibility(View.GONE);
					
					odMsgTextView.setText(R.string.od_bt_text_2);
				}else if(statue.equals("41")){
					// "41" (awaiting receipt) renames button 2 to sign, and shows button 3 for
					// tracking plus the sign hint.
					statue = "待签收";
					
					btnTextView1.setVisibility(View.GONE);
					btnTextView2.setVisibility(View.VISIBLE);
					btnTextView2.setText("我要签收");
					
					btTextView.setVisibility(View.VISIBLE);
					btTextView.setText("签收:联系客服");
					
					btnTextView3.setVisibility(View.VISIBLE);
					
					odMsgTextView.setText(R.string.od_bt_text_3);
				}else if(statue.equals("51")){
					// "51" (completed) renames button 2 to the share-order action.
					statue = "已完结";
					
					btnTextView1.setVisibility(View.GONE);
					btnTextView2.setVisibility(View.VISIBLE);
					btnTextView2.setText("我要晒单");
					
					odMsgTextView.setText(R.string.od_bt_text_4);
				}else if(statue.equals("61")){
					statue = "退货中";
				}else if(statue.equals("71")){
					statue = "已退货";
				}else if(statue.equals("81")){
					statue = "已撤销";
				}
			}
			orderStatueTextView.setText(statue);
			orderPayTextView.setText(payText);
			
			// Any delivery type other than "1" is shown as forwarded (转运).
			if(mOrderItem.getDeliveryType().equals("1")){
				orderDeliveryTypeTextView.setText("直邮");
			}else{
				orderDeliveryTypeTextView.setText("转运");
			}
			
			// The tracking number is written only when present; otherwise the view keeps its
			// layout text.
			if(!TextUtils.isEmpty(mOrderItem.getPostNo())){
				orderPushNumTextView.setText(mOrderItem.getPostNo());	
			}
			
			orderTotalCountTextView.setText("共 "+mOrderItem.getProductCount()+" 件商品");
			
			totalPriceTextView.setText("¥"+Utils.getPrice(mOrderItem.getOrderTotal()));
			totalFreeTextView.setText("¥"+Utils.getPrice(mOrderItem.getPromotionPrice()));
			
			
		}
	}
	@Override
	public void onClick(View v) {
		// The base class's onClick runs first with the same view, and then the id decides what
		// this screen does.
		super.onClick(v);
		switch(v.getId()){
			// Opens a chat link with ACTION_VIEW. If no installed app handles the scheme,
			// startActivity throws and the catch shows a toast instead.
			case R.id.sc_btn_1:{
				try {
					Intent qqIntent = new Intent(Intent.ACTION_VIEW);
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000001&version=1&src_type=web";
					qqIntent.setData(Uri.parse(url));
					qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(qqIntent);
				} catch (Exception e) {
					e.printStackTrace();
					WWUitls.showToastWithMessage(this, "联系客服功能仅支持最新版本的QQ。");
				}
			}
			break;
			case R.id.sc_btn_2:{
				// What button 2 does depends on the status at tap time. "41" asks for confirmation
				// and then calls reviedOrder("51"). "31" or "21" opens the same support chat as
				// button 1. "51" explains how to share the order and offers to copy an address to
				// the clipboard.
				if(mOrderItem.getStatus().equals("41")){//待签收
					AlertDialog dialog = new AlertDialog.Builder(RiritaoOrderDetailActivity.this)
					.setTitle("温馨提示")
					.setMessage("亲～订单一旦确定签收状态将无法再更改哦！确定签收？")
					.setPositiveButton("已经到手啦", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reviedOrder("51");
						}
					}).setNegativeButton("还没收到", null)
					.create();
					dialog.show();
				}else if(mOrderItem.getStatus().equals("31")||mOrderItem.getStatus().equals("21")){
					try {
						Intent qqIntent = new Intent(Intent.ACTION_VIEW);
						String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000001&version=1&src_type=web";
						qqIntent.setData(Uri.parse(url));
						qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(qqIntent);
					} catch (Exception e) {
						e.printStackTrace();
						WWUitls.showToastWithMessage(this, "联系客服功能仅支持最新版本的QQ。");
					}
				}else if(mOrderItem.getStatus().equals("51")){
					new AlertDialog.Builder(RiritaoOrderDetailActivity.this).setTitle("分享是种美德").setMessage("请将你的晒单用邮件的形式发给日日淘，邮件地址:service@shop.example\n"
							+ "晒单内容包括20字以上个人购买心得并附上2张以上本人和商品合照，就将获得5元返现奖励").setPositiveButton("取消", null).setNegativeButton("复制地址", new DialogInterface.OnClickListener() {
								
								// android.text.ClipboardManager is the deprecated clipboard class,
								// hence the suppression.
								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ClipboardManager cmb = (ClipboardManager) RiritaoOrderDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); 
							        cmb.setText("service@shop.example");
							        WWUitls.showToastWithMessage(RiritaoOrderDetailActivity.this, "邮箱地址复制成功。");
								}
							}).create().show();
				}
			}
			break;
			case R.id.sc_btn_3:
				if(mOrderItem!=null){
					String postCompyCode = mOrderItem.getPostName();
					String postNumber = mOrderItem.getPostNo();
					// Builds a tracking page URL from the courier code and the tracking number.
					// Its callbackurl is the address RiritaoOrderPostInfoActivity watches for in
					// order to close itself.
					String url = "http://m.kuaidi100.com/index_all.html?type="+postCompyCode+"&postid="+postNumber+"&callbackurl=riritao://order_send_info_callback";
					Intent intent = new Intent(this, RiritaoOrderPostInfoActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			break;
			case R.id.sc_btn_4:
				if(mOrderItem!=null){
					// Cancelling goes through a confirmation dialog, and only its positive button
					// sends "101".
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage("亲～订单一旦取消将不再保留哦！确定取消？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reviedOrder("101");
								}
							}).setNegativeButton("再看看", null).
							create();
					dialog.show();
				}
			break;
			case R.id.oc_layout_4:{
				Intent intent = new Intent(this,RiritaoOrderProductListActivity.class);
				// Only orderId is passed, so the product list screen takes its database path
				// rather than parsing a "products" extra.
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		}
	}

}
