/*
 * Tests browsing under Robolectric: the category list reached from home, a two-pane category page
 * where the first category gives fixed help and contact rows, and product lists reached either
 * from a child category or by keyword search. Both list screens show the same mask products and
 * share checkSortsPagesAndRefresh, which covers the sort tiles, loading further pages and
 * pull-down refresh. Rows are read by asking each list's adapter for every view, swipes are made
 * of synthetic touch events, and settle waits on requests before and after advancing the main
 * looper, which the asynchronous loads need.
 */
package com.ww.riritao;

import static com.ww.riritao.RiritaoHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories, product lists of a child category and keyword search, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * The first page of mask products in sold order; a fifth product appears only on page 2.
	 */
	private static final List<String> MASKS_BY_SOLD = Arrays.asList("竹炭清洁面膜", "保湿补水面膜 10片装", "美白精华面膜 5片装", "樱花睡眠面膜");

	@BeforeClass
	public static void backend() {
		TestBackend.start();
	}

	@Before
	public void freshDb() throws Exception {
		// Each test starts with a new DBHelper instance and a signed-in member.
		DBHelper.mDBHelper = null;
		TestBackend.signIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void categoriesFromHomeAndMenuOpenChildrenAndWishRows() throws Exception {
		RiritaoHomeActivity home = open(RiritaoHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RiritaoHomeActivity.class));
		home.findViewById(R.id.rm_item_3).performClick();
		assertEquals(RiritaoSearchActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.btn_3_img).performClick();
		RiritaoSearchActivity search = open(RiritaoSearchActivity.class, next(home));
		ListView tops = (ListView) search.findViewById(R.id.search_product_listview);
		assertEquals(Arrays.asList("心愿商品", "美妆护肤", "母婴食品"), texts(tops, R.id.s_title_Text));
		// the first (wish) category's description is replaced by the wish prompt
		assertEquals(Arrays.asList("寻不到想要？别急，让心愿客服帮助你", "日本人气美妆", "宝宝奶粉与零食"), texts(tops, R.id.s_detail_text));

		tops.getChildAt(1).performClick();
		RiritaoSearchDetailActivity detail = open(RiritaoSearchDetailActivity.class, next(search));
		ListView left = (ListView) detail.findViewById(R.id.search_type_listview);
		ListView right = (ListView) detail.findViewById(R.id.search_product_listview);
		assertEquals(Arrays.asList("心愿商品", "美妆护肤", "母婴食品"), texts(left, R.id.sd_type_text));
		// The selected category on the left is drawn in the highlight color.
		assertEquals(detail.getResources().getColor(R.color.hot_text_color_blue),
				((TextView) left.getChildAt(1).findViewById(R.id.sd_type_text)).getCurrentTextColor());
		assertEquals(Arrays.asList("面膜", "洗护", "彩妆"), texts(right, R.id.sd_text));

		left.getChildAt(0).performClick();
		// The right pane changes only after the asynchronous load, so settle must run before
		// reading it.
		settle();
		assertEquals(Arrays.asList("心愿商品下单流程", "联系客服下单"), texts(right, R.id.sd_text));
		// The two fixed rows of the first category open the help screen and the contact list
		// instead of a product list.
		right.getChildAt(0).performClick();
		assertEquals(RiritaoProductHelpActivity.class.getName(), next(detail).getComponent().getClassName());
		right.getChildAt(1).performClick();
		assertEquals(RiritaoContactListActivity.class.getName(), next(detail).getComponent().getClassName());

		// tapping the selected category keeps the pane as it is
		ListAdapter wish = right.getAdapter();
		left.getChildAt(0).performClick();
		// assertSame shows that no new adapter was set, so nothing was reloaded.
		assertSame(wish, right.getAdapter());

		left.getChildAt(2).performClick();
		settle();
		assertEquals(Arrays.asList("奶粉", "零食"), texts(right, R.id.sd_text));
		right.getChildAt(0).performClick();
		Intent list = next(detail);
		assertEquals(RiritaoProductListActivity.class.getName(), list.getComponent().getClassName());
		// The product list gets the parent's title, the child's name and the child's id as extras.
		assertEquals("母婴食品", list.getStringExtra("cTitle"));
		assertEquals("奶粉", list.getStringExtra("cName"));
		assertEquals("21", list.getStringExtra("cId"));
	}

	@Test
	public void wishCategoryWithChildrenListsThemBeforeItsTwoWishRows() throws Exception {
		RiritaoSearchActivity categories = open(RiritaoSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RiritaoSearchActivity.class));
		CategoryItem child = new CategoryItem();
		child.setCategoryId("31");
		child.setCategoryName("日用百货");
		child.setCategoryParent("3"); // under the first (wish) category
		child.setIsTop("0");
		// Inserted after the category screen is open but before the page is opened, so the page
		// reads it when it loads.
		DBHelper.getInstance(categories).insertCategory(new ArrayList<CategoryItem>(Arrays.asList(child)), false);
		((ListView) categories.findViewById(R.id.search_product_listview)).getChildAt(0).performClick();
		RiritaoSearchDetailActivity detail = open(RiritaoSearchDetailActivity.class, next(categories));
		ListView right = (ListView) detail.findViewById(R.id.search_product_listview);
		assertEquals(Arrays.asList("日用百货", "心愿商品下单流程", "联系客服下单"), texts(right, R.id.sd_text));
		right.getChildAt(1).performClick();
		assertEquals(RiritaoProductHelpActivity.class.getName(), next(detail).getComponent().getClassName());
		right.getChildAt(2).performClick();
		assertEquals(RiritaoContactListActivity.class.getName(), next(detail).getComponent().getClassName());
	}

	@Test
	public void productListSortsPagesRefreshesAndOpensDetail() throws Exception {
		RiritaoProductListActivity screen = open(RiritaoProductListActivity.class, childCategory(categoryPage(1), 0));
		// The title joins the parent and child names with a hyphen.
		assertEquals("美妆护肤-面膜", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.pl_listview);
		assertEquals(MASKS_BY_SOLD, texts(list, R.id.p_title_text));
		// Row 0 shows the sold count the backend reports for product 103 and its two prices; the
		// price label differs between row 0 and row 1.
		assertEquals(Arrays.asList("已售出" + TestBackend.sold("103") + "件", "¥59.0", "¥75.0", "日日淘:", "美妆护肤", "面膜"),
				texts(list.getChildAt(0), R.id.p_sale_count_text, R.id.p_price_4_text, R.id.p_price_2_text,
						R.id.p_price_3_text, R.id.p_country_text, R.id.p_type_text));
		assertEquals("活动价:", ((TextView) list.getChildAt(1).findViewById(R.id.p_price_3_text)).getText().toString());

		checkSortsPagesAndRefresh(screen);

		// tapping the selected tile sends nothing
		ListAdapter shown = list.getAdapter();
		// Sold is already the active sort, so this tap loads nothing, as the unchanged adapter
		// shows.
		screen.findViewById(R.id.pl_sort_item_1).performClick();
		settle();
		assertSame(shown, list.getAdapter());

		list.getChildAt(1).performClick();
		Intent detail = next(screen);
		assertEquals(RiritaoProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 opens product 101 and passes its promotion id as pId.
		assertEquals("101", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("pId"));
	}

	@Test
	public void keywordSearchListsMatchesSortsPagesAndRefreshes() throws Exception {
		RiritaoSearchActivity categories = open(RiritaoSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RiritaoSearchActivity.class));
		RiritaoSearchProductListActivity screen = open(RiritaoSearchProductListActivity.class,
				search(categories, "面膜"));
		assertEquals("面膜", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals(MASKS_BY_SOLD, texts((ListView) screen.findViewById(R.id.pl_listview), R.id.p_title_text));
		checkSortsPagesAndRefresh(screen);
	}

	@Test
	public void emptyCategoryAndUnmatchedKeyShowNoDataOverlay() throws Exception {
		RiritaoSearchDetailActivity page = categoryPage(1);
		RiritaoProductListActivity empty = open(RiritaoProductListActivity.class, childCategory(page, 2));
		assertEquals("美妆护肤-彩妆", ((TextView) empty.findViewById(R.id.title_text)).getText().toString());
		assertTrue(noData(empty));
		assertEquals(0, ((ListView) empty.findViewById(R.id.pl_listview)).getCount());

		// from the category page's own search field; a key over 10 characters is cut in the title
		RiritaoSearchProductListActivity none = open(RiritaoSearchProductListActivity.class,
				search(page, "不存在的商品名称关键字"));
		// The 11-character key is cut to its first 10 characters followed by three dots.
		assertEquals("不存在的商品名称关键...", ((TextView) none.findViewById(R.id.title_text)).getText().toString());
		assertTrue(noData(none));
		assertNull(((ListView) none.findViewById(R.id.pl_listview)).getAdapter());
		// the overlay leaves the title bar, with its back button, uncovered
		View cover = ((ViewGroup) none.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find")).getChildAt(0);
		// The overlay's first child starts where the title bar ends, and a positive top shows that
		// the bar has height.
		assertEquals(none.findViewById(R.id.title_layout).getBottom(), cover.getTop());
		assertTrue(cover.getTop() > 0);
	}

	/**
	 * Both list screens show the 面膜 products (5, pages of 4) sorted by sold count: the price tile
	 * sorts ascending, then descending; the footer adds page 2 and an empty page 3 keeps the list;
	 * pull-down gives page 1 again.
	 */
	private static void checkSortsPagesAndRefresh(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.pl_listview);
		View pull = screen.findViewById(R.id.pull_refresh_view);
		// Dragging from 600 up to 100 loads the next page: 4 rows plus 1 make 5.
		drag(pull, 600, 100);
		assertEquals(5, list.getCount());
		assertEquals("胶原蛋白面膜 20片装", texts(list, R.id.p_title_text).get(4));
		// Page 3 is empty, so the count stays 5 and no overlay replaces the list.
		drag(pull, 600, 100);
		assertEquals(5, list.getCount());
		assertFalse(noData(screen));

		screen.findViewById(R.id.pl_sort_item_2).performClick();
		settle();
		// Choosing the price tile starts again at page 1, so only 4 prices show.
		assertEquals(Arrays.asList("¥55.0", "¥59.0", "¥79.0", "¥85.0"), texts(list, R.id.p_price_4_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pl_sort_item_2_flag).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pl_sort_item_1_flag).getVisibility());
		screen.findViewById(R.id.pl_sort_item_2).performClick();
		settle();
		assertEquals(Arrays.asList("¥129.0", "¥85.0", "¥79.0", "¥59.0"), texts(list, R.id.p_price_4_text));
		screen.findViewById(R.id.pl_sort_item_1).performClick();
		settle();
		assertEquals(MASKS_BY_SOLD, texts(list, R.id.p_title_text));

		drag(pull, 600, 100);
		assertEquals(5, list.getCount());
		// Pulling down from 100 to 900 reloads page 1, and the list goes back to the four rows in
		// sold order.
		drag(pull, 100, 900);
		assertEquals(MASKS_BY_SOLD, texts(list, R.id.p_title_text));
	}

	/** Opens the categories screen and taps the top category at position top. */
	private static RiritaoSearchDetailActivity categoryPage(int top) throws Exception {
		RiritaoSearchActivity categories = open(RiritaoSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RiritaoSearchActivity.class));
		((ListView) categories.findViewById(R.id.search_product_listview)).getChildAt(top).performClick();
		// The category list must already show its rows, because the tap uses getChildAt.
		return open(RiritaoSearchDetailActivity.class, next(categories));
	}

	/** Taps the child category at position child on the category page; the product list intent. */
	private static Intent childCategory(RiritaoSearchDetailActivity page, int child) {
		((ListView) page.findViewById(R.id.search_product_listview)).getChildAt(child).performClick();
		return next(page);
	}

	/** Types the key into the screen's search field and presses the keyboard's search action. */
	private static Intent search(Activity screen, String key) {
		EditText field = (EditText) screen.findViewById(R.id.search_edit);
		field.setText(key);
		// Calling onEditorAction runs the field's editor-action listener just as the keyboard's
		// search key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return next(screen);
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void settle() throws Exception {
		RiritaoHost.waitForRequests();
		// Advancing the main clock 200 ms runs delayed posts, and the second wait covers requests
		// those posts start.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		RiritaoHost.waitForRequests();
	}

	/** A finger drag on the pull view: down at fromY, moves to toY, up. */
	private static void drag(View view, int fromY, int toY) throws Exception {
		long t = SystemClock.uptimeMillis();
		// For a drag from 600 to 100 the moves pass 500, 400, 300, 200 and 100, 10 ms apart, and
		// the up event comes 60 ms after down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 5; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * step / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
		// Settling after the drag lets the load or refresh it triggered finish before assertions.
		settle();
	}

	private static boolean noData(Activity screen) {
		return screen.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find") != null;
	}

	/** The text of view id in each row the list's adapter gives. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// getView with a null convert view builds every row the adapter has, including rows off
		// screen that getChildAt would miss.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list), id));
		}
		return out;
	}

	private static List<String> texts(View row, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}
}
