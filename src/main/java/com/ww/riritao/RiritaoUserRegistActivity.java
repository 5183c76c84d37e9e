/*
 * Shows a registration form. The user enters a phone number and taps the code text to request a
 * verification code from the captcha API. They then type the code and the password twice, keep the
 * terms checkbox ticked and submit to the register API. Each request runs on its own request
 * thread with an anonymous listener. A successful captcha reply is stored in registCode and shown
 * on the tapped text view. A successful registration returns result USER_REGIST with extra
 * "regist" true to the caller and finishes. A server reply marked as failed is shown as a toast.
 */
package com.ww.riritao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadCode;
import com.ww.riritao.http.HttpRequestThreadRegister;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.RegisterItem;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

public class RiritaoUserRegistActivity extends RiritaoActivity {
	private EditText mUserNameEdit;
	private TextView mSixTextView;
	private EditText mSixEdit;
	private EditText mPassWordEdit1;
	private EditText mPassWordEdit2;
	/**
	 * Holds this activity so the anonymous listeners can pass it to toasts and to the register
	 * request.
	 */
	private Context context;
	/**
	 * Set from the captcha reply's message and shown in mSixTextView; the code sent on submit is
	 * read from mSixEdit instead.
	 */
	private String registCode;
	/**
	 * Starts true, so the terms count as accepted until the checkbox is first tapped; userRegist
	 * refuses to submit while it is false.
	 */
	private boolean checkBoxSleceted = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		context = this;
		setContentView(R.layout.activity_regist);
		initViews();
	}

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

		WWScreenUtil.scaleProcess(findViewById(R.id.r_user_icon), 1);
		WWScreenUtil
				.scaleProcess(findViewById(R.id.r_pass_icon_1), 1);
		WWScreenUtil
				.scaleProcess(findViewById(R.id.r_pass_icon_2), 1);

		mUserNameEdit = (EditText) findViewById(R.id.r_username_edit);
		WWScreenUtil.scaleProcessTextView(mUserNameEdit, 1);

		mSixTextView = (TextView) findViewById(R.id.r_six_text);
		mSixTextView.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(mSixTextView, 1);

		mSixEdit = (EditText) findViewById(R.id.r_six_edit);
		WWScreenUtil.scaleProcessTextView(mSixEdit, 1);

		mPassWordEdit1 = (EditText) findViewById(R.id.r_pass_edit_1);
		WWScreenUtil.scaleProcessTextView(mPassWordEdit1, 1);

		mPassWordEdit2 = (EditText) findViewById(R.id.r_pass_edit_2);
		WWScreenUtil.scaleProcessTextView(mPassWordEdit2, 1);

		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.r_text_1),
				1);

		ImageView checkImg = (ImageView) findViewById(R.id.r_checkbox);
		checkImg.setOnClickListener(this);
		WWScreenUtil.scaleProcess(checkImg, 1);

		TextView text2 = (TextView) findViewById(R.id.r_text_2);
		// Sets the underline flag on the paint so the terms text looks like a link; tapping it
		// opens the terms screen.
		text2.getPaint().setUnderlineText(true);
		text2.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(text2, 1);

		TextView registText = (TextView) findViewById(R.id.r_regist_text);
		registText.setOnClickListener(this);
		WWScreenUtil.scaleProcessTextView(registText, 1);
	}

	/**
	 * Checks only the phone number; an empty one shows a toast and no request is sent. Each tap
	 * starts a new captcha request for whatever number is typed at that moment.
	 */
	private void getRegistCode() {
		String userName = mUserNameEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			WWUitls.showToastWithMessage(this, "电话号码不能为空。");
			return;
		}
		RegisterItem item = new RegisterItem();
		item.setMobile(userName);
		HttpRequestThreadCode requestThreadCode = new HttpRequestThreadCode(
				this, HttpRequestConfig.ApiConfig.API_CAPTCHA, true);
		requestThreadCode.setLoadingViewDimAble();
		requestThreadCode.setType(1);
		requestThreadCode.setRegisterItem(item);
		requestThreadCode
				.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestSuccess(Object responseObject) {
						if (responseObject != null) {
							ResponseMsg responseMsg = (ResponseMsg) responseObject;
							if (responseMsg.getResult()) {
								// On success the reply's message is taken as the code. It replaces
								// the label of the tapped text view, which stays clickable, so
								// tapping again requests another code.
								registCode = responseMsg.getMessage();
								mSixTextView.setText(registCode);
							} else {
								WWUitls.showToastWithMessage(context,
										responseMsg.getMessage());
							}
						}
					}

					@Override
					public void onRequestFail(int errorCode) {
					}
				});
		requestThreadCode.start();
	}

	/**
	 * Runs the checks in this order: phone, code, password not empty, password length,
	 * confirmation matches, terms accepted. The first failure shows its toast and returns, so
	 * later fields are not checked and no request is made.
	 */
	private void userRegist() {
		String userName = mUserNameEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			WWUitls.showToastWithMessage(this, "电话号码不能为空。");
			return;
		}
		String inputCode = mSixEdit.getText().toString();
		if (TextUtils.isEmpty(inputCode)) {
			WWUitls.showToastWithMessage(this, "验证码不能为空。");
			return;
		}
		String passWord1 = mPassWordEdit1.getText().toString();
		if (TextUtils.isEmpty(passWord1)) {
			WWUitls.showToastWithMessage(this, "密码不能为空。");
			return;
		}
		// The bounds are inclusive: a 5-character password is rejected, while 6 and 18 characters
		// pass and 19 is rejected.
		if (passWord1.length() < 6 || passWord1.length() > 18) {
			WWUitls.showToastWithMessage(this, "密码长度必须在6～18位之间。");
			return;
		}
		String passWord2 = mPassWordEdit2.getText().toString();
		// An empty confirmation is rejected here too, with the same "must match" message.
		if (TextUtils.isEmpty(passWord2) || !passWord2.equals(passWord1)) {
			WWUitls.showToastWithMessage(this, "两次输入的密码必须相同。");
			return;
		}
		if (!checkBoxSleceted) {
			WWUitls.showToastWithMessage(this, "服务条款必须勾选。");
			return;
		}

		RegisterItem item = new RegisterItem();
		item.setMobile(userName);
		// Only the first password is sent; the confirmation field serves only the local equality
		// check above.
		item.setPassword(passWord1);
		item.setCaptcha(inputCode);
		HttpRequestThreadRegister requestThreadRegister = new HttpRequestThreadRegister(
				context, HttpRequestConfig.ApiConfig.API_REGISTER, true);
		requestThreadRegister.setLoadingViewDimAble();
		requestThreadRegister.setRegisterItem(item);
		requestThreadRegister
				.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestSuccess(Object responseObject) {
						if (responseObject != null) {
							ResponseMsg responseMsg = (ResponseMsg) responseObject;
							if (responseMsg.getResult()) {
								Intent intent = new Intent();
								intent.putExtra("regist", true);
								// The USER_REGIST result code plus the "regist" extra is what the
								// login screen's onActivityResult looks for before treating the
								// user as logged in.
								setResult(USER_REGIST, intent);
								finish();
							} else {
								WWUitls.showToastWithMessage(context,
										responseMsg.getMessage());
							}
						}
					}

					@Override
					public void onRequestFail(int errorCode) {
					}
				});
		requestThreadRegister.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.r_six_text:
			getRegistCode();
			break;
		case R.id.r_checkbox:
			// Flips the accepted flag and swaps the checkbox background to the on or off drawable,
			// so the image always matches the state userRegist checks.
			checkBoxSleceted = !checkBoxSleceted;
			v.setBackgroundResource(checkBoxSleceted ? R.drawable.regist_checkbox_on
					: R.drawable.regist_checkbox_off);
			break;
		case R.id.r_text_2:
			startActivity(new Intent(context, RiritaoUseAgmtActivity.class));
			break;
		case R.id.r_regist_text:
			userRegist();
			break;
		}
	}
}
