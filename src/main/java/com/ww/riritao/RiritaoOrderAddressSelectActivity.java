/*
 * Address picker for an order. onCreate sets up the title bar and requests the delivery list with
 * the stored token and member id. When the server reports success, the list is read from the local
 * database and shown; otherwise the server's message is shown as a toast. The right title button
 * opens the address manager, and when that screen returns the list is reloaded from the database
 * without a new request.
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

import com.ww.riritao.adapter.RiritaoOrderAddressSelectAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadGetDeliveryList;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.DeliveryItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

import java.util.List;

/**
 * Lets the user pick a delivery address. The chosen id goes back to the caller under "dId" with
 * result code SELECT_DELIVERY.
 */
public class RiritaoOrderAddressSelectActivity extends RiritaoActivity {
	private Context context;
	private ListView listView;
	/**
	 * Rows behind the adapter. It is null until a non-empty load and after an empty one, so
	 * setSelectedAddress works only on a loaded list.
	 */
	private List<DeliveryItem> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		context = this;
		setContentView(R.layout.activity_order_address_select);
		
		initViews();
		getUserAddressList();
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
		
		
		RelativeLayout rightBtnLayout = (RelativeLayout) this.findViewById(R.id.title_right_btn_layout);
		rightBtnLayout.setOnClickListener(this);
		
		ImageView rightBtnImg = (ImageView) this.findViewById(R.id.right_btn_img);
		WWScreenUtil.scaleProcess(rightBtnImg, 1);
		
		TextView rightBtnText = (TextView) this.findViewById(R.id.right_btn_text);
		WWScreenUtil.scaleProcessTextView(rightBtnText, 1);
		listView = (ListView) this.findViewById(R.id.oa_listview);
	}
	
	private void getUserAddressList(){
		
		HttpRequestThreadGetDeliveryList requestThreadGetDeliveryList = new HttpRequestThreadGetDeliveryList(context, HttpRequestConfig.ApiConfig.API_GET_DELIVERY_LIST, true);
		requestThreadGetDeliveryList.setToken(PreferencesUtil.getLoginToken(context));
		requestThreadGetDeliveryList.setMemberId(PreferencesUtil.getLoginUser(context));
		requestThreadGetDeliveryList.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestSuccess(Object object) {
				// A null response object is ignored, and so is onRequestFail, so a failed request
				// leaves the list as it was.
				if(null != object){
					ResponseMsg responseMsg = (ResponseMsg) object;
					if(responseMsg.getResult()){
						// 显示数据
						setDatas();
					}else{
						// Appending an empty string turns a null message into the text "null"
						// instead of passing null to the toast helper.
						WWUitls.showToastWithMessage(context,responseMsg.getMessage()+"");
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
		requestThreadGetDeliveryList.start();
	}
	
	private void setDatas(){
		DBHelper dbHelper = DBHelper.getInstance(context);
		// A non-empty list hides the not-found image and binds a new adapter. A null or empty list
		// clears items and the adapter and shows the image, so old rows cannot be picked.
		List<DeliveryItem> list = dbHelper.getDeliveryList(null);
		if(null!=list && list.size()>0){
			showDataNotFindImg(false);
			items = list;
			listView.setAdapter(new RiritaoOrderAddressSelectAdapter(context,items));
		}else{
			items = null;
			listView.setAdapter(null);
			showDataNotFindImg(true);
		}
	}
	
	/**
	 * index must be a valid position in items. Callers must check for result code SELECT_DELIVERY,
	 * not RESULT_OK.
	 */
	public void setSelectedAddress(int index){
		Intent intent = new Intent();
		
		intent.putExtra("dId",items.get(index).getId());
		
		this.setResult(SELECT_DELIVERY, intent);
		
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.title_right_btn_layout:
			Intent intent = new Intent(context, RiritaoUserAddressManagerActivity.class);
			
			// USER_DEILVERY_EDIT is matched in onActivityResult to reload the list when the manager
			// screen returns.
			startActivityForResult(intent,USER_DEILVERY_EDIT);

			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on USER_DEILVERY_EDIT whatever resultCode or data the manager returned. It
		// rereads the database and does not request the list again.
		switch (requestCode) {
		case USER_DEILVERY_EDIT:
			// 刷新地址
			setDatas();
			break;

		default:
			break;
		}
	}
}
