/*
 * Edits the user's name and birthday, prefilled from the profile stored in DBHelper. Saving checks
 * that both fields are non-empty, posts them with the stored id and login token, and on a
 * successful result returns USER_INOF_EDIT and closes. The back button compares the fields with
 * the loaded profile and either closes or asks before discarding the edits. The birthday is set
 * only through a date picker, and the third row opens address management.
 */
package com.ww.riritao;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadSaveProfile;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProfileItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWUitls;

import java.util.Calendar;

/**
 * Description:个人信息修改
 */
public class RiritaoPersonInfoEditActivity extends RiritaoActivity{
	
	private EditText userNameEidt;
	private TextView userBirthText;
	private ProfileItem mProfileItem;
	/**
	 * Taken from the stored profile and sent with the save request; it stays null when no profile
	 * is stored.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_person_info_edit);
		
		initViews();
		
		//set info
		setUserProfile();
	}
	
	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		findViewById(R.id.title_right_btn_layout).setOnClickListener(this);
		findViewById(R.id.pc_layout_1).setOnClickListener(this);
		findViewById(R.id.pc_layout_2).setOnClickListener(this);
		findViewById(R.id.pc_layout_3).setOnClickListener(this);
		
		userNameEidt = (EditText) findViewById(R.id.pc_eidt_1);
		userBirthText = (TextView) findViewById(R.id.pc_eidt_2);
	}
	
	private void showDatePickerDialog() {
		// The picker always opens at today's date, not at the stored birthday.
		DatePickerDialog dialog = new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is 0-based, hence the +1. For example, year 1990, month 0,
						// day 5 gives "1990-01-05".
						userBirthText.setText(year + "-"
								+ String.format("%02d", (monthOfYear + 1)) + "-"
								+ String.format("%02d", dayOfMonth));
					}
				}, Calendar.getInstance().get(Calendar.YEAR), 
						Calendar.getInstance().get(Calendar.MONTH), 
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * set profileinfos
	 */
	private void setUserProfile() {
		DBHelper dbHelper = DBHelper.getInstance(this);
		mProfileItem = dbHelper.getProfile();
		if (mProfileItem != null) {
			userNameEidt.setText(""+mProfileItem.getName());
			WWUitls.checkEditLightIndex(userNameEidt);
			userBirthText.setText(""+mProfileItem.getBirthday());
			userId = mProfileItem.getId();
		}
	}
	
	/**
	 * Compares the fields against the stored profile as setUserProfile shows it. With nothing
	 * stored, the profile is blank and its null name and birthday are shown as "null". Unchanged
	 * input closes directly, and anything else asks for confirmation. "继续编辑" has no listener,
	 * so it only dismisses the dialog.
	 */
	private void checkInfoChanged() {
		String username = "" + userNameEidt.getText().toString();
		String birthday = "" + userBirthText.getText().toString();
		// Uses the same "" + conversion that filled the fields, so untouched fields compare equal.
		if (("" + mProfileItem.getName()).equals(username) && ("" + mProfileItem.getBirthday()).equals(birthday)) {
			finish();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage("确认放弃当前编辑")
			.setNegativeButton("继续编辑", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			dialog.show();
		}
	}
	
	/** save user info*/
	private void saveUserProfile() {
		//检查姓名
		String username = userNameEidt.getText().toString();
		// Only empty input is rejected; a name made of spaces passes.
		if (TextUtils.isEmpty(username)) {
			WWUitls.showToastWithMessage(this, "姓名不能为空。");
			return;
		}
		String birthday = userBirthText.getText().toString();
		if (TextUtils.isEmpty(birthday)) {
			WWUitls.showToastWithMessage(this, "生日不能为空。");
			return;
		}
		HttpRequestThreadSaveProfile httpRequestThreadSaveProfile = new HttpRequestThreadSaveProfile(this, HttpRequestConfig.ApiConfig.API_SAVEPROFILE, true);
		httpRequestThreadSaveProfile.setId(userId);
		httpRequestThreadSaveProfile.setLoadingViewDimAble();
		httpRequestThreadSaveProfile.setPName(username);
		httpRequestThreadSaveProfile.setBirthday(birthday);
		httpRequestThreadSaveProfile.setToken(PreferencesUtil.getLoginToken(this));
		httpRequestThreadSaveProfile.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(Object response) {
				// A null response or a false result keeps the screen open, and a false result
				// shows the server's message. onRequestFail does nothing, so the user stays on the
				// screen with their edits.
				if (response != null) {
					ResponseMsg responseMsg = (ResponseMsg)response;
					if (responseMsg.getResult()) {
						WWUitls.showToastWithMessage(RiritaoPersonInfoEditActivity.this, "更新个人信息成功！");
						// USER_INOF_EDIT is the same code the person centre requested with. That page
						// refetches the profile on any result for this request.
						setResult(USER_INOF_EDIT);
						finish();
					} else {
						WWUitls.showToastWithMessage(RiritaoPersonInfoEditActivity.this, responseMsg.getMessage());
					}
				}
			}

			@Override
			public void onRequestFail(int errorcode) {
			}
		});
		httpRequestThreadSaveProfile.start();
	}
	
	@Override
	public void onClick(View v) {
		// The base onClick is not called here, so the title back button goes only through
		// checkInfoChanged.
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			checkInfoChanged();
			break;
		case R.id.title_right_btn_layout:
			saveUserProfile();
			break;
		case R.id.pc_layout_1:
			// Focuses the name field before showing the keyboard, so the typed input goes into it.
			userNameEidt.requestFocus();
			WWUitls.checkEditLightIndex(userNameEidt);
			showInput(userNameEidt);
			break;
		case R.id.pc_layout_2:
			showDatePickerDialog();
			break;
		case R.id.pc_layout_3:
			startActivity(new Intent(this, RiritaoUserAddressManagerActivity.class));
			break;
		default:
			break;
		}
	}

}
