/*
 * Shows the logged-in user's avatar, name and four order-count badges from the locally stored
 * profile, and opens the order, profile-edit and password screens. Each time the page resumes or
 * receives a new intent it checks the saved login token; without a token it starts the login
 * screen, and when login returns it checks again and closes if there is still no token. With a
 * token it shows the cached profile at once, then refetches it from the server and redraws on
 * success. Changing the avatar works through one fixed temp file that is filled by other
 * activities, cropped in place, uploaded and then deleted.
 */
package com.ww.riritao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadGetProfile;
import com.ww.riritao.http.HttpRequestThreadPostImage;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProfileItem;
import com.ww.riritao.view.CircleImageView;
import com.ww.riritao.view.RiritaoUploadIconViewUtil;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:个人中心
 */
public class RiritaoPersonCenterActivity extends RiritaoActivity{
	
	private CircleImageView userIconImageView;
	private TextView userNameTextView;
	private TextView itemText1, itemText2, itemText3, itemText4;
	
	/**
	 * Profile last read from DBHelper; replaced on every setProfileInfos call.
	 */
	private ProfileItem mProfile;
	
	/**
	 * Uri of the temp avatar file, set only when the avatar is tapped. It serves as both the crop
	 * input and the crop output, and deleteTempImage treats null as nothing to delete.
	 */
	private Uri imageUri;
	//临时图片的名称
	private String tempImageName = "riritao_user_icon.jpg";
	//临时图片的存放文件夹
	private String tempImagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_person_center);
		
		// Paths are later built by plain concatenation with tempImageName, so this folder path
		// must end with a separator or the file name merges into the folder name.
		tempImagePath = Utils.getIconImagePath();
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from the order, edit or password screens re-checks
		// the token and reloads the profile.
		checkUserLogin(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Same check when an existing instance is brought back with a new intent instead of being
		// recreated.
		checkUserLogin(false);
	}
	
	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		findViewById(R.id.pc_user_icon_img).setOnClickListener(this);
		findViewById(R.id.pc_layout_2).setOnClickListener(this);
		findViewById(R.id.pc_layout_3).setOnClickListener(this);
		findViewById(R.id.pc_layout_4).setOnClickListener(this);
		
		findViewById(R.id.pc_item_1).setOnClickListener(this);
		findViewById(R.id.pc_item_2).setOnClickListener(this);
		findViewById(R.id.pc_item_3).setOnClickListener(this);
		findViewById(R.id.pc_item_4).setOnClickListener(this);
		
		userIconImageView = (CircleImageView) findViewById(R.id.pc_user_icon_img);
		userIconImageView
		.setBorderColor(getResources().getColor(R.color.hot_text_color_gray));
		userIconImageView.setBorderWidth(WWScreenUtil.getScalePxValue(2));
		
		userNameTextView = (TextView) findViewById(R.id.pc_user_name_text);
		
		itemText1 = (TextView) findViewById(R.id.pc_text_1);
		itemText2 = (TextView) findViewById(R.id.pc_text_2);
		itemText3 = (TextView) findViewById(R.id.pc_text_3);
		itemText4 = (TextView) findViewById(R.id.pc_text_4);
	}
	
	/**
	 * 检查用户是否已经登陆
	 */
	private void checkUserLogin(boolean finish) {
		//用户未登录，需要用户先登录
		if (TextUtils.isEmpty(PreferencesUtil.getLoginToken(this))) {
			// finish is true only when the login screen returns: the user came back still without
			// a token, so the page closes instead of reopening login.
			if (finish) {
				finish();
			} else {
				Intent intent = new Intent(this, RiritaoUserLoginAcitivty.class);
				startActivityForResult(intent, USER_LOGIN_REQUESTCODE);
			}
		} else {// 已经登录过的，直接获取用户信息
			// Cached data is shown first so the page is not empty while the request runs.
			setProfileInfos();//设置用户基本信息
			getUserProfile();//拉取一下个人信息
		}
	}
	
	/** 获得用户信息*/
	private void getUserProfile() {
		HttpRequestThreadGetProfile httpRequestThreadGetProfile = new HttpRequestThreadGetProfile(this, HttpRequestConfig.ApiConfig.API_GETPROFILE, false);
		httpRequestThreadGetProfile.setToken(PreferencesUtil.getLoginToken(this));
		httpRequestThreadGetProfile.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestSuccess(Object response) {
				// A null response, a false result or a failure leaves the cached values on screen.
				// The success path re-reads the local database rather than the response, so fresh
				// data appears only once it has been stored there.
				if (response != null) {
					ResponseMsg responseMsg = (ResponseMsg)response;
					if (responseMsg.getResult()) {
						setProfileInfos();//设置用户基本信息
					}
				}
			}
			
			@Override
			public void onRequestFail(int errorcode) {
			}
		});
		httpRequestThreadGetProfile.start();
	}
	
	/** 显示用户基本信息*/
	private void setProfileInfos() {
		DBHelper dbHelper = DBHelper.getInstance(this);
		mProfile = dbHelper.getProfile();
		// With no stored profile the views keep whatever they showed before.
		if (mProfile != null) {
			ImageLoader.getInstance().displayImage(mProfile.getAvatar(), userIconImageView, RIRITAO_USER_ICON_IMG);
			userNameTextView.setText(mProfile.getName());
			
			// Each badge follows the same rule. A count above 0 is shown capped at 99, so 5
			// becomes "5" and 150 becomes "99". A count of 0 or less is hidden with INVISIBLE,
			// which keeps its space in the layout.
			int count = WWUitls.string2Int(mProfile.getUnpaidOrder());
			if (count > 0) {
				itemText1.setVisibility(View.VISIBLE);
				itemText1.setText("" + (count < 99 ? count : 99));
			} else {
				itemText1.setVisibility(View.INVISIBLE);
				itemText1.setText("");
			}
			
			count = WWUitls.string2Int(mProfile.getUnshippedOrder());
			if (count > 0) {
				itemText2.setVisibility(View.VISIBLE);
				itemText2.setText("" + (count < 99 ? count : 99));
			} else {
				itemText2.setVisibility(View.INVISIBLE);
				itemText2.setText("");
			}
			
			count = WWUitls.string2Int(mProfile.getShippedOrder());
			if (count > 0) {
				itemText3.setVisibility(View.VISIBLE);
				itemText3.setText("" + (count < 99 ? count : 99));
			} else {
				itemText3.setVisibility(View.INVISIBLE);
				itemText3.setText("");
			}
			
			count = WWUitls.string2Int(mProfile.getFinished_order());
			if (count > 0) {
				itemText4.setVisibility(View.VISIBLE);
				itemText4.setText("" + (count < 99 ? count : 99));
			} else {
				itemText4.setVisibility(View.INVISIBLE);
				itemText4.setText("");
			}
		}
		
	}
	
	/**
	 * 裁剪图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY) {
		// imageUri is set only by tapping the avatar; if it is null, a toast is shown and no crop
		// is started.
		if (uri == null) {
			Toast.makeText(this, "图片选择出错了。", Toast.LENGTH_LONG).show();
			return;
		}
		// Asks for a square 1:1 crop written back to the same uri, so the cropped JPEG overwrites
		// the temp file. With return-data false the result is the file, not a bitmap, and it
		// arrives under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);// 输出图片大小
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 是否需要人脸识别
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Deletes the fixed temp path, not the given uri; the argument only serves as a null check.
	 * Any exception is printed and swallowed.
	 */
	private void deleteTempImage(Uri imageUri) {
		if (imageUri != null) {
			File cameraFile;
			try {
				cameraFile = new File(tempImagePath + tempImageName);
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void uploadUserIcon(String imagePath) {
		// Uploads the file under the form field "image". On success the avatar shows the file
		// address the server returns, and the server's message is added to the toast.
		HttpRequestThreadPostImage httpRequestThreadPostImage = new HttpRequestThreadPostImage(this, HttpRequestConfig.ApiConfig.API_SAVE_AVATAR, true);
		httpRequestThreadPostImage.setLoadingViewDimAble();
		httpRequestThreadPostImage.setToken(PreferencesUtil.getLoginToken(this));
    	List<String[]> imgParams = new ArrayList<String[]>();
    	imgParams.add(new String[]{"image", imagePath});
    	httpRequestThreadPostImage.setImgParams(imgParams);
    	httpRequestThreadPostImage.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(Object response) {
				if (response != null) {
					ResponseMsg responseMsg = (ResponseMsg)response;
					if (responseMsg.getResult()) {
						WWUitls.showToastWithMessage(RiritaoPersonCenterActivity.this, "头像设置成功！" + responseMsg.getMessage());
						ImageLoader.getInstance().displayImage(responseMsg.getFile(), userIconImageView, RIRITAO_USER_ICON_IMG, null);
					} else {
						WWUitls.showToastWithMessage(RiritaoPersonCenterActivity.this, "" + responseMsg.getMessage());
					}
				}
				// The temp file is removed after any response, successful or not, and on failure
				// below, so a new avatar always starts from a fresh file.
				deleteTempImage(imageUri);
			}

			@Override
			public void onRequestFail(int errorcode) {
				deleteTempImage(imageUri);
			}
		});
    	httpRequestThreadPostImage.start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pc_user_icon_img:
			// Creates the temp folder if it is missing, so that the image can later be written
			// into it.
			File tempPathFile = new File(tempImagePath);
			if (tempPathFile != null && !tempPathFile.exists()) {
				WWUitls.doMkdir(tempPathFile);
			}
			imageUri = Uri.fromFile(new File(tempImagePath + tempImageName));
			RiritaoUploadIconViewUtil riritaoUploadIconViewUtil = new RiritaoUploadIconViewUtil(this, imageUri);
			riritaoUploadIconViewUtil.showSharePopupWindow(findViewById(R.id.root_view_layout));
			break;
		case R.id.pc_item_1:
		{
			// Items 1 to 4 open the order manager with sort_index 1 to 4. pc_layout_2 opens it
			// without the extra, leaving the default to that screen.
			Intent intent = new Intent(this, RiritaoPersonOrderManagerActivity.class);
			intent.putExtra("sort_index", 1);
			startActivity(intent);
		}
			break;
		case R.id.pc_item_2:
		{
			Intent intent = new Intent(this, RiritaoPersonOrderManagerActivity.class);
			intent.putExtra("sort_index", 2);
			startActivity(intent);
		}
			break;
		case R.id.pc_item_3:
		{
			Intent intent = new Intent(this, RiritaoPersonOrderManagerActivity.class);
			intent.putExtra("sort_index", 3);
			startActivity(intent);
		}
			break;
		case R.id.pc_item_4:
		{
			Intent intent = new Intent(this, RiritaoPersonOrderManagerActivity.class);
			intent.putExtra("sort_index", 4);
			startActivity(intent);
		}
			break;
		case R.id.pc_layout_2:
		{
			Intent intent = new Intent(this, RiritaoPersonOrderManagerActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.pc_layout_3://个人信息
		{
			Intent intent = new Intent(this, RiritaoPersonInfoEditActivity.class);
			// Started for a result so that onActivityResult refetches the profile when the edit
			// screen closes.
			startActivityForResult(intent, USER_INOF_EDIT);
		}
			break;
		case R.id.pc_layout_4:
		{
			startActivity(new Intent(this, RiritaoPersonRestPasswrodActivity.class));
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 uploads the temp file directly, without cropping, whenever data is returned;
		// resultCode is not checked.
		case 1:
			if (data != null) {
				uploadUserIcon(tempImagePath + tempImageName);//upload
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Crop output is a 272 × 272 px square (68 + 204).
				cropImageUri(imageUri, 68 + 204, 68 + 204);
			} 
			break;
		case 3:// 处理结果
			if (resultCode == Activity.RESULT_OK) {
				final String path = tempImagePath + tempImageName;//裁剪后路径
				uploadUserIcon(path);//upload
			} else {
				//关闭裁剪界面时，删除掉头像图片
				deleteTempImage(imageUri);
			}
			break;
		// Refetches on any result for this request, including a cancel.
		case USER_INOF_EDIT:
			getUserProfile();//拉取一下个人信息
			break;
		case USER_LOGIN_REQUESTCODE:
			// Coming back from login re-checks the token and closes the page if the user still has
			// none.
			checkUserLogin(true);
			break;
		default:
			break;
		}
	}

}
