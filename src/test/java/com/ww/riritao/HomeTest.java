/*
 * Robolectric tests that open the home, side menu, hot product, promotion list and promotion
 * detail screens and check what they show against responses posted straight to TestBackend. The
 * backend starts once for the class, and before each test the DBHelper singleton is cleared and
 * the application context is taken for building intents. Each test opens a screen through
 * RiritaoHost.open or an ActivityController and waits for its requests with
 * RiritaoHost.waitForRequests. It then advances the main looper so timers, touch handling and
 * dialogs run. Shared helpers check started intents, read row text, drag a view, close the
 * description dialog and compute the expected day count and price text.
 */
package com.ww.riritao;

import static com.ww.riritao.RiritaoHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home, side menu, hot products, promotions and promotion detail against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Application context set in setUp; every intent the tests build targets it.
	 */
	private Context context;

	@BeforeClass
	public static void backend() {
		// One backend serves every test in the class; the tests read their expected data from it
		// with TestBackend.post.
		TestBackend.start();
	}

	@Before
	public void setUp() {
		// The static DBHelper reference would otherwise survive from the previous test. Each test
		// here gets a fresh application from Robolectric.
		DBHelper.mDBHelper = null;
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Carries the promotionId extra, the same key the tests later read back from intents started
	 * toward the detail screen.
	 */
	private Intent detailOf(String promotionId) {
		return new Intent(context, RiritaoActiveDetailActivity.class).putExtra("promotionId", promotionId);
	}

	/** Class name of the next activity started, checked against the expected one; returns that intent. */
	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees
		// only starts since the last one. If nothing was started, the assertion fails and names
		// the expected screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(expected.getSimpleName() + " not started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The id must name a TextView under root; another view type fails the cast.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger drag over the view from one height to another (fractions of its height). */
	private static void drag(View view, float from, float to) throws Exception {
		// Sends one ACTION_DOWN, ten ACTION_MOVE events 10 ms apart and an ACTION_UP at 120 ms,
		// all at the horizontal centre.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, h = view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * from, 0));
		// Each move goes a tenth of the way. For a 1000 px view dragged from 0.8 to 0.2, the y
		// values are 740, 680, … 200.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, h * (from + (to - from) * step / 10), 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, h * to, 0));
		// Idling one second lets any posted refresh or scroll callbacks run. The wait that follows
		// lets the requests they start finish before the caller asserts on the list.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RiritaoHost.waitForRequests();
	}

	/** The promotion description dialog now showing (closed by its own close button), or null. */
	private static String takeDescription() {
		// Only a dialog that is still showing and holds a d_text view counts. Closing it here
		// keeps a later call from returning the same dialog again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View box = dialog.findViewById(R.id.d_text);
			if (dialog.isShowing() && box != null) {
				// Title and body are joined with "|" so one assertion compares both.
				String shown = text(dialog.getWindow().getDecorView(), R.id.d_title_text) + "|" + text(box, R.id.d_text);
				dialog.findViewById(R.id.d_close_btn_layout).performClick();
				assertFalse(dialog.isShowing());
				return shown;
			}
		}
		return null;
	}

	/** Days left as the rows count them: whole days to the end, plus one. */
	private static String daysLeft(String end) throws Exception {
		// Division truncates toward zero. An end 2.5 days ahead gives 216000000 / 86400000 = 2,
		// plus one, so "3". An end half a day past gives 0 + 1 = "1".
		long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(end).getTime() - System.currentTimeMillis();
		return String.valueOf(ms / 86400000L + 1);
	}

	private static String price(String value) {
		// The pattern keeps exactly one decimal and at least one integer digit, so "8" becomes
		// "¥8.0" and "128.5" stays "¥128.5".
		return "¥" + new java.text.DecimalFormat("##0.0").format(Float.parseFloat(value));
	}

	@Test
	public void homeBannersFollowTheDotsAdvanceEveryFourSecondsAndOpenTheirPromotion() throws Exception {
		// Same home endpoint the screen calls, posted with an empty body, so its promotion_list is
		// what the banners should show.
		JSONArray top = TestBackend.post("memberPage/home", "").getJSONArray("promotion_list");
		ActivityController<RiritaoHomeActivity> screen = Robolectric.buildActivity(RiritaoHomeActivity.class,
				new Intent(context, RiritaoHomeActivity.class)).setup().visible();
		// The pager and dots are filled only after the home request completes.
		RiritaoHost.waitForRequests();
		RiritaoHomeActivity home = screen.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.img_viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.point_layout);
		// At least two banners are needed for the page to visibly advance.
		assertTrue(top.length() > 1);
		assertEquals(top.length(), pager.getAdapter().getCount());
		assertEquals(top.length(), dots.getChildCount());

		// The first page and dot at start; the next after 4 s; back to the first after 8 s (two banners).
		int passed = 0;
		for (int second : new int[] { 3, 4, 8 }) {
			// The looper is advanced by the difference from the last check: 3, then 1, then 4
			// seconds.
			ShadowLooper.idleMainLooper(second - passed, TimeUnit.SECONDS);
			passed = second;
			// Seconds 3, 4 and 8 give pages 0, 1 and 0.
			int page = second / 4 % 2;
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < dots.getChildCount(); i++) {
				// Exactly one dot is selected, the one at the current page's index.
				assertEquals(i == page, dots.getChildAt(i).isSelected());
			}
		}

		Set<String> opened = new HashSet<String>(), served = new HashSet<String>();
		for (int i = 0; i < top.length(); i++) {
			served.add(top.getJSONObject(i).getString("id"));
			// Ids are compared as sets, so the order of the pager's children does not matter, only
			// that every banner opens its own promotion.
			pager.getChildAt(i).performClick();
			opened.add(started(home, RiritaoActiveDetailActivity.class).getStringExtra("promotionId"));
		}
		assertEquals(served, opened);

		// Once the screen is gone its timer stops.
		screen.pause().stop().destroy();
		// The pager was back on page 0 at 8 s. A timer still running after destroy would move it
		// to 1 here.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndButtonFourShowsTheOverlay() throws Exception {
		RiritaoHomeActivity home = open(RiritaoHomeActivity.class, new Intent(context, RiritaoHomeActivity.class));
		// Parallel to screens. btn_4_img is left out because it opens no screen and is tested
		// separately below.
		int[] buttons = { R.id.btn_1_img, R.id.btn_2_img, R.id.btn_3_img, R.id.btn_5_img, R.id.btn_6_img, R.id.btn_7_img, R.id.btn_8_img };
		Class<?>[] screens = { RiritaoHotProductActivity.class, RiritaoActiveActivity.class, RiritaoSearchActivity.class,
				RiritaoShopingCarActivity.class, RiritaoPersonCenterActivity.class, RiritaoHelpActivity.class, RiritaoContactListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Because started consumes the intent, each iteration sees only the start caused by
			// its own button.
			started(home, screens[i]);
		}

		View overlay = home.findViewById(R.id.h_temp_layout);
		assertEquals(View.GONE, overlay.getVisibility());
		home.findViewById(R.id.btn_4_img).performClick();
		// Button four starts nothing; it only reveals the overlay, and a tap on the overlay hides
		// it again.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		home.findViewById(R.id.btn_4_img).performClick();
		// Back, pressed while the overlay shows, hides the overlay and leaves the activity
		// running.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(home.isFinishing());
	}

	@Test
	public void titleMenuButtonOpensTheSideMenuWhoseItemsOpenTheirScreens() throws Exception {
		TestBackend.signIn(context);
		// Five different host screens, each opened with the extras it loads data from, so the
		// title menu is checked on each of them.
		Intent[] screens = { detailOf("1"),
				new Intent(context, RiritaoProductListActivity.class).putExtra("cId", "11").putExtra("cTitle", "美妆护肤").putExtra("cName", "面膜"),
				new Intent(context, RiritaoSearchProductListActivity.class).putExtra("cKey", "面膜"),
				new Intent(context, RiritaoOrderDetailActivity.class).putExtra("id", "1"),
				new Intent(context, RiritaoPersonOrderManagerActivity.class) };
		// items and targets are parallel: item i must start targets[i].
		int[] items = { R.id.rm_item_1, R.id.rm_item_2, R.id.rm_item_3, R.id.rm_item_4, R.id.rm_item_5, R.id.rm_item_6, R.id.rm_item_7, R.id.rm_item_8 };
		Class<?>[] targets = { RiritaoHotProductActivity.class, RiritaoActiveActivity.class, RiritaoSearchActivity.class,
				RiritaoPersonCenterActivity.class, RiritaoShopingCarActivity.class, RiritaoContactListActivity.class,
				RiritaoMyShareOrderActivity.class, RiritaoHelpActivity.class };
		for (Intent intent : screens) {
			// The class comes from the intent's own component, so each host screen opens as a
			// RiritaoActivity, which exposes mSlidingMenu.
			RiritaoActivity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(RiritaoActivity.class), intent);
			for (int i = 0; i < items.length; i++) {
				// From the second item on, this also checks that clicking the previous item closed
				// the menu.
				assertFalse(screen.mSlidingMenu.isMenuShowing());
				screen.findViewById(R.id.title_right_btn_layout).performClick();
				assertTrue(screen.getClass().getSimpleName(), screen.mSlidingMenu.isMenuShowing());
				screen.findViewById(items[i]).performClick();
				started(screen, targets[i]);
			}
		}
	}

	@Test
	public void hotProductsShowTheTopProductsWithMemberPriceAndOpenTheirDetail() throws Exception {
		// The hot list is expected to match the home endpoint's product_list exactly, in the same
		// order.
		JSONArray served = TestBackend.post("memberPage/home", "").getJSONArray("product_list");
		RiritaoHotProductActivity hot = open(RiritaoHotProductActivity.class, new Intent(context, RiritaoHotProductActivity.class));
		ListView list = (ListView) hot.findViewById(R.id.hot_sale_product_listview);
		assertTrue(served.length() > 1);
		assertEquals(served.length(), list.getAdapter().getCount());
		for (int i = 0; i < served.length(); i++) {
			JSONObject p = served.getJSONObject(i);
			// A null convertView builds a fresh row for every position, including rows not laid
			// out on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(p.getString("title"), text(row, R.id.p_title_text));
			assertEquals("已售出" + p.getString("total_sold") + "件", text(row, R.id.p_sale_count_text));
			assertEquals(p.getString("category_1"), text(row, R.id.p_country_text));
			assertEquals(p.getString("category_2"), text(row, R.id.p_type_text));
			// Home products come without a promotion, so the adapter picks the member price.
			assertEquals("日日淘:", text(row, R.id.p_price_3_text));
			assertEquals(price(p.getString("member_price")), text(row, R.id.p_price_4_text));
			assertEquals(price(p.getString("list_price")), text(row, R.id.p_price_2_text));
			assertEquals(View.VISIBLE, row.findViewById(R.id.p_flag).getVisibility());
		}
		// Child 1 is the second visible row; the earlier length check ensures there is one.
		list.getChildAt(1).performClick();
		Intent detail = started(hot, RiritaoProductDetailActivity.class);
		assertEquals(served.getJSONObject(1).getString("id"), detail.getStringExtra("id"));
		// A product opened from this list carries no pId, unlike one opened from a promotion
		// detail.
		assertNull(detail.getStringExtra("pId"));
	}

	@Test
	public void promotionsPageOnTheFooterStopAtTheEndAndStartAfreshOnPullDown() throws Exception {
		// The first page is requested with null row and rowid, matching what the screen shows
		// before any paging.
		JSONArray first = TestBackend.post("promotion/getPromotionList", "row=null&rowid=null").getJSONArray("promotion_list");
		RiritaoActiveActivity active = open(RiritaoActiveActivity.class, new Intent(context, RiritaoActiveActivity.class));
		ListView list = (ListView) active.findViewById(R.id.la_listview);
		View pull = active.findViewById(R.id.pull_refresh_view);
		assertEquals(first.length(), list.getAdapter().getCount());
		for (int i = 0; i < first.length(); i++) {
			JSONObject a = first.getJSONObject(i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(a.getString("title"), text(row, R.id.la_active_text));
			assertEquals(daysLeft(a.getJSONObject("period").getString("end")), text(row, R.id.la_limit_text_2));
		}

		// rowid is the offset after the first page. With 10 on the first page and 5 on the next,
		// all is 15.
		int all = first.length() + TestBackend.post("promotion/getPromotionList", "rowid=" + first.length()).getJSONArray("promotion_list").length();
		assertTrue(all > first.length());
		for (int pulls = 0; pulls < 2; pulls++) { // the second pull up finds an empty page: the list stays whole
			// The last row is selected and laid out first so the upward drag counts as a pull at
			// the list's end.
			list.setSelection(list.getAdapter().getCount() - 1);
			ShadowLooper.idleMainLooper();
			drag(pull, 0.8f, 0.2f);
			assertEquals(all, list.getAdapter().getCount());
		}

		// Back at the top, a downward drag reloads from the start and drops the extra pages.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		drag(pull, 0.1f, 0.9f);
		assertEquals(first.length(), list.getAdapter().getCount());
		list.getChildAt(1).performClick();
		assertEquals(first.getJSONObject(1).getString("id"), started(active, RiritaoActiveDetailActivity.class).getStringExtra("promotionId"));
	}

	@Test
	public void promotionListShowsTheNoDataOverlayWhileNoPromotionIsOn() throws Exception {
		View overlay;
		// The stand-in's clock after every promotion has ended.
		System.setProperty("riritao.backend.now", "2040-01-01 00:00:00");
		RiritaoActiveActivity active;
		try {
			active = open(RiritaoActiveActivity.class, new Intent(context, RiritaoActiveActivity.class));
		} finally {
			System.clearProperty("riritao.backend.now");
		}
		ListView list = (ListView) active.findViewById(R.id.la_listview);
		// With no promotion running, the screen adds a view tagged "data_not_find" and sets no
		// adapter.
		overlay = active.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find");
		assertNotNull(overlay);
		assertNull(list.getAdapter());

		// This pull comes after the clock property is cleared, so the reload finds running
		// promotions and the overlay is removed.
		drag(active.findViewById(R.id.pull_refresh_view), 0.1f, 0.9f);
		assertTrue(list.getAdapter().getCount() > 1);
		assertNull(active.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find"));
	}

	@Test
	public void promotionDetailShowsItsProductsAndTheDescriptionOnFirstViewOnly() throws Exception {
		// Expected title, period, description and product list for promotion 1.
		JSONObject served = TestBackend.post("promotion/getPromotion", "id=1").getJSONObject("promotion");
		JSONArray products = served.getJSONArray("product_list");
		RiritaoActiveDetailActivity detail = open(RiritaoActiveDetailActivity.class, detailOf("1"));
		// The description dialog appears on its own when the screen opens; takeDescription reads
		// it and closes it.
		assertEquals("本次活动说明|" + served.getString("description"), takeDescription());
		assertEquals(served.getString("title"), text(detail.getWindow().getDecorView(), R.id.la_active_text));
		assertEquals(daysLeft(served.getJSONObject("period").getString("end")), text(detail.getWindow().getDecorView(), R.id.la_limit_text_2));

		ListView list = (ListView) detail.findViewById(R.id.la_listview);
		assertTrue(products.length() > 1);
		assertEquals(products.length(), list.getAdapter().getCount());
		for (int i = 0; i < products.length(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(products.getJSONObject(i).getString("title"), text(row, R.id.p_title_text));
			// Rows here show the promotion price under their own label instead of the member price
			// the hot list uses.
			assertEquals("活动价:", text(row, R.id.p_price_3_text));
			assertEquals(price(products.getJSONObject(i).getString("promotion_price")), text(row, R.id.p_price_4_text));
		}
		list.getChildAt(1).performClick();
		Intent product = started(detail, RiritaoProductDetailActivity.class);
		assertEquals(products.getJSONObject(1).getString("id"), product.getStringExtra("id"));
		// The promotion id travels on as pId with the product.
		assertEquals("1", product.getStringExtra("pId"));

		// Tapping the banner image shows the description again on demand.
		detail.findViewById(R.id.la_img_bg).performClick();
		assertEquals("本次活动说明|" + served.getString("description"), takeDescription());

		// A second visit to promotion 1 shows no dialog, while promotion 2, not yet viewed, still
		// does.
		open(RiritaoActiveDetailActivity.class, detailOf("1"));
		assertNull(takeDescription());
		open(RiritaoActiveDetailActivity.class, detailOf("2"));
		assertNotNull(takeDescription());
	}

	@Test
	public void unknownPromotionLeavesTheDetailEmpty() throws Exception {
		// Id 999 is not served by the backend. The title stays empty, no adapter is set, and
		// neither opening nor tapping the image shows a description.
		RiritaoActiveDetailActivity detail = open(RiritaoActiveDetailActivity.class, detailOf("999"));
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.la_active_text));
		assertNull(((ListView) detail.findViewById(R.id.la_listview)).getAdapter());
		assertNull(takeDescription());
		detail.findViewById(R.id.la_img_bg).performClick();
		assertNull(takeDescription());
	}
}
