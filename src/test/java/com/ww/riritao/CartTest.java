/*
 * Tests the cart and ordering path under Robolectric: adding from product detail, editing counts
 * and the selection, submitting to order commit, choosing an address and send type, and placing
 * the order. Products enter the cart through the detail screen's add button, and rowsOf then polls
 * until the cart's row layout has as many children as the cart rows in DBHelper. Screens started
 * for result are answered through receiveResult with the finished screen's result code and intent.
 * The request codes checked are 1003 for login, 1004 for the address list, 1005 for order commit,
 * 1006 for address select and 1007 for send type.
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
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.wwutils.PreferencesUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Cart, submit, order commit and placing the order; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * A default address (flag 1), so order commit shows it before anything is picked.
	 */
	private static final String ADDRESS_A = "name=张三&phone=13900000001&province=上海市&city=上海市&district=浦东新区&address=世纪大道1号&default=1";
	/**
	 * A non-default address, so the address select list shows it second.
	 */
	private static final String ADDRESS_B = "name=李四&phone=13900000002&province=浙江省&city=杭州市&district=西湖区&address=文三路2号&default=0";

	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		TestBackend.start();
	}

	@Before
	public void fresh() {
		// Only the database instance is reset here; each test decides whether to sign in.
		DBHelper.mDBHelper = null;
	}

	@Test
	public void cartShowsAddedProductsAndEditsThem() throws Exception {
		TestBackend.signIn(app);
		add("101", "1", 2);
		Activity detail = add("106", "0", 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 去购物车
		Activity car = cart(shadowOf(detail).getNextStartedActivity());
		LinearLayout rows = car.findViewById(R.id.sc_listview_layout);
		assertEquals(2, rows.getChildCount());
		assertEquals("保湿补水面膜 10片装", text(rows.getChildAt(0), R.id.p_title_text));
		assertEquals("¥128.0", text(rows.getChildAt(0), R.id.p_price_2_text));
		assertEquals("¥79.0", text(rows.getChildAt(0), R.id.p_price_4_text));
		assertEquals("2", text(rows.getChildAt(0), R.id.p_bt_edit));
		// The row total is price times count: 79 × 2 = 158.
		assertEquals("¥158.0", text(rows.getChildAt(0), R.id.p_bt_text_3));
		assertEquals("¥62.0", text(rows.getChildAt(1), R.id.p_price_4_text));
		assertEquals("¥186.0", text(rows.getChildAt(1), R.id.p_bt_text_3));
		// The total is 158 + 186 = 344; the saving is (128 − 79) × 2 = 98 plus 51 for the three
		// units of 106, 149 in all.
		assertSums(car, "¥344.0", "¥149.0", 2);

		((EditText) rows.getChildAt(0).findViewById(R.id.p_bt_edit)).setText("4");
		// Changing the count recalculates at once: 79 × 4 = 316, so the total is 316 + 186 = 502
		// and the saving is 49 × 4 + 51 = 247.
		assertEquals("¥316.0", text(rows.getChildAt(0), R.id.p_bt_text_3));
		assertSums(car, "¥502.0", "¥247.0", 2);
		rows.getChildAt(1).findViewById(R.id.p_checkbox).performClick();
		// Unchecking row 1 removes its 186 and 51 from the sums and lowers the selected count to
		// 1.
		assertSums(car, "¥316.0", "¥196.0", 1);

		car.findViewById(R.id.title_right_btn_layout).performClick();
		assertEquals("完成", text(car.getWindow().getDecorView(), R.id.right_btn_text));
		assertEquals(View.GONE, car.findViewById(R.id.sc_bt_view_1).getVisibility());
		assertEquals(View.VISIBLE, car.findViewById(R.id.sc_bt_view_2).getVisibility());
		// The first tap on the select-all box clears the selection, as the zero sums show.
		car.findViewById(R.id.sc_bt2_check_box).performClick();
		assertEquals("全选", text(car.getWindow().getDecorView(), R.id.sc_bt2_text_1));
		assertSums(car, "¥0.0", "¥0.0", 0);
		rows.getChildAt(1).findViewById(R.id.p_checkbox).performClick();
		car.findViewById(R.id.sc_bt2_del_btn).performClick();
		assertEquals(1, rows.getChildCount());
		// Delete removes only the checked row, from the screen and from the database.
		assertEquals("101", cartIds());
		car.findViewById(R.id.sc_bt2_check_box).performClick();
		assertEquals("全不选", text(car.getWindow().getDecorView(), R.id.sc_bt2_text_1));
		car.findViewById(R.id.sc_bt2_del_btn).performClick();
		assertEquals(0, rows.getChildCount());
		assertEquals("", cartIds());
		assertNotNull(overlay(car));
	}

	@Test
	public void submitAsksForLoginThenOpensOrderWithTheSelection() throws Exception {
		add("101", "1", 2);
		add("108", "0", 1);
		Activity car = Robolectric.buildActivity(RiritaoShopingCarActivity.class, new Intent(app, RiritaoShopingCarActivity.class)).setup().visible().get();
		IntentForResult login = shadowOf(car).getNextStartedActivityForResult();
		assertEquals(RiritaoUserLoginAcitivty.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1003, login.requestCode);
		TestBackend.signIn(app);
		// The cart is answered with 1003 as the result code, after signIn has stored a session.
		shadowOf(car).receiveResult(login.intent, 1003, null);
		LinearLayout rows = rowsOf(car);
		assertEquals(2, rows.getChildCount());

		((EditText) rows.getChildAt(0).findViewById(R.id.p_bt_edit)).setText("3");
		rows.getChildAt(1).findViewById(R.id.p_checkbox).performClick();
		IntentForResult order = submit(car);
		assertEquals(RiritaoOrderCommitActivity.class.getName(), order.intent.getComponent().getClassName());
		assertEquals(1005, order.requestCode);
		// The product string is id, promotion id and count, joined by commas.
		assertEquals("101,1,3", order.intent.getStringExtra("orderProductStr"));
		assertEquals(1, order.intent.getIntExtra("totalCount", 0));
		// Only the checked row counts: 79 × 3 = 237, with a saving of (128 − 79) × 3 = 147.
		assertEquals(237.0, order.intent.getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals(147.0, order.intent.getDoubleExtra("totalFreePrice", 0), 0.001);
		assertEquals(3, DBHelper.getInstance(app).getShoppingCarProductById("101").getCount()); // written at submit
	}

	@Test
	public void orderCommitShowsAddressesSendTypeAndProducts() throws Exception {
		member(ADDRESS_A, ADDRESS_B);
		add("101", "1", 2);
		add("111", "0", 2);
		Activity oc = commit(cart(null));
		assertEquals("收货人:张三", text(oc.getWindow().getDecorView(), R.id.oc_address_username));
		assertEquals("13900000001", text(oc.getWindow().getDecorView(), R.id.oc_address_phone));
		assertEquals("上海市上海市浦东新区世纪大道1号", text(oc.getWindow().getDecorView(), R.id.oc_address_text));
		// The total is 79 × 2 + 36 × 2 = 230, and the saving of 116 is 98 from product 101 plus 18
		// from product 111.
		assertEquals("¥230.0", text(oc.getWindow().getDecorView(), R.id.sc_bt1_text_2));
		assertEquals("¥116.0", text(oc.getWindow().getDecorView(), R.id.sc_bt1_text_4));
		assertEquals("(运费:联系客服)", text(oc.getWindow().getDecorView(), R.id.sc_bt1_text_5));
		assertEquals("共 2 件商品", text(oc.getWindow().getDecorView(), R.id.oc_list_text_2));

		oc.findViewById(R.id.oc_layout_1).performClick();
		IntentForResult pick = shadowOf(oc).getNextStartedActivityForResult();
		assertEquals(1006, pick.requestCode);
		Activity select = RiritaoHost.open(RiritaoOrderAddressSelectActivity.class, pick.intent);
		ListView list = select.findViewById(R.id.oa_listview);
		assertEquals(2, list.getChildCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.oa_address_text_default).getVisibility());
		// The default address starts as the chosen one, so its selection image is visible and the
		// other row's is only invisible.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.oa_selected_img).getVisibility());
		assertEquals("收货人:李四", text(list.getChildAt(1), R.id.oa_address_username));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.oa_address_text_default).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.oa_selected_img).getVisibility());
		select.findViewById(R.id.title_right_btn_layout).performClick();
		IntentForResult manage = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(RiritaoUserAddressManagerActivity.class.getName(), manage.intent.getComponent().getClassName());
		assertEquals(1004, manage.requestCode);
		// Tapping a row finishes the select screen, and answer passes its result intent back to
		// order commit.
		list.getChildAt(1).performClick();
		answer(oc, pick.intent, select);
		assertEquals("收货人:李四", text(oc.getWindow().getDecorView(), R.id.oc_address_username));
		assertEquals("浙江省杭州市西湖区文三路2号", text(oc.getWindow().getDecorView(), R.id.oc_address_text));

		assertEquals("转运", sendType(oc, R.id.layout_2));

		oc.findViewById(R.id.oc_layout_4).performClick();
		Activity products = Robolectric.buildActivity(RiritaoOrderProductListActivity.class, shadowOf(oc).getNextStartedActivity()).setup().visible().get();
		ListView rows = products.findViewById(R.id.la_listview);
		assertEquals(2, rows.getChildCount());
		assertEquals("保湿补水面膜 10片装", text(rows.getChildAt(0), R.id.p_title_text));
		assertEquals("¥79.0", text(rows.getChildAt(0), R.id.p_price_1_text));
		assertEquals("X 2", text(rows.getChildAt(0), R.id.p_price_2_text));
		assertEquals("抹茶饼干", text(rows.getChildAt(1), R.id.p_title_text));
		assertEquals("¥36.0", text(rows.getChildAt(1), R.id.p_price_1_text));
	}

	@Test
	public void submitOrderShowsNumberAndPriceAndEmptiesOrderedRows() throws Exception {
		String token = member(ADDRESS_A);
		add("101", "1", 2);
		add("106", "0", 1);
		add("108", "0", 1);
		Activity car = cart(null);
		rowsOf(car).getChildAt(2).findViewById(R.id.p_checkbox).performClick();
		Activity oc = commit(car);
		assertEquals("直邮", sendType(oc, R.id.layout_1));
		// The bottom button on order commit places the order.
		oc.findViewById(R.id.sc_bt1_text_6).performClick();
		RiritaoHost.waitForRequests();

		IntentForResult done = shadowOf(oc).getNextStartedActivityForResult();
		assertEquals(RiritaoOrderCommitSuccessActivity.class.getName(), done.intent.getComponent().getClassName());
		JSONObject placed = TestBackend.post("order/getOrderList", "status=", token).getJSONArray("order_list").getJSONObject(0);
		assertEquals(placed.getString("serial_number"), done.intent.getStringExtra("number"));
		// The price extra has two decimals: 79 × 2 + 62 = 220.
		assertEquals("220.00", done.intent.getStringExtra("price"));
		assertEquals("张三", placed.getString("delivery_name"));
		// Choosing layout_1 is stored as delivery type 1.
		assertEquals("1", placed.getString("delivery_type"));
		Activity success = Robolectric.buildActivity(RiritaoOrderCommitSuccessActivity.class, done.intent).setup().visible().get();
		assertEquals(placed.getString("serial_number"), text(success.getWindow().getDecorView(), R.id.or_text_0));
		assertEquals("¥220.0", text(success.getWindow().getDecorView(), R.id.or_text_4));
		// The cart removes the ordered rows only after the main looper runs again.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rowsOf(car).getChildCount());
		assertEquals("108", cartIds());
	}

	@Test
	public void countStaysIn1To500AndEmptySelectionsAreRefused() throws Exception {
		TestBackend.signIn(app);
		add("106", "0", 1);
		add("107", "0", 1);
		Activity car = cart(null);
		EditText count = rowsOf(car).getChildAt(0).findViewById(R.id.p_bt_edit);
		count.setText("900");
		assertEquals("500", count.getText().toString());
		assertEquals("购买数量超过上限", ShadowToast.getTextOfLatestToast());
		// The clamped 500 is used in the row total: 62 × 500 = 31000.
		assertEquals("¥31000.0", text(rowsOf(car).getChildAt(0), R.id.p_bt_text_3));
		count.setText("");
		// An emptied count field is set back to 1.
		assertEquals("1", count.getText().toString());
		assertSums(car, "¥114.0", "¥33.0", 2);

		car.findViewById(R.id.title_right_btn_layout).performClick();
		car.findViewById(R.id.sc_bt2_check_box).performClick();
		car.findViewById(R.id.sc_bt2_del_btn).performClick();
		// Delete with no rows selected removes nothing.
		assertEquals("还未选中商品。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rowsOf(car).getChildCount());
		car.findViewById(R.id.title_right_btn_layout).performClick();
		car.findViewById(R.id.sc_bt1_text_6).performClick();
		// Submitting with no rows selected starts no screen.
		assertEquals("请选择要购买的商品。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void cancelledLoginClosesCartAndEmptyCartShowsOverlay() throws Exception {
		Activity first = Robolectric.buildActivity(RiritaoShopingCarActivity.class, new Intent(app, RiritaoShopingCarActivity.class)).setup().visible().get();
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(first.isFinishing());
		TestBackend.signIn(app);
		Activity car = cart(new Intent(app, RiritaoShopingCarActivity.class));
		assertEquals(0, rowsOf(car).getChildCount());
		assertNotNull(overlay(car));
	}

	@Test
	public void invalidProductFromValidOrderIsDeletedThroughTheDialog() throws Exception {
		TestBackend.signIn(app);
		add("101", "1", 1);
		add("105", "0", 1);
		Activity car = cart(null);
		((EditText) rowsOf(car).getChildAt(1).findViewById(R.id.p_bt_edit)).setText("500"); // more than its stock of 60
		car.findViewById(R.id.sc_bt1_text_6).performClick();
		RiritaoHost.waitForRequests();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("购物车中存在失效商品，请重新确认。", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(car).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, rowsOf(car).getChildCount());
		assertEquals("101", cartIds());
		// The remaining row is left unselected after the deletion, so the sums drop to zero.
		assertSums(car, "¥0.0", "¥0.0", 0);
	}

	@Test
	public void orderCommitWithoutAddressOrSendTypeShowsTheCodesMessages() throws Exception {
		String token = member();
		add("110", "3", 1);
		Activity oc = commit(cart(null));
		assertEquals("", text(oc.getWindow().getDecorView(), R.id.oc_address_username));
		oc.findViewById(R.id.sc_bt1_text_6).performClick();
		assertEquals("配送信息不能为空。", ShadowToast.getTextOfLatestToast());
		oc.findViewById(R.id.oc_layout_1).performClick();
		Activity select = RiritaoHost.open(RiritaoOrderAddressSelectActivity.class, shadowOf(oc).getNextStartedActivity());
		assertNotNull(overlay(select));

		// The address is saved on the backend while order commit is open, and the next opening of
		// the select screen lists it.
		TestBackend.post("delivery/saveDelivery", ADDRESS_B, token);
		oc.findViewById(R.id.oc_layout_1).performClick();
		Intent pick = shadowOf(oc).getNextStartedActivity();
		select = RiritaoHost.open(RiritaoOrderAddressSelectActivity.class, pick);
		((ListView) select.findViewById(R.id.oa_listview)).getChildAt(0).performClick();
		answer(oc, pick, select);
		oc.findViewById(R.id.sc_bt1_text_6).performClick();
		assertEquals("配送方式还未选择", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestBackend.post("order/getOrderList", "status=", token).getJSONArray("order_list").length());
	}

	/** A signed-in member with these addresses saved at the stand-in; returns the token. */
	private String member(String... addresses) throws Exception {
		TestBackend.signIn(app);
		String token = PreferencesUtil.getLoginToken(app);
		for (String address : addresses) {
			TestBackend.post("delivery/saveDelivery", address, token);
		}
		// The token is returned so tests can query the backend as this member.
		return token;
	}

	/** Adds a product to the cart from its detail screen, as the app does; returns that screen. */
	private Activity add(String id, String promotion, int count) throws Exception {
		Intent intent = new Intent(app, RiritaoProductDetailActivity.class);
		intent.putExtra("id", id);
		// pId carries the promotion id, which later appears in the order product string.
		intent.putExtra("pId", promotion);
		Activity detail = RiritaoHost.open(RiritaoProductDetailActivity.class, intent);
		((EditText) detail.findViewById(R.id.p_edit)).setText(String.valueOf(count));
		detail.findViewById(R.id.p_add_shopingcar).performClick();
		return detail;
	}

	/** Opens the cart (logged in) and waits until its rows are built. */
	private Activity cart(Intent intent) throws Exception {
		Activity car = Robolectric.buildActivity(RiritaoShopingCarActivity.class,
				intent != null ? intent : new Intent(app, RiritaoShopingCarActivity.class)).setup().visible().get();
		rowsOf(car);
		return car;
	}

	private LinearLayout rowsOf(Activity car) throws InterruptedException {
		LinearLayout rows = car.findViewById(R.id.sc_listview_layout);
		int wanted = DBHelper.getInstance(app).getShoppingCarList().size();
		// Polls at most 200 times with 10 ms sleeps, about 2 s; if rows are still missing it
		// returns anyway and the caller's assertions fail.
		for (int i = 0; i < 200 && rows.getChildCount() < wanted; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return rows;
	}

	private IntentForResult submit(Activity car) throws InterruptedException {
		car.findViewById(R.id.sc_bt1_text_6).performClick();
		RiritaoHost.waitForRequests();
		// Waits for requests because submit reaches order commit only after an order check; the
		// result is null if no screen was started.
		return shadowOf(car).getNextStartedActivityForResult();
	}

	/** Submits the cart's selection and opens the order commit screen it starts. */
	private Activity commit(Activity car) throws InterruptedException {
		return RiritaoHost.open(RiritaoOrderCommitActivity.class, submit(car).intent);
	}

	/** Chooses a delivery type on the send-type screen and returns the label the order screen shows. */
	private String sendType(Activity oc, int row) {
		oc.findViewById(R.id.oc_layout_3).performClick();
		IntentForResult pick = shadowOf(oc).getNextStartedActivityForResult();
		// Send type is chosen with request code 1007, and the returned label is read from order
		// commit once the result is delivered.
		assertEquals(1007, pick.requestCode);
		Activity send = Robolectric.buildActivity(RiritaoOrderSendSelectAcitivity.class, pick.intent).setup().visible().get();
		send.findViewById(row).performClick();
		answer(oc, pick.intent, send);
		return text(oc.getWindow().getDecorView(), R.id.oc_send_text_2);
	}

	private static void answer(Activity caller, Intent request, Activity finished) {
		// Only a finished screen has a final result, so the check fails early if a tap did not
		// close it.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void assertSums(Activity car, String total, String saved, int selected) {
		assertEquals(total, text(car.getWindow().getDecorView(), R.id.sc_bt1_text_2));
		assertEquals(saved, text(car.getWindow().getDecorView(), R.id.sc_bt1_text_4));
		// The submit button shows the number of selected rows, not units.
		assertEquals("提交订单(" + selected + ")", text(car.getWindow().getDecorView(), R.id.sc_bt1_text_6));
	}

	private String cartIds() {
		StringBuilder ids = new StringBuilder();
		List<ShoppingCarItem> items = DBHelper.getInstance(app).getShoppingCarList();
		for (ShoppingCarItem item : items) {
			// Ids are comma-joined in the order getShoppingCarList returns them; an empty cart
			// gives an empty string.
			ids.append(ids.length() == 0 ? "" : ",").append(item.getId());
		}
		return ids.toString();
	}

	private static View overlay(Activity activity) {
		return activity.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
