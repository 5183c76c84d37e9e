/*
 * Drives the delivery-address screens under Robolectric: the address list, the edit form with its
 * three-wheel area picker, the delete confirmation and the prompt on leaving an edited address.
 * Each test clears the static DBHelper, signs in on TestBackend and seeds addresses by posting
 * forms with the login token. It then opens each screen from the intent the previous screen
 * started and compares what the list rows show. The started field links the steps: forResult
 * stores the intent the list started, and saveAndReturn or the delete test later hands the edit
 * screen's result back against that same intent, so forResult must run first.
 */
package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.wwutils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Address list, add/edit with the area picker, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The Robolectric application; intents are built on it and the login token is read from its
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The intent most recently returned by forResult; each new forResult overwrites it, so a
	 * result is always delivered for the last screen opened for result.
	 */
	private Intent started;

	@BeforeClass
	public static void backend() {
		// Runs once for the class; signIn in setUp and the save and post helpers all depend on the
		// backend being up.
		TestBackend.start();
	}

	@Before
	public void setUp() throws Exception {
		// Drops the DBHelper instance held in the static field by an earlier test before signing
		// in again.
		DBHelper.mDBHelper = null;
		TestBackend.signIn(app);
	}

	/**
	 * Opens the list from the profile screen with nothing saved, then saves two addresses on the
	 * backend and opens the list from the order address picker. This shows that the second path
	 * reads the new data and that the default address is listed first.
	 */
	@Test
	public void listShowsNoDataThenTheMembersAddressesWithTheDefaultMarked() throws Exception {
		RiritaoPersonInfoEditActivity profile = open(new Intent(app, RiritaoPersonInfoEditActivity.class));
		profile.findViewById(R.id.pc_layout_3).performClick();
		RiritaoUserAddressManagerActivity empty = open(shadowOf(profile).getNextStartedActivity());
		assertNotNull(empty.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find"));
		// With no addresses the list sets no adapter at all, not an empty one.
		assertNull(((ListView) empty.findViewById(R.id.oa_listview)).getAdapter());

		// The arguments are id, name, phone, province, city, district, street and the default
		// flag; an empty id adds a new address.
		save("", "李四", "13900000001", "北京市", "北京市", "海淀区", "中关村1号", "0");
		save("", "王五", "13900000002", "广东省", "深圳市", "南山区", "科技园2号", "1");
		RiritaoOrderAddressSelectActivity choice = open(new Intent(app, RiritaoOrderAddressSelectActivity.class));
		// The picker's right title button starts the list for result, and forResult checks the
		// request code is 1004.
		choice.findViewById(R.id.title_right_btn_layout).performClick();
		RiritaoUserAddressManagerActivity list = open(forResult(choice));
		assertNull(list.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find"));
		// The address saved second with flag 1 comes first and carries the default mark; the
		// address line is province, city, district and street joined with no separator.
		assertEquals(Arrays.asList("收货人 : 王五|13900000002|广东省深圳市南山区科技园2号|默认",
				"收货人 : 李四|13900000001|北京市北京市海淀区中关村1号|"), rows(list));
	}

	/**
	 * Adds an address, is refused for a 10-digit phone, then saves with 11 digits. It adds a
	 * second address as default and edits the first to become default, comparing the list after
	 * each step.
	 */
	@Test
	public void addAndEditThroughThePickerAndTheListShowsTheChangeAndTheDefaultAsSet() throws Exception {
		RiritaoUserAddressManagerActivity list = open(new Intent(app, RiritaoUserAddressManagerActivity.class));
		list.findViewById(R.id.title_right_btn_layout).performClick();
		RiritaoUserAddressEditActivity edit = open(forResult(list));
		// A new address has no delete button.
		assertEquals(View.GONE, edit.findViewById(R.id.ae_delete_address_btn).getVisibility());
		fill(edit, "张三", "1380000000", "解放路1号");
		pick(edit, 1, 1, 1);
		saveAndReturn(edit, list);
		assertEquals("电话号码输入不正确。", ShadowToast.getTextOfLatestToast());
		// A refused save keeps the form open, so saveAndReturn delivers no result to the list.
		assertFalse(edit.isFinishing());
		text(edit, R.id.ae_item_2_eidt).setText("13800000000");
		saveAndReturn(edit, list);
		assertEquals(Arrays.asList("收货人 : 张三|13800000000|江苏省苏州市吴中区解放路1号|"), rows(list));
		// A freshly opened list shows the same rows, so the change was stored and not only
		// returned to the open list.
		assertEquals(rows(list), rows(open(new Intent(app, RiritaoUserAddressManagerActivity.class))));

		list.findViewById(R.id.title_right_btn_layout).performClick();
		edit = open(forResult(list));
		fill(edit, "赵六", "13800000006", "文三路6号");
		// Province row 2, city row 0 and district row 1 give the province, city and district of
		// the second expected row.
		pick(edit, 2, 0, 1);
		edit.findViewById(R.id.ae_set_default_btn).performClick();
		// Each tap on the default button switches its label between setting and cancelling the
		// default.
		assertEquals("取消默认地址", text(edit, R.id.ae_set_default_btn).getText().toString());
		saveAndReturn(edit, list);
		assertEquals(Arrays.asList("收货人 : 赵六|13800000006|浙江省杭州市西湖区文三路6号|默认",
				"收货人 : 张三|13800000000|江苏省苏州市吴中区解放路1号|"), rows(list));

		// Row 1 is the first address, now second because it is not the default.
		row(list, 1).performClick();
		edit = open(forResult(list));
		// The form shows the stored area with its three parts joined by dots, the same format the
		// picker writes.
		assertEquals("江苏省.苏州市.吴中区", text(edit, R.id.ae_item_3_eidt).getText().toString());
		assertEquals("设置为默认地址", text(edit, R.id.ae_set_default_btn).getText().toString());
		text(edit, R.id.ae_item_4_eidt).setText("观前街8号");
		edit.findViewById(R.id.ae_set_default_btn).performClick();
		saveAndReturn(edit, list);
		// Making this address default moves it to the top and removes the mark from the other one,
		// so only one row is marked at a time.
		assertEquals(Arrays.asList("收货人 : 张三|13800000000|江苏省苏州市吴中区观前街8号|默认",
				"收货人 : 赵六|13800000006|浙江省杭州市西湖区文三路6号|"), rows(list));
		assertEquals(rows(list), rows(open(new Intent(app, RiritaoUserAddressManagerActivity.class))));
	}

	/**
	 * Deletes the non-default address through the confirmation dialog and checks both the open
	 * list and a freshly opened one.
	 */
	@Test
	public void deleteAsksThenRemovesTheAddress() throws Exception {
		save("", "李四", "13900000001", "北京市", "北京市", "海淀区", "中关村1号", "1");
		save("", "王五", "13900000002", "广东省", "深圳市", "南山区", "科技园2号", "0");
		RiritaoUserAddressManagerActivity list = open(new Intent(app, RiritaoUserAddressManagerActivity.class));
		row(list, 1).performClick();
		RiritaoUserAddressEditActivity edit = open(forResult(list));
		AlertDialog confirm = confirmDelete(edit);
		assertEquals("确认删除该地址", shadowOf(confirm).getMessage().toString());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		RiritaoHost.waitForRequests();
		assertFalse(edit.isFinishing());
		press(confirmDelete(edit), AlertDialog.BUTTON_NEGATIVE);
		RiritaoHost.waitForRequests();
		assertTrue(edit.isFinishing());
		shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), null);
		List<String> left = Arrays.asList("收货人 : 李四|13900000001|北京市北京市海淀区中关村1号|默认");
		assertEquals(left, rows(list));
		assertEquals(left, rows(open(new Intent(app, RiritaoUserAddressManagerActivity.class))));
	}

	/**
	 * Opens the picker on a new form and taps through the wheels, checking that each higher wheel
	 * resets the ones below it and that every tap updates the form field at once.
	 */
	@Test
	public void pickerCascadesAndHandsTheChosenThreeToTheForm() throws Exception {
		RiritaoUserAddressEditActivity edit = open(new Intent(app, RiritaoUserAddressEditActivity.class));
		edit.findViewById(R.id.ae_item_3_eidt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView provinces = dialog.findViewById(R.id.provinces), cities = dialog.findViewById(R.id.cities),
				districts = dialog.findViewById(R.id.districts);
		// In the wheels output a star marks the current row, and the wheels are separated by bars.
		assertEquals("[*北京市, 江苏省, 浙江省, 广东省]|[*北京市]|[*东城区, 西城区, 朝阳区, 海淀区]",
				wheels(provinces, cities, districts));
		// The form field stays empty until the first tap in the picker.
		assertEquals("", text(edit, R.id.ae_item_3_eidt).getText().toString());
		provinces.getChildAt(3).performClick();
		assertEquals("[*广州市, 深圳市, 佛山市]|[*荔湾区, 越秀区, 天河区]", wheels(cities, districts));
		assertEquals("广东省.广州市.荔湾区", text(edit, R.id.ae_item_3_eidt).getText().toString());
		districts.getChildAt(2).performClick();
		// Changing the city after choosing district 2 resets the district to the first row of the
		// new city's list.
		cities.getChildAt(2).performClick();
		assertEquals("[*禅城区, 南海区, 顺德区]", wheels(districts));
		assertEquals("广东省.佛山市.禅城区", text(edit, R.id.ae_item_3_eidt).getText().toString());
		cities.getChildAt(1).performClick();
		// Changing the province resets both lower wheels to their first rows, as the next line
		// shows.
		provinces.getChildAt(2).performClick();
		assertEquals("[*杭州市, 宁波市]|[*上城区, 西湖区, 滨江区]", wheels(cities, districts));
		districts.getChildAt(2).performClick();
		assertEquals("浙江省.杭州市.滨江区", text(edit, R.id.ae_item_3_eidt).getText().toString());
		districts.setCurrentItem(1); // changed without a scroll: the list and the new row stay
		assertEquals("[*杭州市, 宁波市]|[上城区, *西湖区, 滨江区]", wheels(cities, districts));
		dialog.findViewById(R.id.city_sure_img).performClick();
		// The confirm image only closes the dialog; the form already holds the last tapped area.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Filling the form one field at a time shows that each save reports only the first empty
	 * field, in the order name, phone, area, street.
	 */
	@Test
	public void saveStopsAtTheFirstEmptyFieldWithItsMessage() throws Exception {
		RiritaoUserAddressEditActivity edit = open(new Intent(app, RiritaoUserAddressEditActivity.class));
		saveSays(edit, "收货人姓名不能为空。");
		text(edit, R.id.ae_item_1_eidt).setText("张三");
		saveSays(edit, "电话号码不能为空。");
		text(edit, R.id.ae_item_2_eidt).setText("13800000000");
		saveSays(edit, "所在省市区不能为空。");
		pick(edit, 0, 0, 0);
		saveSays(edit, "详细地址不能为空。");
		assertFalse(edit.isFinishing());
		// None of the refused saves wrote an address to the local database.
		assertEquals(0, DBHelper.getInstance(edit).getDeliveryList(null).size());
	}

	/**
	 * Deletes the stored address on the backend behind the open list, then tries to save and
	 * delete it from the form; both refusals show a toast and leave the screen open.
	 */
	@Test
	public void serverRefusalShowsItsMessageAndKeepsTheScreen() throws Exception {
		save("", "李四", "13900000001", "北京市", "北京市", "海淀区", "中关村1号", "1");
		RiritaoUserAddressManagerActivity list = open(new Intent(app, RiritaoUserAddressManagerActivity.class));
		String id = DBHelper.getInstance(app).getDeliveryList(null).get(0).getId();
		// Deletes by the id kept in the local database, so the list row now points to an address
		// the backend no longer has.
		assertTrue(post("delivery/deleteDelivery", "id=" + id).getBoolean("success"));
		row(list, 0).performClick();
		RiritaoUserAddressEditActivity edit = open(forResult(list));
		text(edit, R.id.ae_item_4_eidt).setText("中关村2号");
		edit.findViewById(R.id.title_right_btn_layout).performClick();
		RiritaoHost.waitForRequests();
		// The toast text is the message the backend returned.
		assertEquals("收货地址不存在", ShadowToast.getTextOfLatestToast());
		press(confirmDelete(edit), AlertDialog.BUTTON_NEGATIVE);
		RiritaoHost.waitForRequests();
		// Two toasts were shown: one for the refused save and one for the refused delete.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(edit.isFinishing());
	}

	/**
	 * Backing out of a new form or a stored address whose only change is the default toggle closes
	 * without asking. After a new area is picked, back asks first, stays on the negative button
	 * and closes on the positive one.
	 */
	@Test
	public void backAsksOnlyWhenAStoredAddressWasChanged() throws Exception {
		RiritaoUserAddressEditActivity fresh = open(new Intent(app, RiritaoUserAddressEditActivity.class));
		text(fresh, R.id.ae_item_1_eidt).setText("张三");
		fresh.findViewById(R.id.title_left_btn_layout).performClick();
		assertTrue(fresh.isFinishing());

		save("", "李四", "13900000001", "北京市", "北京市", "海淀区", "中关村1号", "1");
		RiritaoUserAddressManagerActivity list = open(new Intent(app, RiritaoUserAddressManagerActivity.class));
		row(list, 0).performClick();
		Intent stored = forResult(list);
		RiritaoUserAddressEditActivity unchanged = open(stored);
		// Toggling the default does not count as an edit for the back prompt.
		unchanged.findViewById(R.id.ae_set_default_btn).performClick();
		unchanged.findViewById(R.id.title_left_btn_layout).performClick();
		assertTrue(unchanged.isFinishing());

		RiritaoUserAddressEditActivity changed = open(stored);
		pick(changed, 1, 0, 0);
		changed.findViewById(R.id.title_left_btn_layout).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认放弃当前编辑", shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(changed.isFinishing());
		changed.findViewById(R.id.title_left_btn_layout).performClick();
		press(((AlertDialog) ShadowDialog.getLatestDialog()), AlertDialog.BUTTON_POSITIVE);
		assertTrue(changed.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Loads the activity class named in the intent's component, so any intent a screen started
		// can be opened; the unchecked cast fails in the caller if it expected another type.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) RiritaoHost.open(type, intent);
	}

	/** The edit or list screen the activity started for result 1004. */
	private Intent forResult(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// Both the list and the picker start their next screen with request code 1004.
		assertEquals(1004, next.requestCode);
		return started = next.intent;
	}

	private static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static void fill(Activity edit, String name, String phone, String street) {
		text(edit, R.id.ae_item_1_eidt).setText(name);
		text(edit, R.id.ae_item_2_eidt).setText(phone);
		text(edit, R.id.ae_item_4_eidt).setText(street);
	}

	/** Opens the picker, taps a province, a city and a district row, and closes it. */
	private static void pick(Activity edit, int province, int city, int district) {
		edit.findViewById(R.id.ae_item_3_eidt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Taps are made in the order province, city, district, because a tap on a higher wheel
		// resets the wheels below it; row indexes are child positions in each wheel.
		for (int[] tap : new int[][] { { R.id.provinces, province }, { R.id.cities, city }, { R.id.districts, district } }) {
			((WheelView) dialog.findViewById(tap[0])).getChildAt(tap[1]).performClick();
		}
		dialog.findViewById(R.id.city_sure_img).performClick();
	}

	/** Taps Save; if the screen closes, hands its result to the list as the host would. */
	private void saveAndReturn(Activity edit, RiritaoUserAddressManagerActivity list) throws Exception {
		edit.findViewById(R.id.title_right_btn_layout).performClick();
		RiritaoHost.waitForRequests();
		// A refused save leaves the form open, and then nothing is delivered to the list.
		if (edit.isFinishing()) {
			// The list receives the form's result code with no data, so it must reload the
			// addresses on its own.
			shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), null);
		}
	}

	private static void saveSays(Activity edit, String toast) throws Exception {
		edit.findViewById(R.id.title_right_btn_layout).performClick();
		RiritaoHost.waitForRequests();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without idling, the dialog's listener would not have run before the caller's next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog confirmDelete(Activity edit) {
		edit.findViewById(R.id.ae_delete_address_btn).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static View row(Activity list, int index) {
		// Idling first lets pending list layout or adapter updates settle before reading children;
		// the index counts shown children only.
		ShadowLooper.idleMainLooper();
		return ((ListView) list.findViewById(R.id.oa_listview)).getChildAt(index);
	}

	/** Each shown row as "name|phone|address|默认 when the default label shows". */
	private static List<String> rows(Activity list) {
		ShadowLooper.idleMainLooper();
		ListView view = (ListView) list.findViewById(R.id.oa_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			// The default mark is judged by visibility alone, not by its text.
			boolean marked = row.findViewById(R.id.oa_address_text_default).getVisibility() == View.VISIBLE;
			rows.add(label(row, R.id.oa_address_username) + "|" + label(row, R.id.oa_address_phone) + "|"
					+ label(row, R.id.oa_address_text).replace("\r", "") + "|" + (marked ? "默认" : ""));
		}
		return rows;
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String wheels(WheelView... wheels) {
		StringBuilder all = new StringBuilder();
		for (WheelView wheel : wheels) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < wheel.getChildCount(); i++) {
				// For example, the district wheel on Beijing gives [*东城区, 西城区, 朝阳区, 海淀区] while its
				// first row is current.
				names.add((i == wheel.getCurrentItem() ? "*" : "") + ((TextView) wheel.getChildAt(i)).getText());
			}
			// Wheels are joined with a bar, and the first one has no leading bar.
			all.append(all.length() == 0 ? "" : "|").append(names);
		}
		return all.toString();
	}

	/** Saves an address on the stand-in for the signed-in member, as another device would. */
	private void save(String id, String name, String phone, String province, String city, String district,
			String address, String isDefault) throws Exception {
		// Values are joined unencoded, so they must not contain an ampersand or an equals sign,
		// which would split the form into other fields.
		String form = "id=" + id + "&name=" + name + "&phone=" + phone + "&province=" + province + "&city=" + city
				+ "&district=" + district + "&address=" + address + "&default=" + isDefault;
		assertTrue(post("delivery/saveDelivery", form).getBoolean("success"));
	}

	private JSONObject post(String path, String form) throws Exception {
		// Uses the token that signIn stored in setUp, so the request acts for the same member the
		// screens show.
		return TestBackend.post(path, form, PreferencesUtil.getLoginToken(app));
	}
}
