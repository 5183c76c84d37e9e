/*
 * Drives the login, register, person centre, avatar, profile edit and password screens in
 * Robolectric against TestBackend, which is started once and shared by every test. Each test
 * clears the DBHelper singleton and registers MediaStoreStandIn under the media authority before
 * it opens any activity. Activities are opened through RiritaoHost, and each click waits for
 * pending requests, so assertions see the state after the server replied. Results pass between
 * activities by hand with receiveResult, in the same order the platform would use.
 */
package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.item.ProfileItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Login, register, person centre, avatar, profile edit and password change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * The application of the current test, used for preferences, the database and intents.
	 */
	private Context app;
	/**
	 * Registered anew in each test, so its map of files starts empty.
	 */
	private MediaStoreStandIn media;

	/** The device's media store as far as the camera request needs it: the platform asks it for a uri of the output file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Maps every content uri handed out to the file path the caller gave, so a test can check
		 * where the camera output goes.
		 */
		final Map<Uri, File> files = new HashMap<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Uris are numbered by the map size plus one: the first call gives .../1 and the
			// second .../2, so no uri repeats while entries are never removed.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		/**
		 * Returns true so the provider counts as loaded; the other operations do nothing, and only
		 * call is served.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@BeforeClass
	public static void backend() {
		// Started once for the whole class, so members and orders persist between tests; that is
		// why tests sign in or register fresh phone numbers.
		TestBackend.start();
	}

	@Before
	public void reset() {
		// Drops the helper left by an earlier test, so the database is opened for this test's
		// application.
		DBHelper.mDBHelper = null;
		app = RuntimeEnvironment.getApplication();
		// "media" is the MediaStore authority, so the platform's media calls in this test reach
		// this provider.
		media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	// ------------------------------------------------------------------ flows

	@Test
	public void loginFromThePersonCentre() throws Exception {
		// signIn leaves a member logged in; blanking the token and user afterwards makes the
		// centre treat the session as logged out and start the login screen.
		String phone = TestBackend.signIn(app);
		PreferencesUtil.saveLoginToken(app, "");
		PreferencesUtil.saveLoginUser(app, "");
		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		IntentForResult toLogin = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(1003, toLogin.requestCode);
		RiritaoUserLoginAcitivty login = open(RiritaoUserLoginAcitivty.class, toLogin.intent);

		// The checks run in order: empty phone, then empty password, then the server's refusal of
		// a wrong password.
		assertEquals("电话号码不能为空。", toast(login, R.id.l_login_btn));
		type(login, R.id.l_username_edit, phone);
		assertEquals("密码不能为空。", toast(login, R.id.l_login_btn));
		// signIn's password is 123456, so 1234567 is refused.
		type(login, R.id.l_password_edit, "1234567");
		assertEquals("手机号码或密码错误", toast(login, R.id.l_login_btn));
		assertFalse(login.isFinishing());
		assertEquals("", PreferencesUtil.getLoginToken(app));

		type(login, R.id.l_password_edit, "123456");
		click(login, R.id.l_login_btn);
		assertTrue(login.isFinishing());
		// The login screen finishes with 1003, the same code its caller requested.
		assertEquals(1003, shadowOf(login).getResultCode());
		JSONObject profile = profile();
		assertEquals(phone, profile.getString("mobile"));
		// The stored user is the profile's id.
		assertEquals(profile.getString("id"), PreferencesUtil.getLoginUser(app));

		// Once it receives the result, the centre stays open and reloads the profile. The default
		// name is the app prefix plus the phone from index 7: for 13712345678 it shows 日日淘5678.
		shadowOf(centre).receiveResult(toLogin.intent, 1003, null);
		RiritaoHost.waitForRequests();
		assertFalse(centre.isFinishing());
		assertEquals("日日淘" + phone.substring(7), text(centre, R.id.pc_user_name_text));
	}

	@Test
	public void registerFromLoginComesBackLoggedIn() throws Exception {
		RiritaoUserLoginAcitivty login = open(RiritaoUserLoginAcitivty.class);
		click(login, R.id.l_regist_img);
		IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1009, toRegist.requestCode);
		RiritaoUserRegistActivity regist = open(RiritaoUserRegistActivity.class, toRegist.intent);

		// Microseconds modulo 10^8, padded to eight digits after 137, give an 11-digit number;
		// e.g. 1234567890123 µs gives 13767890123, which the shared backend has not yet
		// registered.
		String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		type(regist, R.id.r_username_edit, phone);
		// Asking for a code puts the code itself on the button and leaves the input empty, so the
		// test copies it across.
		click(regist, R.id.r_six_text);
		String code = text(regist, R.id.r_six_text);
		assertTrue(code, code.matches("\\d{6}"));
		assertEquals("", text(regist, R.id.r_six_edit));
		type(regist, R.id.r_six_edit, code);
		type(regist, R.id.r_pass_edit_1, "abc123");
		type(regist, R.id.r_pass_edit_2, "abc124");
		assertEquals("两次输入的密码必须相同。", toast(regist, R.id.r_regist_text));
		type(regist, R.id.r_pass_edit_2, "abc123");

		// The agreement link opens a WebView at API_HOST plus system/agmt; the page is downloaded
		// to confirm that the backend serves it.
		click(regist, R.id.r_text_2);
		RiritaoUseAgmtActivity agreement = open(RiritaoUseAgmtActivity.class, shadowOf(regist).getNextStartedActivity());
		String page = shadowOf((WebView) agreement.findViewById(R.id.h_webview)).getLastLoadedUrl();
		assertEquals(HttpRequestConfig.ApiConfig.API_HOST + "system/agmt", page);
		assertTrue(new String(download(page), "UTF-8").contains("使用协议"));
		click(agreement, R.id.title_left_btn_layout);
		assertTrue(agreement.isFinishing());

		click(regist, R.id.r_regist_text);
		assertTrue(regist.isFinishing());
		assertEquals(1009, shadowOf(regist).getResultCode());
		// The register screen finishes with 1009; once login receives it, login finishes with
		// 1003, so registering also logs the member in.
		shadowOf(login).receiveResult(toRegist.intent, 1009, shadowOf(regist).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(1003, shadowOf(login).getResultCode());
		assertEquals(phone, profile().getString("mobile"));
		// The new password is checked directly against the server.
		assertTrue(TestBackend.post("member/login", "phone=" + phone + "&password=abc123").getBoolean("success"));
	}

	@Test
	public void personCentreShowsProfileAndBadgesAndOpensItsRows() throws Exception {
		// Three unpaid orders are made, and one is moved to status 41. That gives badges of 2 and
		// 1 for the first and third rows, while rows with no orders are hidden.
		String phone = TestBackend.signIn(app);
		order();
		order();
		TestBackend.post("order/notify", "serial_number=" + order() + "&status=41");

		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		// Logged in, so the centre starts no login screen.
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertEquals("日日淘" + phone.substring(7), text(centre, R.id.pc_user_name_text));
		assertEquals(Arrays.asList("2", "hidden", "1", "hidden"), badges(centre));

		int[] rows = { R.id.pc_item_1, R.id.pc_item_2, R.id.pc_item_3, R.id.pc_item_4, R.id.pc_layout_2 };
		// The first four rows open the order manager with sort_index 1 to 4; pc_layout_2 passes
		// none, so reading it gives the default of -1.
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			Intent orders = shadowOf(centre).getNextStartedActivity();
			assertStarted(RiritaoPersonOrderManagerActivity.class, orders);
			assertEquals(i < 4 ? i + 1 : -1, orders.getIntExtra("sort_index", -1));
		}
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		TestBackend.signIn(app);
		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		PopupWindow popup = choose(centre, R.id.u_camera_text);
		// Choosing an item dismisses the popup.
		assertFalse(popup.isShowing());

		IntentForResult camera = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		// The camera's EXTRA_OUTPUT is a content uri that MediaStoreStandIn issued for this file
		// under the icon image path.
		File temp = new File(Utils.getIconImagePath() + "riritao_user_icon.jpg");
		assertEquals(temp, media.files.get(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// Writing the file here takes the place of the camera app; RESULT_OK then makes the centre
		// start its crop step.
		write(temp, 640, 480, 0xFF3366CC);
		shadowOf(centre).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Cropping uses request 3, with the same file as both input and output and 272 as the
		// width.
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(temp), crop.intent.getData());
		assertEquals(Uri.fromFile(temp), crop.intent.getParcelableExtra("output"));
		assertEquals(272, crop.intent.getIntExtra("outputX", 0));
		byte[] cropped = write(temp, 272, 272, 0xFFCC3366);
		shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The cropped file is uploaded only after the crop result arrives.
		RiritaoHost.waitForRequests();

		assertEquals("头像设置成功！", ShadowToast.getTextOfLatestToast());
		// The temporary file is deleted after the upload.
		assertFalse(temp.exists());
		String avatar = profile().getString("avatar");
		// The server stores the uploaded bytes unchanged, so the download equals the written JPEG.
		assertTrue(Arrays.equals(cropped, download(avatar)));
		assertTrue(avatarShows(centre, 0xFFCC3366));
	}

	@Test
	public void profileEditSavesNameAndBirthdayAndTheCentreShowsIt() throws Exception {
		String phone = TestBackend.signIn(app);
		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		centre.findViewById(R.id.pc_layout_3).performClick();
		IntentForResult toEdit = shadowOf(centre).getNextStartedActivityForResult();
		// The edit screen is started for request 1002.
		assertEquals(1002, toEdit.requestCode);
		RiritaoPersonInfoEditActivity edit = open(RiritaoPersonInfoEditActivity.class, toEdit.intent);
		EditText name = (EditText) edit.findViewById(R.id.pc_eidt_1);
		assertEquals("日日淘" + phone.substring(7), name.getText().toString());
		// The cursor sits at the end of the prefilled name.
		assertEquals(name.length(), name.getSelectionStart());
		assertEquals("", text(edit, R.id.pc_eidt_2));
		// Saving without a birthday is refused.
		assertEquals("生日不能为空。", toast(edit, R.id.title_right_btn_layout));

		click(edit, R.id.pc_layout_2);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date picker opens at the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		// Months are zero-based, so 4 is May and the field shows 1990-05-06.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1990-05-06", text(edit, R.id.pc_eidt_2));
		type(edit, R.id.pc_eidt_1, "小明");
		click(edit, R.id.title_right_btn_layout);

		assertEquals("更新个人信息成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(1002, shadowOf(edit).getResultCode());
		// After the result, the centre reloads and shows the new name; the birthday is also stored
		// in the local database.
		shadowOf(centre).receiveResult(toEdit.intent, 1002, null);
		RiritaoHost.waitForRequests();
		assertEquals("小明", text(centre, R.id.pc_user_name_text));
		assertEquals("1990-05-06", DBHelper.getInstance(app).getProfile().getBirthday());
	}

	@Test
	public void passwordChangeThenLoginTakesTheNewPasswordOnly() throws Exception {
		String phone = TestBackend.signIn(app);
		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		centre.findViewById(R.id.pc_layout_4).performClick();
		RiritaoPersonRestPasswrodActivity reset = open(RiritaoPersonRestPasswrodActivity.class, shadowOf(centre).getNextStartedActivity());
		// signIn's password 123456 is the old password.
		type(reset, R.id.pc_eidt_1, "123456");
		type(reset, R.id.pc_eidt_2, "newpass1");
		type(reset, R.id.pc_eidt_3, "newpass2");
		assertEquals("两次输入的密码必须相同。", toast(reset, R.id.pc_reset_btn));
		type(reset, R.id.pc_eidt_3, "newpass1");
		assertEquals("密码修改成功！", toast(reset, R.id.pc_reset_btn));
		assertTrue(reset.isFinishing());

		PreferencesUtil.saveLoginToken(app, "");
		RiritaoUserLoginAcitivty login = open(RiritaoUserLoginAcitivty.class);
		type(login, R.id.l_username_edit, phone);
		type(login, R.id.l_password_edit, "123456");
		// The old password no longer works and the new one does.
		assertEquals("手机号码或密码错误", toast(login, R.id.l_login_btn));
		type(login, R.id.l_password_edit, "newpass1");
		click(login, R.id.l_login_btn);
		assertTrue(login.isFinishing());
		assertFalse(PreferencesUtil.getLoginToken(app).isEmpty());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void theCartAndTheCentreCloseWhenLoginIsLeftWithoutOneAndStayAfterOne() throws Exception {
		// The cart and the centre each start login for 1003 when the token is empty; a cancelled
		// result makes the caller finish.
		String phone = TestBackend.signIn(app);
		PreferencesUtil.saveLoginToken(app, "");
		for (Class<? extends Activity> caller : Arrays.asList(RiritaoShopingCarActivity.class, RiritaoPersonCenterActivity.class)) {
			Activity activity = open(caller);
			IntentForResult toLogin = shadowOf(activity).getNextStartedActivityForResult();
			assertStarted(RiritaoUserLoginAcitivty.class, toLogin.intent);
			assertEquals(1003, toLogin.requestCode);
			shadowOf(activity).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
			assertTrue(caller.getSimpleName(), activity.isFinishing());
		}
		RiritaoShopingCarActivity cart = open(RiritaoShopingCarActivity.class);
		IntentForResult toLogin = shadowOf(cart).getNextStartedActivityForResult();
		RiritaoUserLoginAcitivty login = open(RiritaoUserLoginAcitivty.class, toLogin.intent);
		type(login, R.id.l_username_edit, phone);
		type(login, R.id.l_password_edit, "123456");
		click(login, R.id.l_login_btn);
		// Passing on the login screen's real result code keeps the cart open.
		shadowOf(cart).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertFalse(cart.isFinishing());
	}

	@Test
	public void registerChecksItsFieldsInOrderAndShowsTheServersRefusal() throws Exception {
		RiritaoUserRegistActivity regist = open(RiritaoUserRegistActivity.class);
		// Asking for a code checks the phone: empty, then the server's format and
		// already-registered refusals; the button keeps its label when refused.
		assertEquals("电话号码不能为空。", toast(regist, R.id.r_six_text));
		type(regist, R.id.r_username_edit, "1380000");
		assertEquals("手机号码格式不正确", toast(regist, R.id.r_six_text)); // message.mobile of the refusal
		assertEquals("获取验证码", text(regist, R.id.r_six_text));
		String taken = TestBackend.signIn(app);
		// signIn leaves a token, which is blanked so this screen stays logged out.
		PreferencesUtil.saveLoginToken(app, "");
		type(regist, R.id.r_username_edit, taken);
		assertEquals("该手机号码已注册", toast(regist, R.id.r_six_text));

		String phone = String.format("136%08d", System.nanoTime() / 1000 % 100000000);
		type(regist, R.id.r_username_edit, phone);
		assertEquals("验证码不能为空。", toast(regist, R.id.r_regist_text));
		type(regist, R.id.r_six_edit, "000000");
		assertEquals("密码不能为空。", toast(regist, R.id.r_regist_text));
		// 5 and 19 characters are outside the 6 to 18 range; the 18-character password at the
		// upper bound passes.
		for (String password : new String[] { "12345", "1234567890123456789" }) {
			type(regist, R.id.r_pass_edit_1, password);
			assertEquals("密码长度必须在6～18位之间。", toast(regist, R.id.r_regist_text));
		}
		type(regist, R.id.r_pass_edit_1, "123456789012345678");
		assertEquals("两次输入的密码必须相同。", toast(regist, R.id.r_regist_text));
		type(regist, R.id.r_pass_edit_2, "123456789012345678");
		// The first click unticks the terms box, and its background switches to the off drawable.
		click(regist, R.id.r_checkbox);
		assertEquals(R.drawable.regist_checkbox_off, shadowOf(regist.findViewById(R.id.r_checkbox).getBackground()).getCreatedFromResId());
		assertEquals("服务条款必须勾选。", toast(regist, R.id.r_regist_text));
		click(regist, R.id.r_checkbox);
		// Every local check passes here, so the server's refusal of the code is shown.
		assertEquals("验证码错误", toast(regist, R.id.r_regist_text)); // no code was asked for this phone
		assertFalse(regist.isFinishing());
		assertEquals("", PreferencesUtil.getLoginToken(app));
	}

	@Test
	public void badgesAreCappedAt99AndTheStoredProfileStaysWhenTheServerRefuses() throws Exception {
		// The stored profile has counts of 150, 99 and 0, and the token is one the server refuses.
		ProfileItem stored = new ProfileItem();
		stored.setId("77");
		stored.setName("老用户");
		stored.setUnpaidOrder("150");
		stored.setUnshippedOrder("99");
		stored.setShippedOrder("0");
		DBHelper.getInstance(app).insertProfile(stored);
		PreferencesUtil.saveLoginToken(app, "expired-token");

		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		// When the server refuses, the centre keeps the stored profile and does not start login.
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertEquals("老用户", text(centre, R.id.pc_user_name_text));
		// 150 is capped to 99, 99 stays, 0 is hidden, and the unset fourth count is hidden.
		assertEquals(Arrays.asList("99", "99", "hidden", "hidden"), badges(centre));
	}

	@Test
	public void galleryUploadsAtOnceAndACancelledCropUploadsNothing() throws Exception {
		TestBackend.signIn(app);
		RiritaoPersonCenterActivity centre = open(RiritaoPersonCenterActivity.class);
		// Cancel only dismisses the popup, and nothing starts.
		choose(centre, R.id.u_cancel_text);
		assertNull(shadowOf(centre).getNextStartedActivityForResult());

		choose(centre, R.id.u_gallery_text);
		IntentForResult gallery = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(1, gallery.requestCode);
		assertEquals("true", gallery.intent.getStringExtra("crop"));
		// The gallery's output uri is read as a file path, so the test writes the picked image
		// there.
		File temp = new File(((Uri) gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] picked = write(temp, 272, 272, 0xFF33CC66);
		// The gallery crops while picking, so RESULT_OK uploads at once without a crop step.
		shadowOf(centre).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		RiritaoHost.waitForRequests();
		assertEquals("头像设置成功！", ShadowToast.getTextOfLatestToast());
		String avatar = profile().getString("avatar");
		assertTrue(Arrays.equals(picked, download(avatar)));

		choose(centre, R.id.u_camera_text);
		IntentForResult camera = shadowOf(centre).getNextStartedActivityForResult();
		write(temp, 640, 480, 0xFF000000);
		shadowOf(centre).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		// A cancelled crop deletes the camera file and leaves the avatar on the server unchanged.
		shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		RiritaoHost.waitForRequests();
		assertFalse(temp.exists());
		assertEquals(avatar, profile().getString("avatar"));
	}

	@Test
	public void profileEditChecksTheNameAndAsksBeforeDroppingChanges() throws Exception {
		TestBackend.signIn(app);
		RiritaoPersonInfoEditActivity edit = open(RiritaoPersonInfoEditActivity.class);
		click(edit, R.id.title_left_btn_layout);
		// With no stored profile and nothing typed, back closes at once.
		assertTrue(edit.isFinishing()); // no profile stored yet, nothing typed: closes at once

		// Opening the centre stores the profile, so the next edit screen starts from it.
		open(RiritaoPersonCenterActivity.class);
		edit = open(RiritaoPersonInfoEditActivity.class);
		click(edit, R.id.title_left_btn_layout);
		assertTrue(edit.isFinishing()); // nothing changed: closes at once

		edit = open(RiritaoPersonInfoEditActivity.class);
		type(edit, R.id.pc_eidt_1, "");
		// An empty name is refused on save.
		assertEquals("姓名不能为空。", toast(edit, R.id.title_right_btn_layout));
		click(edit, R.id.title_left_btn_layout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认放弃当前编辑", shadowOf(ask).getMessage().toString());
		// The negative button closes only the dialog, and the screen stays open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(edit.isFinishing());
		click(edit, R.id.title_left_btn_layout);
		// The positive button drops the edit and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void passwordChecksInOrderAndShowsTheServersRefusal() throws Exception {
		TestBackend.signIn(app);
		RiritaoPersonRestPasswrodActivity reset = open(RiritaoPersonRestPasswrodActivity.class);
		// The checks run in order: old password, new password, length, then match; after that the
		// server refuses 654321 as the old password.
		assertEquals("原密码不能为空。", toast(reset, R.id.pc_reset_btn));
		type(reset, R.id.pc_eidt_1, "654321");
		assertEquals("新密码不能为空。", toast(reset, R.id.pc_reset_btn));
		for (String password : new String[] { "12345", "1234567890123456789" }) {
			type(reset, R.id.pc_eidt_2, password);
			assertEquals("新密码长度必须在6～18位之间。", toast(reset, R.id.pc_reset_btn));
		}
		type(reset, R.id.pc_eidt_2, "123456789012345678");
		assertEquals("两次输入的密码必须相同。", toast(reset, R.id.pc_reset_btn));
		type(reset, R.id.pc_eidt_3, "123456789012345678");
		assertEquals("原密码错误", toast(reset, R.id.pc_reset_btn));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void switchingUserFromThePasswordScreenReturnsToTheOnePersonCentre() throws Exception {
		// Two members are signed in; the second, phone, is the one logged in.
		String other = TestBackend.signIn(app);
		String phone = TestBackend.signIn(app);
		// Built through a controller so that a new intent can be delivered to this same instance
		// later.
		ActivityController<RiritaoPersonCenterActivity> centre = Robolectric.buildActivity(RiritaoPersonCenterActivity.class,
				new Intent(app, RiritaoPersonCenterActivity.class)).setup().visible();
		RiritaoHost.waitForRequests();
		assertEquals("日日淘" + phone.substring(7), text(centre.get(), R.id.pc_user_name_text));
		centre.get().findViewById(R.id.pc_layout_4).performClick();
		RiritaoPersonRestPasswrodActivity reset = open(RiritaoPersonRestPasswrodActivity.class, shadowOf(centre.get()).getNextStartedActivity());

		// The title's right button starts login for 1008 with change_user set.
		click(reset, R.id.title_right_btn_layout);
		IntentForResult toLogin = shadowOf(reset).getNextStartedActivityForResult();
		assertEquals(1008, toLogin.requestCode);
		assertTrue(toLogin.intent.getBooleanExtra("change_user", false));
		RiritaoUserLoginAcitivty login = open(RiritaoUserLoginAcitivty.class, toLogin.intent);
		type(login, R.id.l_username_edit, other);
		type(login, R.id.l_password_edit, "123456");
		click(login, R.id.l_login_btn);

		assertTrue(login.isFinishing());
		// Logging in as the other member clears the stored profile of the previous one.
		assertNull(DBHelper.getInstance(app).getProfile().getName()); // the last member's data is cleared
		Intent back = shadowOf(login).getNextStartedActivity();
		assertStarted(RiritaoPersonCenterActivity.class, back);
		assertTrue(back.getBooleanExtra("change_user", false));
		// Once the result is passed back, the password screen finishes too.
		shadowOf(reset).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(reset.isFinishing());

		// singleTask: the running person centre gets the intent instead of a second one starting
		ActivityInfo info = app.getPackageManager().getActivityInfo(back.getComponent(), 0);
		// Because the launch mode is singleTask, the running centre receives the intent, reloads,
		// and shows the other member's name.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		centre.newIntent(back);
		RiritaoHost.waitForRequests();
		assertEquals("日日淘" + other.substring(7), text(centre.get(), R.id.pc_user_name_text));
	}

	// ------------------------------------------------------------------ helpers

	private <T extends Activity> T open(Class<T> type) throws Exception {
		// Opens the activity with a plain explicit intent.
		return open(type, new Intent(app, type));
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		return RiritaoHost.open(type, intent);
	}

	private JSONObject profile() throws Exception {
		// Reads the profile from the server with the current token, not from the local database.
		return TestBackend.post("member/getProfile", "", PreferencesUtil.getLoginToken(app)).getJSONObject("profile");
	}

	private static void assertStarted(Class<?> type, Intent intent) {
		// Matches on the class name the intent targets.
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Waits for pending requests after every click, so a server reply is handled before the
		// next assertion.
		RiritaoHost.waitForRequests();
	}

	/** Clicks and returns the toast the click shows. */
	private static String toast(Activity activity, int id) throws Exception {
		// Reset first, so a click that shows no toast returns null instead of an earlier toast.
		ShadowToast.reset();
		click(activity, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets the text only; validation happens on the next click.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> badges(Activity centre) {
		List<String> out = new ArrayList<>();
		for (int id : new int[] { R.id.pc_text_1, R.id.pc_text_2, R.id.pc_text_3, R.id.pc_text_4 }) {
			// A badge that is not VISIBLE is reported as "hidden" rather than by its text.
			out.add(centre.findViewById(id).getVisibility() == View.VISIBLE ? text(centre, id) : "hidden");
		}
		return out;
	}

	/** Taps the avatar and one item of its popup; returns the popup. */
	private static PopupWindow choose(Activity centre, int item) throws Exception {
		// Tapping the avatar shows the popup; it is taken from the application shadow and must be
		// showing before the item is clicked.
		click(centre, R.id.pc_user_icon_img);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		return popup;
	}

	/** An unpaid order of one product 107 for the member; returns its serial number. */
	private String order() throws Exception {
		return TestBackend.post("order/submitOrder", "products=107,0,1&delivery_name=张三&delivery_phone=13912345678&delivery_address=上海市",
				PreferencesUtil.getLoginToken(app)).getString("serial_number");
	}

	/** Writes a JPEG of one colour where the device's camera, gallery or crop screen would; returns its bytes. */
	private static byte[] write(File file, int width, int height, int colour) throws Exception {
		// The file and the return value hold the same JPEG bytes, so an upload can be compared
		// byte for byte.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes.toByteArray());
		}
		return bytes.toByteArray();
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body from the backend.
			return in.readAllBytes();
		}
	}

	/** Whether the image loader comes to show a picture of about this colour in the avatar (waits up to 10 s). */
	private static boolean avatarShows(Activity centre, int colour) throws Exception {
		// 200 passes of 50 ms give the 10 s limit; idling the main looper on each pass lets the
		// image loader deliver to the view.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			Drawable d = ((ImageView) centre.findViewById(R.id.pc_user_icon_img)).getDrawable();
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// The sum of the channel differences must stay under 24 to allow for JPEG shifts;
				// e.g. CC3366 is 204, 51, 102, and a pixel of 200, 55, 100 differs by 4+4+2=10,
				// which passes.
				if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
						+ Math.abs(Color.blue(p) - Color.blue(colour)) < 24) {
					return true;
				}
			}
		}
		return false;
	}
}
