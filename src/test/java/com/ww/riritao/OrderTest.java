/*
 * Robolectric tests of a member's orders. Each test signs in, creates orders at TestBackend with
 * order(), and then drives the person centre, the order manager's five tabs, the order detail and
 * its follow-up screens. order() records the id of each serial number in ids, because updateOrder
 * and getOrder take the id while the screens and notify use the serial number. The app's requests
 * run in the background, so opening a screen, answering a dialog, dragging and returning from a
 * detail all end with settle. settle alternates between waiting for requests and idling the main
 * looper. Tab pages are looked up in the ViewPager by their own index, and only attached pages can
 * be read.
 */
package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.view.RiritaoPullToRefreshView;
import com.ww.wwutils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

/** Order lists by status, order detail, cancel and confirm receipt, order products, logistics. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Application of the current test, used for intents, string resources, preferences and the
	 * clipboard.
	 */
	private Context app;
	/**
	 * Login token saved by TestBackend.signIn; call sends it with every request.
	 */
	private String token;
	/**
	 * Maps each order's serial number to its backend id. It is filled by order() and read by
	 * status and by direct updateOrder calls.
	 */
	private final java.util.Map<String, String> ids = new java.util.HashMap<>();

	@BeforeClass
	public static void backend() {
		TestBackend.start();
	}

	@Before
	public void member() throws Exception {
		DBHelper.mDBHelper = null;
		app = RuntimeEnvironment.getApplication();
		TestBackend.signIn(app);
		token = PreferencesUtil.getLoginToken(app);
	}

	/**
	 * Seven live orders and one cancelled order check the badges, the paging and refresh of the
	 * all tab, the other tabs, and opening the finished tab from its badge.
	 */
	@Test
	public void ordersListEachStatusPageByPageAndRefreshFromTheTop() throws Exception {
		// The statuses after the products are pushed one after another. For example, c goes
		// through 21 then 31 and ends as 待发货; f goes through 41 then 51 and ends as 已完结; paid
		// stops at 21 as 已付款.
		String a = order("101,0,2|106,0,1"), b = order("108,0,1"), c = order("110,0,3", "21", "31");
		String d = order("103,0,1|111,0,2", "41"), e = order("102,1,1", "41"), f = order("107,0,1", "41", "51");
		String paid = order("109,0,1", "21");
		call("order/updateOrder", "id=" + ids.get(order("104,0,1")) + "&status=101"); // cancelled: never listed

		Activity centre = open(RiritaoPersonCenterActivity.class, new Intent(app, RiritaoPersonCenterActivity.class));
		// The badges count unpaid (a, b), to ship (c), to sign (d, e) and finished (f). The
		// paid-only order and the cancelled order fall under none of them.
		assertEquals(Arrays.asList("2", "1", "2", "1"), Arrays.asList(text(centre, R.id.pc_text_1), text(centre, R.id.pc_text_2),
				text(centre, R.id.pc_text_3), text(centre, R.id.pc_text_4)));
		centre.findViewById(R.id.pc_layout_2).performClick();
		RiritaoPersonOrderManagerActivity orders = open(RiritaoPersonOrderManagerActivity.class, shadowOf(centre).getNextStartedActivity());
		ListView all = list(orders, 0);
		assertEquals(Color.parseColor("#00a2ff"), ((TextView) orders.findViewById(R.id.pc_sort_1)).getCurrentTextColor());
		// The all tab lists the newest order first, and its first page holds four orders here:
		// paid, f, e, d.
		assertEquals(numbers(paid, f, e, d), rows(all, R.id.ol_number_text));
		assertEquals(Arrays.asList("已付款", "已完结", "待签收", "待签收"), rows(all, R.id.ol_bt_text_1));
		// Uses row's default ids. Row 3 is d: the first product's title, category, subcategory,
		// count and price, then the item total 1 + 2 = 3 and the order total.
		assertEquals("竹炭清洁面膜|美妆护肤|面膜|X 1|¥59.0|共 3 件商品|¥131.0", row(all, 3));

		// Dragging up at the bottom appends the next page, so all seven orders follow in creation
		// order from newest to oldest.
		drag(all, true); // drag up at the bottom: next page
		assertEquals(numbers(paid, f, e, d, c, b, a), rows(all, R.id.ol_number_text));
		// A different latest dialog shows that a new loading dialog appeared, so a request went
		// out even though the count stays at 7.
		Dialog loading = ShadowDialog.getLatestDialog();
		drag(all, true); // past the last page: asked again, an empty page, the list stays
		assertNotSame(loading, ShadowDialog.getLatestDialog());
		assertEquals(7, all.getAdapter().getCount());

		String fresh = order("105,0,1");
		// Pulling down replaces the list with the first page, so fresh leads and d drops out of
		// the four rows.
		drag(all, false); // pull down: first page again
		assertEquals(numbers(fresh, paid, f, e), rows(all, R.id.ol_number_text));

		orders.findViewById(R.id.pc_sort_2).performClick();
		settle();
		// Tab 1 shows only unpaid orders, and the first tab's label returns to the grey colour.
		assertEquals(numbers(fresh, b, a), rows(list(orders, 1), R.id.ol_number_text));
		assertEquals(Color.parseColor("#5a5a5a"), ((TextView) orders.findViewById(R.id.pc_sort_1)).getCurrentTextColor());
		orders.findViewById(R.id.pc_sort_3).performClick();
		settle();
		assertEquals(Arrays.asList("待发货"), rows(list(orders, 2), R.id.ol_bt_text_1));

		// The manager is opened again, this time on pager item 4 straight from the badge.
		centre.findViewById(R.id.pc_item_4).performClick(); // the finished badge opens its tab
		orders = open(RiritaoPersonOrderManagerActivity.class, shadowOf(centre).getNextStartedActivity());
		assertEquals(4, ((ViewPager) orders.findViewById(R.id.om_view_pager)).getCurrentItem());
		assertEquals(numbers(f), rows(list(orders, 4), R.id.ol_number_text));
	}

	/**
	 * A tab with no orders and a list the backend refuses both leave the adapter null and show the
	 * overlay.
	 */
	@Test
	public void emptyOrRefusedListShowsTheNoDataOverlay() throws Exception {
		order("110,0,1");
		RiritaoPersonOrderManagerActivity orders = openOrders(0);
		assertEquals(1, list(orders, 0).getAdapter().getCount());
		assertEquals(View.GONE, overlay(orders, 0).getVisibility());
		orders.findViewById(R.id.pc_sort_3).performClick();
		settle();
		// The to-ship tab has no orders because the only order is still unpaid.
		assertNull(list(orders, 2).getAdapter());
		assertEquals(View.VISIBLE, overlay(orders, 2).getVisibility());

		PreferencesUtil.saveLoginToken(app, ""); // signed out: the stand-in refuses the list
		orders = openOrders(0);
		assertNull(list(orders, 0).getAdapter());
		assertEquals(View.VISIBLE, overlay(orders, 0).getVisibility());
	}

	/**
	 * Two idle events at the bottom in quick succession must send one page request. A refresh
	 * answered after switching tabs must fill only the tab that asked for it.
	 */
	@Test
	public void theListLoadsTheNextPageOnceAndATabAnsweredAfterASwitchKeepsItsOwnOrders() throws Exception {
		String unpaid = order("101,0,1"), paid = order("108,0,1", "21");
		RiritaoPersonOrderManagerActivity orders = openOrders(0);
		ListView all = list(orders, 0);
		assertEquals(numbers(paid, unpaid), rows(all, R.id.ol_number_text));
		// Counts the shown dialogs, so one extra loading dialog means one request was sent.
		int loading = ShadowDialog.getShownDialogs().size();
		page(orders, 0).onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		page(orders, 0).onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // idle at the bottom again within 100 ms
		settle();
		assertEquals(loading + 1, ShadowDialog.getShownDialogs().size());

		// The header refresh is started on tab 0 directly. The tab switch below happens before its
		// answer is let through by settle.
		orders.onHeaderRefresh(page(orders, 0)); // pulled down; the answer comes after the switch below
		orders.findViewById(R.id.pc_sort_2).performClick();
		settle();
		assertEquals(numbers(unpaid), rows(list(orders, 1), R.id.ol_number_text));
		// Tab 0 still holds its own two orders, and tab 1 was not filled with tab 0's answer.
		assertEquals(numbers(paid, unpaid), rows(all, R.id.ol_number_text));
	}

	/**
	 * One order per status; the detail shows fields and a button set that depend on the status.
	 */
	@Test
	public void detailShowsTheOrderAndTheButtonsItsStatusOffers() throws Exception {
		String done = order("107,0,1", "41", "51"), toShip = order("110,0,3", "21", "31"), paid = order("109,0,1", "21");
		String unpaid = order("101,1,2|106,0,1");
		RiritaoPersonOrderManagerActivity orders = openOrders(0);

		// Tab 0 is newest first, so row 0 is unpaid, the last order created.
		RiritaoOrderDetailActivity detail = detail(orders, 0);
		assertEquals("订单号:" + unpaid, text(detail, R.id.ol_number_text));
		// Only the length of the date text is checked: ten characters.
		assertEquals(10, text(detail, R.id.ol_date_text).length());
		assertEquals("收货人: 张三|13912345678|上海市浦东新区世纪大道1号", text(detail, R.id.oc_address_username) + "|"
				+ text(detail, R.id.oc_address_phone) + "|" + text(detail, R.id.oc_address_text));
		// Unpaid order: the status text, payment hint, tracking and delivery placeholders, the
		// item count 2 + 1 = 3, the amounts and the freight note.
		assertEquals("待付款|请联系客服完成支付|暂无|直邮|共 3 件商品|¥220.0|¥40.0|运费:联系客服", text(detail, R.id.oc_statue_text_2) + "|"
				+ text(detail, R.id.oc_pay_text_2) + "|" + text(detail, R.id.oc_push_text_2) + "|" + text(detail, R.id.oc_send_text_2) + "|"
				+ text(detail, R.id.oc_list_text_2) + "|" + text(detail, R.id.sc_bt1_text_2) + "|" + text(detail, R.id.sc_bt1_text_4) + "|"
				+ text(detail, R.id.sc_bt1_text_5));
		assertEquals(app.getString(R.string.od_bt_text_1), text(detail, R.id.oc_text_msg));
		// buttons gives one digit per button, sc_btn_1 to sc_btn_4. "1001" means customer service
		// and cancel are shown.
		assertEquals("1001", buttons(detail));
		detail.findViewById(R.id.sc_btn_1).performClick(); // customer service in QQ
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?"));

		// Row 1 is the paid order, which offers no buttons.
		assertEquals("已付款|已在淘宝店支付完毕|0000", text(detail = detail(orders, 1), R.id.oc_statue_text_2) + "|"
				+ text(detail, R.id.oc_pay_text_2) + "|" + buttons(detail));
		assertEquals("待发货|联系客服|0100", text(detail = detail(orders, 2), R.id.oc_statue_text_2) + "|" + text(detail, R.id.sc_btn_2) + "|" + buttons(detail));
		assertEquals(app.getString(R.string.od_bt_text_2), text(detail, R.id.oc_text_msg));
		// Finished orders reuse sc_btn_2 with the share label.
		assertEquals("已完结|我要晒单|0100", text(detail = detail(orders, 3), R.id.oc_statue_text_2) + "|" + text(detail, R.id.sc_btn_2) + "|" + buttons(detail));
		detail.findViewById(R.id.sc_btn_2).performClick(); // share: copy the mail address
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Answering the share dialog's negative button copies the mail address to the clipboard
		// and confirms with a toast.
		assertEquals("service@shop.example", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("邮箱地址复制成功。", ShadowToast.getTextOfLatestToast());
		// Opening the four details changes neither the order nor the contents of the all list.
		assertEquals(numbers(unpaid, paid, toShip, done), rows(list(orders, 0), R.id.ol_number_text));
	}

	/**
	 * Cancelling an unpaid order and confirming receipt of a shipped one each ask first. Only a
	 * positive answer changes the backend, the detail and, after returning, the lists.
	 */
	@Test
	public void cancelUnpaidAndConfirmShippedChangeTheDetailAndTheLists() throws Exception {
		String first = order("108,0,1"), shipped = order("103,0,2", "41"), unpaid = order("101,0,1");
		RiritaoPersonOrderManagerActivity orders = openOrders(0);

		RiritaoOrderDetailActivity detail = detail(orders, 0);
		detail.findViewById(R.id.sc_btn_4).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE); // 再看看: nothing is sent
		// Status 11 is what an order reads right after submitOrder, so the negative answer sent
		// nothing.
		assertEquals("11", status(unpaid));
		detail.findViewById(R.id.sc_btn_4).performClick();
		assertEquals("亲～订单一旦取消将不再保留哦！确定取消？", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals("101", status(unpaid));
		// Returning from the detail reloads tab 0, which then no longer lists the cancelled order.
		back(orders, detail);
		assertEquals(numbers(shipped, first), rows(list(orders, 0), R.id.ol_number_text));

		orders.findViewById(R.id.pc_sort_4).performClick();
		settle();
		detail = detail(orders, 0);
		detail.findViewById(R.id.sc_btn_2).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE); // 还没收到
		assertEquals("41", status(shipped));
		detail.findViewById(R.id.sc_btn_2).performClick();
		answer(DialogInterface.BUTTON_POSITIVE); // 已经到手啦
		// The confirmation result arrives as a new alert dialog rather than a toast, and the
		// detail updates in place.
		assertEquals("签收订单成功", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("已完结|我要晒单|0100", text(detail, R.id.oc_statue_text_2) + "|" + text(detail, R.id.sc_btn_2) + "|" + buttons(detail));
		assertEquals("51", status(shipped));
		back(orders, detail);
		// After returning, the to-sign tab is empty and shows its overlay. The finished tab lists
		// the order.
		assertEquals(View.VISIBLE, overlay(orders, 3).getVisibility());
		orders.findViewById(R.id.pc_sort_5).performClick();
		settle();
		assertEquals(Arrays.asList("已完结"), rows(list(orders, 4), R.id.ol_bt_text_1));
	}

	/**
	 * The order is paid at the backend while its detail still shows it as unpaid. The cancel
	 * request is then refused, and the screen and the order stay as they were.
	 */
	@Test
	public void refusedStatusChangeLeavesTheOrderAsItWas() throws Exception {
		String unpaid = order("110,0,2");
		RiritaoPersonOrderManagerActivity orders = openOrders(1);
		RiritaoOrderDetailActivity detail = detail(orders, 0);
		call("order/notify?serial_number=" + unpaid + "&status=21", null); // paid at the shop meanwhile
		detail.findViewById(R.id.sc_btn_4).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(detail.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The backend still holds 21, so the cancel did not go through.
		assertEquals("21", status(unpaid));
		back(orders, detail);
		// After returning, the unpaid tab still lists the order as 待付款.
		assertEquals(Arrays.asList("待付款"), rows(list(orders, 1), R.id.ol_bt_text_1));
	}

	/**
	 * The products screen lists each order line with its price and count, in the order the lines
	 * were submitted.
	 */
	@Test
	public void productsOfTheOrderAreListed() throws Exception {
		order("101,1,2|106,0,1|110,0,3");
		RiritaoOrderDetailActivity detail = detail(openOrders(0), 0);
		detail.findViewById(R.id.oc_layout_4).performClick();
		Activity products = open(RiritaoOrderProductListActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView lines = (ListView) products.findViewById(R.id.la_listview);
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals(Arrays.asList("保湿补水面膜 10片装|美妆护肤|面膜|¥79.0|X 2", "氨基酸洗面奶|美妆护肤|洗护|¥62.0|X 1", "宝宝米饼|母婴食品|零食|¥26.0|X 3"),
				rows(lines, R.id.p_title_text, R.id.p_country_text, R.id.p_type_text, R.id.p_price_1_text, R.id.p_price_2_text));
	}

	/**
	 * The tracking number shown on a shipped order is "SF" plus the serial number without its
	 * first two characters. The same number goes into the tracking URL, and only the exact
	 * callback URL closes the page.
	 */
	@Test
	public void logisticsPageLoadsTheTrackingUrlAndClosesOnTheCallback() throws Exception {
		String shipped = order("102,0,1", "21", "31", "41");
		RiritaoOrderDetailActivity detail = detail(openOrders(3), 0);
		assertEquals("SF" + shipped.substring(2), text(detail, R.id.oc_push_text_2));
		detail.findViewById(R.id.sc_btn_3).performClick();
		RiritaoOrderPostInfoActivity post = open(RiritaoOrderPostInfoActivity.class, shadowOf(detail).getNextStartedActivity());
		WebView web = (WebView) post.findViewById(R.id.h_webview);
		assertEquals("http://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF" + shipped.substring(2)
				+ "&callbackurl=riritao://order_send_info_callback", shadowOf(web).getLastLoadedUrl());
		// A callback URL with a trailing slash must not close the page, so the match is on the
		// whole string.
		shadowOf(web).getWebViewClient().onPageStarted(web, "riritao://order_send_info_callback/", null); // not the exact url
		assertFalse(post.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web, "riritao://order_send_info_callback", null);
		assertTrue(post.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Posts a stand-in path as the signed-in member. */
	private JSONObject call(String path, String form) throws Exception {
		// A null form is sent as an empty body. notify carries its parameters in the query string
		// instead.
		return TestBackend.post(path, form == null ? "" : form, token);
	}

	/** Submits an order of "id,promotion,count|..." and moves it through the given statuses; returns its serial number. */
	private String order(String products, String... statuses) throws Exception {
		// Delivery details are fixed, and the detail test expects exactly these name, phone and
		// address values.
		JSONObject o = call("order/submitOrder", "products=" + products + "&delivery_name=张三&delivery_phone=13912345678"
				+ "&delivery_address=上海市浦东新区世纪大道1号&delivery_type=1&invoice_type=0&invoice_title_type=0");
		for (String s : statuses) {
			// Status 51 is set by order id through updateOrder. Every other status goes through
			// notify by serial number.
			JSONObject r = s.equals("51") ? call("order/updateOrder", "id=" + o.getString("id") + "&status=51")
					: call("order/notify?serial_number=" + o.getString("serial_number") + "&status=" + s, null);
			// Fails with the whole response if the backend refuses a step, so a bad setup is not
			// mistaken for an app fault.
			assertTrue(r.toString(), r.getBoolean("success"));
		}
		ids.put(o.getString("serial_number"), o.getString("id"));
		return o.getString("serial_number");
	}

	/** The order's status at the stand-in. */
	private String status(String serial) throws Exception {
		return call("order/getOrder", "id=" + ids.get(serial)).getString("status");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		// Settles so the screen's first requests are answered before the test reads any view.
		settle();
		return activity;
	}

	/**
	 * The sort_index extra picks the starting tab: 0 for all, up to 4 for finished.
	 */
	private RiritaoPersonOrderManagerActivity openOrders(int tab) throws Exception {
		return open(RiritaoPersonOrderManagerActivity.class,
				new Intent(app, RiritaoPersonOrderManagerActivity.class).putExtra("sort_index", tab));
	}

	/** Taps row i of the selected tab and opens the detail screen it asks for. */
	private static RiritaoOrderDetailActivity detail(RiritaoPersonOrderManagerActivity orders, int i) throws Exception {
		// Reads the tab the pager currently shows, so the caller's tab selection decides which
		// order opens.
		ListView shown = list(orders, ((ViewPager) orders.findViewById(R.id.om_view_pager)).getCurrentItem());
		// A ListView holds children only for visible rows. After scrolling, row i is child i minus
		// the first visible position; for example, row 5 with first visible 3 is child 2.
		shown.setSelection(i);
		ShadowLooper.idleMainLooper();
		shown.getChildAt(i - shown.getFirstVisiblePosition()).performClick();
		// The detail is started for a result, so back can hand it back to the manager afterwards.
		return open(RiritaoOrderDetailActivity.class, shadowOf(orders).getNextStartedActivityForResult().intent);
	}

	private static void back(RiritaoPersonOrderManagerActivity orders, Activity detail) throws Exception {
		// Delivers RESULT_CANCELED for the detail's intent, as a back press would, then settles
		// for any reload this triggers.
		shadowOf(orders).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
	}

	/** Presses a button of the latest dialog and returns its message. */
	private static String answer(int which) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is read before the click, because the click dismisses the dialog.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(which).performClick();
		settle();
		return message;
	}

	private static void settle() throws Exception {
		// Four rounds let a chain of request, screen update and follow-up request finish. Each
		// round waits for requests, gives background threads 20 ms to post their results, then
		// runs main-looper tasks due within 100 ms.
		for (int i = 0; i < 4; i++) {
			RiritaoHost.waitForRequests();
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private static RiritaoPullToRefreshView page(Activity orders, int tab) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.om_view_pager);
		// Pager children are not kept in tab order, so each child's getIndex is compared with the
		// wanted tab.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((RiritaoPullToRefreshView) pager.getChildAt(i)).getIndex() == tab) {
				return (RiritaoPullToRefreshView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("tab " + tab + " is not attached");
	}

	private static ListView list(Activity orders, int tab) {
		return (ListView) page(orders, tab).findViewById(R.id.pull_refresh_listview);
	}

	/** The pull view's "no data" view (added right after its header). */
	private static View overlay(Activity orders, int tab) {
		// Child 1 of the pull view, directly after its header, as the comment above states.
		return page(orders, tab).getChildAt(1);
	}

	/** Scrolls the list to its end (up) or top and drags the pull view up or down with one finger; waits for what it starts. */
	private static void drag(ListView list, boolean up) throws Exception {
		// Up selects the last row and down selects the first, so the pull view sees the list at
		// the matching edge before the drag.
		list.setSelection(up ? list.getAdapter().getCount() - 1 : 0);
		ShadowLooper.idleMainLooper();
		View view = (View) list.getParent();
		// Up moves from y 300 to 200 through 275; down moves from 50 to 450 through 150. The
		// middle point is a quarter of the way.
		int y0 = up ? 300 : 50, y1 = up ? 200 : 450;
		long t = SystemClock.uptimeMillis();
		// Events go to the list's parent, which is the pull view that decides between a header
		// pull and a footer pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y1, 0));
		settle();
	}

	/** Visibility of sc_btn_1..4 as "1"/"0". */
	private static String buttons(Activity detail) {
		String s = "";
		for (int id : new int[] { R.id.sc_btn_1, R.id.sc_btn_2, R.id.sc_btn_3, R.id.sc_btn_4 }) {
			s += detail.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the given ids in every row the adapter has, joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<>();
		// A null adapter, as on a tab showing the no-data overlay, yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(row(list, i, ids));
		}
		return out;
	}

	private static List<String> numbers(String... serials) {
		List<String> out = new ArrayList<>();
		for (String s : serials) {
			out.add("订单号: " + s);
		}
		return out;
	}

	private static String row(ListView list, int i, int... ids) {
		if (ids.length == 0) {
			ids = new int[] { R.id.p_title_text, R.id.p_country_text, R.id.p_type_text, R.id.p_price_2_text, R.id.p_price_1_text,
					R.id.ol_bt_text_2, R.id.ol_bt_text_3 };
		}
		// getView with no recycled view builds a fresh row, so rows scrolled off screen can be
		// read too.
		View v = list.getAdapter().getView(i, null, list);
		String s = "";
		for (int id : ids) {
			s += (s.isEmpty() ? "" : "|") + ((TextView) v.findViewById(id)).getText();
		}
		return s;
	}
}
