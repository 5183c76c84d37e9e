/*
 * Lets the logged-in user change their password and lets them switch to another account. initViews
 * binds the three password fields and routes the back, switch-user and reset clicks to onClick.
 * changePassWord checks the fields in order and builds a SafeItem with the stored login phone and
 * type "2". It then sends that item with the stored login token on a request thread, and on a true
 * result it shows a toast and closes the screen. Switching user opens the login screen for a
 * result, and onActivityResult closes this screen when that login reports a changed user.
 */
package com.ww.riritao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadChangePassWord;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.SafeItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWUitls;

public class RiritaoPersonRestPasswrodActivity extends RiritaoActivity {

	private EditText mOldPassWordEdit;
	private EditText mNewPassWordEdit;
	private EditText mConfirmPassWordEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.activity_person_rest_password);

		initViews();
	}

	private void initViews() {
		// Scaling is applied to the whole root layout before the fields are looked up.
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		mOldPassWordEdit = (EditText) findViewById(R.id.pc_eidt_1);
		mNewPassWordEdit = (EditText) findViewById(R.id.pc_eidt_2);
		mConfirmPassWordEdit = (EditText) findViewById(R.id.pc_eidt_3);

		// The activity is the listener for all three views, so every tap lands in onClick and is
		// told apart by view id.
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		findViewById(R.id.title_right_btn_layout).setOnClickListener(this);
		findViewById(R.id.pc_reset_btn).setOnClickListener(this);
	}

	/**
	 * Each check shows a toast and returns before any request is built, so a request is only sent
	 * when all three fields pass.
	 */
	private void changePassWord() {
		String oldPassWord = mOldPassWordEdit.getText().toString();
		if (TextUtils.isEmpty(oldPassWord)) {
			WWUitls.showToastWithMessage(this, "原密码不能为空。");
			return;
		}

		String newPassWord = mNewPassWordEdit.getText().toString();
		if (TextUtils.isEmpty(newPassWord)) {
			WWUitls.showToastWithMessage(this, "新密码不能为空。");
			return;
		}
		// Both bounds are inclusive: 5 characters is rejected, 6 and 18 pass, and 19 is rejected.
		if (newPassWord.length() < 6 || newPassWord.length() > 18) {
			WWUitls.showToastWithMessage(this, "新密码长度必须在6～18位之间。");
			return;
		}

		String confirmPassWord = mConfirmPassWordEdit.getText().toString();
		// The comparison is exact and case-sensitive, and an empty confirmation gets the same
		// message as a mismatch.
		if (TextUtils.isEmpty(confirmPassWord) || !confirmPassWord.equals(newPassWord)) {
			WWUitls.showToastWithMessage(this, "两次输入的密码必须相同。");
			return;
		}
		
		SafeItem item = new SafeItem();
		item.setOldPassword(oldPassWord);
		item.setNewPassword(newPassWord);
		// The account is named by the login user kept in preferences, not by anything typed on
		// this screen.
		item.setPhone(PreferencesUtil.getLoginUser(this));
		item.setType("2");
		HttpRequestThreadChangePassWord requestThreadChangePassWord = new HttpRequestThreadChangePassWord(
				this, HttpRequestConfig.ApiConfig.API_SAFE, true);
		requestThreadChangePassWord.setLoadingViewDimAble();
		requestThreadChangePassWord.setToken(PreferencesUtil.getLoginToken(this));
		requestThreadChangePassWord.setSafeItem(item);
		requestThreadChangePassWord
				.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

					@Override
					public void onRequestSuccess(Object responseObject) {
						// On a false result the server message is shown; string concatenation
						// turns a null message into the text "null".
						if(responseObject != null){
							ResponseMsg responseMsg = (ResponseMsg) responseObject;
							if(responseMsg. getResult()){
								WWUitls.showToastWithMessage(RiritaoPersonRestPasswrodActivity.this, "密码修改成功！");
								finish();
							}else{
								WWUitls.showToastWithMessage(RiritaoPersonRestPasswrodActivity.this,
										"" + responseMsg.getMessage());
							}
						}
					}

					// The start and failure callbacks do nothing, so on a failed request the
					// screen simply stays open.
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFail(int errorCode) {

					}
				});
		requestThreadChangePassWord.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.title_right_btn_layout: {
			Intent intent = new Intent(this, RiritaoUserLoginAcitivty.class);
			intent.putExtra("change_user", true);
			// Request code CHANGE_USER_LOGIN is matched in onActivityResult below.
			startActivityForResult(intent, CHANGE_USER_LOGIN);
			break;
		}
		case R.id.pc_reset_btn:
			changePassWord();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_USER_LOGIN:
			// The screen closes only when the login screen returns the extra "change_user_login"
			// set to true; any other result leaves it open.
			if (data != null && data.getBooleanExtra("change_user_login", false)) {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
