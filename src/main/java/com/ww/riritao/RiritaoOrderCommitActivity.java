/*
 * Confirms a cart checkout before it is sent. Totals and the serialized product list arrive as
 * intent extras, and the default address is fetched when the screen opens. The user must have both
 * an address and a delivery type before the submit button sends an order. Address and type live in
 * deliveryItem and orderDeliveryType: child screens update them through onActivityResult, and
 * commitOrder reads them. A successful submit leads to the success screen, and any result from
 * that screen closes this one with a commit result.
 */
package com.ww.riritao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadGetDefaultDelivery;
import com.ww.riritao.http.HttpRequestThreadSubmitOrder;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.DeliveryItem;
import com.ww.riritao.item.OrderItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

/**
 * Order confirmation screen. It shows totals from the calling intent and lets the user pick an
 * address (request SELECT_DELIVERY), pick a delivery type (SELECT_DELIVERY_TYPE) and open the
 * product list. On a successful submit it opens the success screen (ORDER_COMMIT), and returns to
 * its caller once that screen closes.
 */
public class RiritaoOrderCommitActivity extends RiritaoActivity {
	
	/**
	 * Serialized product list as received in the orderProductStr extra; it is forwarded unchanged
	 * to the submit request and to the product list screen.
	 */
	private String orderList;
	private double mTotalPrice, mTotalFree;
	private int mTotalCount;
	/**
	 * 0 means no delivery type has been chosen yet and blocks submission; 1 and 2 are the two
	 * types labeled in onActivityResult.
	 */
	private int orderDeliveryType = 0;
	
	private TextView totalPriceTextView, totalFreeTextView, totalCountTextView;

	private TextView addressUserNameTextView, addressUserPhoneTextView, addressUserAddressTextView;
	/**
	 * Address used for the order. It stays null until the default lookup or an address pick finds
	 * a record, and commitOrder refuses to submit while it is null.
	 */
	private DeliveryItem deliveryItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_order_commit);
		
		// Views must be bound before getOrderInfos runs, because it writes into totalPriceTextView
		// and the other fields set here.
		initViews();
		getOrderInfos();
		
		getDefaultDelivery();
	}

	/**
	 * Binds and scales the title bar, the bottom bar and the four option rows, keeping references
	 * only to the views later filled with totals and address text.
	 */
	private void initViews(){
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		
		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout, 1);
		backLayout.setOnClickListener(this);
		
		ImageView leftBtnImg = (ImageView)findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);
		
		TextView leftBtnText = (TextView)findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.sc_bt_view), 1);
		
		TextView sc_BT_text_1 = (TextView)findViewById(R.id.sc_bt1_text_1); 
		WWScreenUtil.scaleProcessTextView(sc_BT_text_1, 1);
		
		totalPriceTextView = (TextView)findViewById(R.id.sc_bt1_text_2);
		WWScreenUtil.scaleProcessTextView(totalPriceTextView, 1);
		
		TextView sc_BT_text_3 = (TextView)findViewById(R.id.sc_bt1_text_3);
		WWScreenUtil.scaleProcessTextView(sc_BT_text_3, 1);
		
		totalFreeTextView = (TextView)findViewById(R.id.sc_bt1_text_4);
		WWScreenUtil.scaleProcessTextView(totalFreeTextView, 1);
		
		TextView sc_BT_text_5 = (TextView)findViewById(R.id.sc_bt1_text_5);
		WWScreenUtil.scaleProcessTextView(sc_BT_text_5, 1);
		
		// The bottom count label doubles as the submit button; onClick routes its id to
		// commitOrder.
		totalCountTextView = (TextView)findViewById(R.id.sc_bt1_text_6);
		totalCountTextView.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(totalCountTextView, 1);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_layout_1), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_layout_2), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_layout_3), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_layout_4), 1);
		
		// Only rows 1, 3 and 4 react to taps (address, delivery type, product list); row 2 is
		// scaled but gets no listener.
		findViewById(R.id.oc_layout_1).setOnClickListener(this);
		findViewById(R.id.oc_layout_3).setOnClickListener(this);
		findViewById(R.id.oc_layout_4).setOnClickListener(this);
		
		addressUserNameTextView = (TextView)findViewById(R.id.oc_address_username); 
		WWScreenUtil.scaleProcessTextView(addressUserNameTextView, 1);
		
		addressUserPhoneTextView = (TextView)findViewById(R.id.oc_address_phone);
		WWScreenUtil.scaleProcessTextView(addressUserPhoneTextView, 1);
		
		addressUserAddressTextView = (TextView)findViewById(R.id.oc_address_text);
		WWScreenUtil.scaleProcessTextView(addressUserAddressTextView, 1);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_address_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_arrow), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_pay_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_send_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_send_arrow), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_list_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.oc_list_arrow), 1);
		
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_pay_text_1), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_pay_text_2), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_send_text_1), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_send_text_2), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_list_text_1), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.oc_list_text_2), 1);
	}
	
	/**
	 * Missing numeric extras fall back to 0, so the screen then shows zero totals and a count of
	 * 0.
	 */
	private void getOrderInfos(){
		orderList = getIntent().getStringExtra("orderProductStr");
		
		mTotalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		mTotalFree = getIntent().getDoubleExtra("totalFreePrice", 0);
		mTotalCount = getIntent().getIntExtra("totalCount", 0);
		
		
		// The double is turned into text by string concatenation before formatting; for example
		// 12.5 becomes "12.5", which is then passed to Utils.getPrice.
		totalPriceTextView.setText("¥" + Utils.getPrice(mTotalPrice + ""));
		totalFreeTextView.setText("¥" + Utils.getPrice(mTotalFree + ""));
		totalCountTextView.setText("提交订单(" + mTotalCount + ")");
		
		((TextView)findViewById(R.id.oc_list_text_2)).setText("共 " + mTotalCount + " 件商品");
		
		System.out.println("aaaaaaaa");
		
	}
	
	/**
	 * Asks the server for the member's default address using the stored login user and token; the
	 * request runs on its own thread and reports back through the listener.
	 */
	private void getDefaultDelivery(){

		HttpRequestThreadGetDefaultDelivery requestThreadGetDefaultDelivery = new HttpRequestThreadGetDefaultDelivery(this, HttpRequestConfig.ApiConfig.API_GET_DEFAULT_DELIVERY, true);
		requestThreadGetDefaultDelivery.setMemberId(PreferencesUtil.getLoginUser(this));
		requestThreadGetDefaultDelivery.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadGetDefaultDelivery.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object responseObject) {
				if (responseObject != null){
					ResponseMsg responseMsg = (ResponseMsg)responseObject;
					if (responseMsg.getResult()){
						// On a successful result the address is read from the local database by
						// passing null to setDelivery, rather than taken from the response object.
						setDelivery(null);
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
		requestThreadGetDefaultDelivery.start();
	
	}
	
	/**
	 * An empty or null id selects the default address record, and any other id looks up that
	 * specific record. When the lookup finds nothing, deliveryItem stays null and the labels keep
	 * their previous text.
	 */
	private void setDelivery(String dId){
		deliveryItem = null;
		if (TextUtils.isEmpty(dId)){
			deliveryItem = DBHelper.getInstance(this).getDefaultDeliveryDetail();
		}
		else{
			deliveryItem = DBHelper.getInstance(this).getDeliveryDetail(dId);
		}
		
		if (deliveryItem != null){
			addressUserNameTextView.setText("收货人:" + deliveryItem.getName());
			addressUserPhoneTextView.setText(deliveryItem.getPhone());
			// The parts are joined with no separator. commitOrder builds the order address the
			// same way, so change both together.
			addressUserAddressTextView.setText(deliveryItem.getProvince() + deliveryItem.getCity() + deliveryItem.getDistrict() + deliveryItem.getAddress());
		}
	}
	
	/**
	 * Checks run in order, address first and then delivery type; each one shows a toast and
	 * returns before any request is built.
	 */
	private void commitOrder(){
		if (deliveryItem == null){
			WWUitls.showToastWithMessage(RiritaoOrderCommitActivity.this, "配送信息不能为空。");
			return;
		}
		
		if (orderDeliveryType == 0){
			WWUitls.showToastWithMessage(RiritaoOrderCommitActivity.this, "配送方式还未选择");
			return;
		}
		
		final OrderItem orderItem = new OrderItem();
		orderItem.setMemberId(PreferencesUtil.getLoginUser(this));
		orderItem.setProducts(orderList);
		orderItem.setDeliveryName(deliveryItem.getName());
		orderItem.setDeliveryPhone(deliveryItem.getPhone());
		orderItem.setDeliveryAddress(deliveryItem.getProvince() + deliveryItem.getCity() + deliveryItem.getDistrict() + deliveryItem.getAddress());
		// The numeric type is sent as text, so 2 becomes "2".
		orderItem.setDeliveryType(orderDeliveryType + "");

		final HttpRequestThreadSubmitOrder requestThreadSubmitOrder = new HttpRequestThreadSubmitOrder(this, HttpRequestConfig.ApiConfig.API_SUBMIT_ORDER, true);
		requestThreadSubmitOrder.setLoadingViewDimAble();
		requestThreadSubmitOrder.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadSubmitOrder.setOrderItem(orderItem);
		requestThreadSubmitOrder.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object responseObject) {
				if (responseObject != null){
					ResponseMsg responseMsg = (ResponseMsg)responseObject;
					if (responseMsg.getResult()){
						// Success hands the order returned by the request thread to
						// orderCommitSuccess in its non-finishing mode; if that order is null,
						// nothing further happens.
						orderCommitSuccess(false, requestThreadSubmitOrder.getCommitResult());
					}
					else{
						// A server-side rejection shows the server's own message.
						WWUitls.showToastWithMessage(RiritaoOrderCommitActivity.this, responseMsg.getMessage());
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
		requestThreadSubmitOrder.start();
		
	}
	
	/**
	 * Runs in two modes. With isFinish true, it returns result ORDER_COMMIT with commit=true to the caller
	 * and closes. With isFinish false and a non-null order, it broadcasts "order_commit_success"
	 * and opens the success screen. isFinish false with a null order does nothing.
	 */
	private void orderCommitSuccess(boolean isFinish, OrderItem orderItem){
		if (isFinish){
			Intent intent = new Intent();
            intent.putExtra("commit", true);
            setResult(ORDER_COMMIT, intent);
			
			this.finish();
		}
		else if (orderItem != null){	
			sendBroadcast(new Intent("order_commit_success"));
			Intent intent = new Intent(this, RiritaoOrderCommitSuccessActivity.class);
			intent.putExtra("number", orderItem.getSerialNumber());
			intent.putExtra("price", orderItem.getPaymentPrice());
			// Started for result so that closing the success screen reaches onActivityResult under
			// ORDER_COMMIT.
			startActivityForResult(intent, ORDER_COMMIT);
		}
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the base class still receives taps such as the back layout,
		// which this switch has no case for.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.oc_layout_1:
			startActivityForResult(new Intent(this, RiritaoOrderAddressSelectActivity.class), SELECT_DELIVERY);
			break;
		case R.id.oc_layout_3:
			Intent intent = new Intent(RiritaoOrderCommitActivity.this, RiritaoOrderSendSelectAcitivity.class);
			// The current type is passed so the picker can show it; it is 0 when nothing has been
			// chosen.
			intent.putExtra("type", orderDeliveryType);
			startActivityForResult(intent, SELECT_DELIVERY_TYPE);
			break;
			
		case R.id.oc_layout_4:
			Intent productIntent = new Intent(this, RiritaoOrderProductListActivity.class);
			productIntent.putExtra("products", orderList);
			startActivity(productIntent);
			break;	
		case R.id.sc_bt1_text_6:
			commitOrder();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any return from the success screen closes this screen, whatever its result code or data.
		case ORDER_COMMIT://订单提交成功
			this.orderCommitSuccess(true, null);
			break;
		case SELECT_DELIVERY:
			if (data != null){
				// A null dId from the picker falls back to the default address through
				// setDelivery.
				this.setDelivery(data.getStringExtra("dId"));
			}
			break;
		case SELECT_DELIVERY_TYPE:
			if (data != null){
				TextView text = (TextView)findViewById(R.id.oc_send_text_2);
				
				// A missing type extra yields 0, which shows the grey prompt and again blocks
				// submission.
				orderDeliveryType = data.getIntExtra("type", 0);
				if (orderDeliveryType == 1){
					text.setTextColor(Color.parseColor("#000000"));
					text.setText("直邮");
				}
				else if (orderDeliveryType == 2){
					text.setTextColor(Color.parseColor("#000000"));
					text.setText("转运");
				}
				else{
					text.setTextColor(Color.parseColor("#868686"));
					text.setText("点击选择配送方式");
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	
}
