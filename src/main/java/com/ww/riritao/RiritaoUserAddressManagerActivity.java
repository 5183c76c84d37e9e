/*
 * Shows the logged-in user's delivery addresses and opens the edit screen to add or change one. On
 * start it asks the server for the list with the login token and member id. On success it reads
 * the list back from the local database through setDatas, not from the response.
 * setSelectedAddress opens the editor for one row and the title's right button opens it in add
 * mode. Both use request code USER_DEILVERY_EDIT, so returning from the editor reloads the list
 * from the database.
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

import com.ww.riritao.adapter.RiritaoUserAddressManagerAdapter;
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

public class RiritaoUserAddressManagerActivity extends RiritaoActivity {

	private ListView listView;
	/**
	 * Same list the adapter shows; it is null when the database has no addresses, so
	 * setSelectedAddress can only be used while rows are shown.
	 */
	private List<DeliveryItem> items;
	/**
	 * Holds the activity itself, so the anonymous listener below can pass it where this would mean
	 * the listener.
	 */
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		context = this;
		setContentView(R.layout.activity_user_address_manager);
		initViews();
		// Runs after initViews because setDatas needs listView already looked up.
		getUserAddressList();
	}
	
	private void initViews() {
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
		RelativeLayout rightBtnLayout = (RelativeLayout)findViewById(R.id.title_right_btn_layout);
		rightBtnLayout.setOnClickListener(this);
		ImageView rightBtnImg = (ImageView)findViewById(R.id.right_btn_img);
		WWScreenUtil.scaleProcess(rightBtnImg, 1);
		TextView rightBtnText = (TextView)findViewById(R.id.right_btn_text);
		WWScreenUtil.scaleProcessTextView(rightBtnText, 1);
		listView = (ListView)findViewById(R.id.oa_listview);
	}
	
	private void getUserAddressList() {
		HttpRequestThreadGetDeliveryList requestThreadGetDeliveryList = new HttpRequestThreadGetDeliveryList(context, 
				HttpRequestConfig.ApiConfig.API_GET_DELIVERY_LIST, true);
		requestThreadGetDeliveryList.setToken(PreferencesUtil.getLoginToken(context));
		requestThreadGetDeliveryList.setMemberId(PreferencesUtil.getLoginUser(context));
		requestThreadGetDeliveryList.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestStart() { }

			@Override
			public void onRequestSuccess(Object responseObject) {
				if (responseObject == null) {
					return;
				}
				
				ResponseMsg responseMsg = (ResponseMsg)responseObject;
				if (responseMsg.getResult()) {
					// A successful result only triggers a reload from the local database; the
					// response carries no list that is read here.
					setDatas();
				} else {
					WWUitls.showToastWithMessage(context, ""+responseMsg.getMessage());
				}
				
			}

			@Override
			public void onRequestFail(int errorCode) { }
		});
		requestThreadGetDeliveryList.start();
	}
	
	private void setDatas() {
		DBHelper dbHelper = DBHelper.getInstance(context);
		List<DeliveryItem> list = dbHelper.getDeliveryList(null);
		// A null or empty list clears the adapter and items and shows the not-found image instead.
		if (list != null && list.size() > 0) {
			showDataNotFindImg(false);
			items = list;
			listView.setAdapter(new RiritaoUserAddressManagerAdapter(context, items));
		} else {
			items = null;
			listView.setAdapter(null);
			showDataNotFindImg(true);
		}
	}
	
	/**
	 * index must be a valid position in items; the row's id goes to the editor as the string extra
	 * "id", which it uses to load the stored address.
	 */
	public void setSelectedAddress(int index) {
		Intent intent = new Intent(context, RiritaoUserAddressEditActivity.class);
		intent.putExtra("id", ""+items.get(index).getId());
		startActivityForResult(intent, USER_DEILVERY_EDIT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			
			break;
		case R.id.title_right_btn_layout:
			// No "id" extra is passed, so the edit screen opens in add mode.
			Intent postIntent = new Intent(context, RiritaoUserAddressEditActivity.class);
			startActivityForResult(postIntent, USER_DEILVERY_EDIT);
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// USER_DEILVERY_EDIT: returning from the address edit screen
		case USER_DEILVERY_EDIT:
			// Reloads on every return from the editor, whatever resultCode it sent, so backing out
			// without saving also refreshes the list.
			setDatas();
			
			break;
		}
	}
	
}
