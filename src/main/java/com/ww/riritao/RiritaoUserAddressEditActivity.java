/*
 * Lets the user add a new delivery address or edit or delete a stored one, and returns
 * USER_DEILVERY_EDIT when a save or delete succeeds. getDevileryInfo looks up the address by the
 * "id" extra in the local database and fills the form. Without a match the screen is in add mode
 * and the delete button is hidden. Saving checks the fields, copies them into a new item and posts
 * it on a request thread. The region comes from WWLocationDialog through locationUnSeted. Going
 * back asks for confirmation when showExitDialog finds changes.
 */
package com.ww.riritao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadDelDelivery;
import com.ww.riritao.http.HttpRequestThreadSaveDelivery;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.DeliveryItem;
import com.ww.riritao.view.WWLocationDialog;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

/**
 * Implements the location dialog listener so the region picker can hand the chosen province, city
 * and district back through locationUnSeted.
 */
public class RiritaoUserAddressEditActivity extends RiritaoActivity implements WWLocationDialog.LocationDialogListener {
	
	private EditText userNameEdit, userPhoneEdit, userAddressEdit;
	/**
	 * userArrayText is not editable input; tapping it opens the region picker, and it shows the
	 * region as province.city.district.
	 */
	private TextView userArrayText, setDefaultText;
	private TextView deleteText;
	
	/**
	 * Starts false, is set from the stored item's flag, is flipped by the default button and is
	 * sent as "1" or "0" when saving.
	 */
	private boolean isDefault = false;
	/**
	 * Stored address loaded from the database, or null in add mode; the form never writes into it,
	 * so it stays the baseline for change detection and the source of the id for delete.
	 */
	private DeliveryItem delivery;
	/**
	 * Region parts kept apart from the display text and sent on save; in add mode they stay null
	 * until the picker reports a choice.
	 */
	private String province, city, district;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_user_address_edit);
		initViews();
		// Must run after initViews, since it writes into the views that initViews looks up.
		getDevileryInfo();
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
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_1), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_2), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_3), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_4), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_5), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_layout_6), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_item_1_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_item_2_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_item_3_icon), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_item_4_icon), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.ae_item_1_text), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.ae_item_2_text), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.ae_item_3_text), 1);
		WWScreenUtil.scaleProcessTextView((TextView)findViewById(R.id.ae_item_4_text), 1);
		
		userNameEdit = (EditText)findViewById(R.id.ae_item_1_eidt);
		WWScreenUtil.scaleProcessTextView(userNameEdit, 1);
		userPhoneEdit = (EditText)findViewById(R.id.ae_item_2_eidt);
		WWScreenUtil.scaleProcessTextView(userPhoneEdit, 1);
		userArrayText = (TextView)findViewById(R.id.ae_item_3_eidt);
		userArrayText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(userArrayText, 1);
		userAddressEdit = (EditText)findViewById(R.id.ae_item_4_eidt);
		WWScreenUtil.scaleProcessTextView(userAddressEdit, 1);
		
		setDefaultText = (TextView)findViewById(R.id.ae_set_default_btn);
		setDefaultText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(setDefaultText, 1);
		deleteText = (TextView)findViewById(R.id.ae_delete_address_btn);
		deleteText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(deleteText, 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.ae_bt_view), 1);
	}
	
	/**
	 * A missing or empty "id" extra, or an id with no stored row, leaves delivery null, which puts
	 * the whole screen in add mode.
	 */
	private void getDevileryInfo() {
		String id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			DBHelper dbHelper = DBHelper.getInstance(this);
			delivery = dbHelper.getDeliveryDetail(id);
		}
		
		if (delivery != null) {
			userNameEdit.setText(""+delivery.getName());
			userPhoneEdit.setText(""+delivery.getPhone());
			// Uses the same province.city.district format that locationUnSeted writes after a
			// pick.
			userArrayText.setText(""+delivery.getProvince()+"."+delivery.getCity()+"."+delivery.getDistrict());
			userAddressEdit.setText(""+delivery.getAddress());
			province = delivery.getProvince();
			city = delivery.getCity();
			district = delivery.getDistrict();
			String s = delivery.getIsDefault();
			// Only the exact string "1" marks the default; null, empty or any other value leaves
			// isDefault false.
			if (!TextUtils.isEmpty(s) && s.equals("1")) {
				isDefault = true;
			}
			deleteText.setVisibility(View.VISIBLE);
		} else {
			deleteText.setVisibility(View.GONE);
		}
		
		// The label shows the action a tap will take: cancel the default when it is set, set it
		// otherwise.
		setDefaultText.setText(isDefault ? "取消默认地址" : "设置为默认地址");
	}
	
	/**
	 * Checks the fields in screen order and stops at the first failure with a toast, so nothing is
	 * sent until all checks pass.
	 */
	private void saveDelivery() {
		String userName = userNameEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			WWUitls.showToastWithMessage(this, "收货人姓名不能为空。");
			return;
		}
		String userPhone = userPhoneEdit.getText().toString();
		if (TextUtils.isEmpty(userPhone)) {
			WWUitls.showToastWithMessage(this, "电话号码不能为空。");
			return;
		}
		// Only the length is checked: "13800138000" (11 characters) passes, while "1380013800"
		// (10) is rejected; digits are not checked.
		if (userPhone.length() != 11) {
			WWUitls.showToastWithMessage(this, "电话号码输入不正确。");
			return;
		}
		
		// The region check reads the display text, which is only filled from a stored item or by a
		// pick, so an empty region means neither has happened.
		String userArray = userArrayText.getText().toString();
		if (TextUtils.isEmpty(userArray)) {
			WWUitls.showToastWithMessage(this, "所在省市区不能为空。");
			return;
		}
		String userAddress = userAddressEdit.getText().toString();
		if (TextUtils.isEmpty(userAddress)) {
			WWUitls.showToastWithMessage(this, "详细地址不能为空。");
			return;
		}
		
		// A new item takes the logged-in user as member. An existing item keeps its id and member.
		// The edits go into a new item, so delivery keeps the stored values that showExitDialog
		// compares while the save is not done.
		DeliveryItem postItem = new DeliveryItem();
		postItem.setMemberId(delivery == null ? PreferencesUtil.getLoginUser(this) : delivery.getMemberId());
		if (delivery != null) {
			postItem.setId(delivery.getId());
		}
		postItem.setName(userName);
		postItem.setPhone(userPhone);
		postItem.setProvince(province);
		postItem.setCity(city);
		postItem.setDistrict(district);
		postItem.setAddress(userAddress);
		postItem.setIsDefault(isDefault ? "1" : "0");
		
		HttpRequestThreadSaveDelivery requestThreadSaveDelivery = new HttpRequestThreadSaveDelivery(this, HttpRequestConfig.ApiConfig.API_SAVE_DELIVERY, true);
		requestThreadSaveDelivery.setLoadingViewDimAble();
		requestThreadSaveDelivery.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadSaveDelivery.setPostDeliveryItem(postItem);
		// The listener is attached before start() so the result always has a handler.
		requestThreadSaveDelivery.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestStart() { }

			@Override
			public void onRequestSuccess(Object responseObject) {
				// A null response ends silently, as does onRequestFail, leaving the form open so
				// the user can try again.
				if (responseObject == null) {
					return;
				}
				ResponseMsg responseMsg = (ResponseMsg)responseObject;
				if (responseMsg.getResult()) {
					// The default is stored locally under the id the server returns in the
					// response, so a new address, which had no id before saving, can also become
					// the default.
					if (isDefault) {
						DBHelper dbHelper = DBHelper.getInstance(RiritaoUserAddressEditActivity.this);
						dbHelper.setDefaultDeliveryById(responseMsg.getDeliveryId());
					}
					// USER_DEILVERY_EDIT: result code telling the address list to reload
					setResult(USER_DEILVERY_EDIT);
					finish();
				} else {
					WWUitls.showToastWithMessage(RiritaoUserAddressEditActivity.this, ""+responseMsg.getMessage());
				}
				
			}

			@Override
			public void onRequestFail(int errorCode) { }
		});
		requestThreadSaveDelivery.start();
	}
	
	/**
	 * Only reached from the delete confirmation, and the delete button is visible only when
	 * delivery is set, so delivery.getId() does not hit a null item here.
	 */
	private void deleteDelivery() {
		HttpRequestThreadDelDelivery requestThreadDelDelivery = new HttpRequestThreadDelDelivery(this, HttpRequestConfig.ApiConfig.API_DEL_DELIVERY, true);
		requestThreadDelDelivery.setLoadingViewDimAble();
		requestThreadDelDelivery.setDeliveryId(delivery.getId());
		requestThreadDelDelivery.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadDelDelivery.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestStart() { }

			@Override
			public void onRequestSuccess(Object responseObject) {
				if (responseObject == null)
					return;
				
				ResponseMsg responseMsg = (ResponseMsg)responseObject;
				if (responseMsg.getResult()) {
					setResult(USER_DEILVERY_EDIT);
					finish();
				} else {
					WWUitls.showToastWithMessage(RiritaoUserAddressEditActivity.this, ""+responseMsg.getMessage());
				}
				
			}

			@Override
			public void onRequestFail(int errorCode) { }
		});
		requestThreadDelDelivery.start();
	}
	
	// True only when an existing address has been changed
	private boolean showExitDialog() {
		if (delivery == null) {
			return false;
		} else {
			// Prefixing "" gives a String to compare against the stored values with equals.
			String name = ""+userNameEdit.getText().toString();
			String phone = ""+userPhoneEdit.getText().toString();
			String address = userAddressEdit.getText().toString();
			// isDefault is not compared, so toggling only the default flag exits without asking.
			if (!delivery.getName().equals(name) || !delivery.getPhone().equals(phone) || 
				!delivery.getProvince().equals(province) || !delivery.getCity().equals(city) || 
				!delivery.getDistrict().equals(district) || !delivery.getAddress().equals(address)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			// With no changes, or in add mode, the screen closes at once without setting a result.
			if (showExitDialog()) {
				new AlertDialog.Builder(this).setMessage("确认放弃当前编辑").setNegativeButton("继续编辑", null).
				setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				}).create().show();
			} else {
				finish();
			}
			
			break;
		case R.id.title_right_btn_layout:
			saveDelivery();
			
			break;
		case R.id.ae_item_3_eidt:
			WWLocationDialog wwLocationDialog = new WWLocationDialog(this, this);
			wwLocationDialog.showLocationDialog();
			
			break;
		case R.id.ae_set_default_btn:
			// Only the local flag and label change here; the server sees the new value only when
			// the address is saved.
			isDefault = !isDefault;
			setDefaultText.setText(isDefault ? "取消默认地址" : "设置为默认地址");
			
			break;
		case R.id.ae_delete_address_btn:
			// In this dialog the positive button, "取消", does nothing and the negative button,
			// "确定", runs the delete, which is the reverse of the roles in the exit dialog above.
			new AlertDialog.Builder(this).setMessage("确认删除该地址").setPositiveButton("取消", null).
			setNegativeButton("确定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDelivery();
				}
			}).create().show();

			break;
		}
		
	}

	/**
	 * Reads indexes 0 to 2 as province, city and district, and updates both the fields that save
	 * sends and the text shown on screen.
	 */
	@Override
	public void locationUnSeted(String[] locations) {
		province = locations[0];
		city = locations[1];
		district = locations[2];
		userArrayText.setText(locations[0]+"."+locations[1]+"."+locations[2]);
		
	}

}
