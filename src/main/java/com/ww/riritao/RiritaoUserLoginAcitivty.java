/*
 * Shows a login form, checks that phone number and password are filled in, and sends them to the
 * login API on a background request thread. This activity is the request's listener, so the
 * server's answer comes back in onRequestSuccess. onClick handles taps: back closes the screen,
 * login runs userLogin, and the register image opens the registration screen for a result. Both a
 * successful login reply and a registration that comes back with the "regist" extra lead to
 * userLoginSuccess. That method picks how to leave based on the "change_user" flag read in
 * onCreate.
 */
package com.ww.riritao;

import android.content.Intent;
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
import com.ww.riritao.http.HttpRequestThreadLogin;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.RegisterItem;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

public class RiritaoUserLoginAcitivty extends RiritaoActivity implements
		HttpRequestCompleteListener {
	private EditText mUserNameEdit;
	private EditText mPassWordEdit;
	/**
	 * Read from the launching intent's "change_user" extra. When true, a successful login clears
	 * local tables and opens the person center instead of just returning to the caller.
	 */
	private boolean changeUserLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_login);
		changeUserLogin = getIntent().getBooleanExtra("change_user", false);
		initViews();
	}

	/**
	 * Finds the title bar, logo, inputs and buttons and scales each with WWScreenUtil at factor 1.
	 * It also registers this activity as click listener for back, forgot-password, login and
	 * register, so their taps reach onClick.
	 */
	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout),
				1);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout, 1);
		backLayout.setOnClickListener(this);

		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);

		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.l_logo_img), 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.l_username_img),
				1);

		WWScreenUtil.scaleProcess(findViewById(R.id.l_password_img),
				1);

		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.l_text_1),
				1);

		mUserNameEdit = (EditText) findViewById(R.id.l_username_edit);
		WWScreenUtil.scaleProcessTextView(mUserNameEdit, 1);

		mPassWordEdit = (EditText) findViewById(R.id.l_password_edit);
		WWScreenUtil.scaleProcessTextView(mPassWordEdit, 1);

		TextView forgetText = (TextView) findViewById(R.id.l_forget_password_text);
		forgetText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(forgetText, 1);

		TextView loginText = (TextView) findViewById(R.id.l_login_btn);
		loginText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(loginText, 1);

		ImageView registImg = (ImageView) findViewById(R.id.l_regist_img);
		registImg.setOnClickListener(this);
		WWScreenUtil.scaleProcess(registImg, 1);
	}

	/**
	 * Checks the phone number first, then the password; the first empty field shows a toast and
	 * returns without sending anything. Otherwise both values go into a RegisterItem, and the
	 * login thread starts with this activity as its listener.
	 */
	private void userLogin() {
		String userName = mUserNameEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			WWUitls.showToastWithMessage(this, "电话号码不能为空。");
			return;
		}
		String passWord = mPassWordEdit.getText().toString();
		if (TextUtils.isEmpty(passWord)) {
			WWUitls.showToastWithMessage(this, "密码不能为空。");
			return;
		}

		RegisterItem item = new RegisterItem();
		item.setMobile(userName);
		item.setPassword(passWord);
		HttpRequestThreadLogin requestThreadLogin = new HttpRequestThreadLogin(
				this, HttpRequestConfig.ApiConfig.API_LOGIN, true);
		requestThreadLogin.setLoadingViewDimAble();
		requestThreadLogin.setRegisterItem(item);
		requestThreadLogin.setHttpRequestComplateListener(this);
		requestThreadLogin.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.l_login_btn:
			userLogin();
			break;
		case R.id.l_regist_img:
			Intent intent = new Intent(this, RiritaoUserRegistActivity.class);
			// The USER_REGIST request code lets onActivityResult recognise the answer from the
			// registration screen.
			startActivityForResult(intent, USER_REGIST);
			break;
		}
	}

	private void deleteUserDatas() {
		DBHelper.getInstance(this).clearAllTableData();
	}

	/**
	 * With changeUserLogin set, all tables are cleared through DBHelper so the previous user's
	 * data are gone. It then returns CHANGE_USER_LOGIN with "change_user_login" true and starts
	 * the person center with "change_user" true before finishing. Otherwise it only sets result
	 * USER_LOGIN_REQUESTCODE, with no data, and finishes.
	 */
	private void userLoginSuccess() {
		if (changeUserLogin) {
			deleteUserDatas();
			Intent data = new Intent();
			data.putExtra("change_user_login", true);
			setResult(CHANGE_USER_LOGIN, data);
			Intent personCenterIntent = new Intent(this,
					RiritaoPersonCenterActivity.class);
			personCenterIntent.putExtra("change_user", true);
			startActivity(personCenterIntent);
			finish();
		} else {
			setResult(USER_LOGIN_REQUESTCODE);
			finish();
		}
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestSuccess(Object responseObject) {
		// A null response is ignored. A ResponseMsg whose result is true counts as a login;
		// otherwise the server message is shown, and appending "" turns a null message into the
		// text "null".
		if (responseObject != null) {
			ResponseMsg responseMsg = (ResponseMsg) responseObject;
			if (responseMsg.getResult()) {
				userLoginSuccess();
			} else {
				WWUitls.showToastWithMessage(this,
						responseMsg.getMessage() + "");
			}
		}
	}

	@Override
	public void onRequestFail(int errorCode) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_REGIST:
			// Only data carrying "regist" true logs the user in. A registration screen closed by
			// back sets no data, so data is null and the login screen stays open.
			if (null != data && data.getBooleanExtra("regist", false)) {
				userLoginSuccess();
			}
			break;
		}
	}
}
