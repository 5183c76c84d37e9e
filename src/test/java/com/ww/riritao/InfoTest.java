/*
 * Robolectric tests reach the app's information screens the way a user does, by tapping home
 * buttons, side menu items and list rows, and check what each screen shows. The next helper builds
 * the activity that the tapped screen started, using the recorded intent. The test backend is
 * started once per class, and host keeps its base URL. assertWebPage compares that URL plus a path
 * with what a page's web view loaded, then fetches the same URL to check that the served page
 * carries the title shown in the title bar. Each test first clears DBHelper's static instance and
 * makes unresolvable implicit intents fail.
 */
package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ww.riritao.database.DBHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Help, agreement, contact, contact detail, product help and my share orders, from their entries. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/**
	 * Base URL returned by TestBackend.start. Expected page addresses are built by appending a
	 * path to it, for example host + "system/helpList".
	 */
	private static String host;

	@BeforeClass
	public static void backend() {
		host = TestBackend.start();
	}

	@Before
	public void setUp() {
		// Drops the DBHelper instance kept in a static field by an earlier test, because each
		// Robolectric test runs with a new application.
		DBHelper.mDBHelper = null;
		// Implicit intents no installed app takes fail as on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/**
	 * The help page is reached from the home button and from menu item 8; the agreement page is
	 * reached through login, then register, then the agreement text.
	 */
	@Test
	public void helpFromHomeAndMenuLoadsHelpListAndAgreementLoadsAgmt() throws Exception {
		Activity help = next(tap(home(), R.id.btn_7_img));
		assertWebPage(help, "system/helpList", "帮助中心");

		// The menu route must land on the same help activity. Only its class is checked, because
		// the loaded page was already verified through the home route.
		assertEquals(RiritaoHelpActivity.class, next(menu(R.id.rm_item_8)).getClass());

		Activity login = open(RiritaoUserLoginAcitivty.class, new Intent());
		Activity regist = next(tap(login, R.id.l_regist_img));
		Activity agmt = next(tap(regist, R.id.r_text_2));
		assertWebPage(agmt, "system/agmt", "使用协议");
	}

	@Test
	public void webPagesGoBackThroughHistoryThenCloseBlank() {
		// Both web page activities use the h_webview id and the same back handling, so one loop
		// checks each of them.
		for (Class<? extends Activity> type : List.of(RiritaoHelpActivity.class, RiritaoUseAgmtActivity.class)) {
			Activity page = open(type, new Intent());
			ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.h_webview));
			// A link followed inside the page leaves history: title back and the back key walk it.
			web.setCanGoBack(true);
			// One tap on the title back button and one back key press must each call goBack,
			// giving a count of 2. The page stays open and no blank data is loaded.
			tap(page, R.id.title_left_btn_layout);
			assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(2, web.getGoBackInvocations());
			assertFalse(page.isFinishing());
			assertNull(web.getLastLoadData());

			// Once the history is used up, the title back button finishes the activity, and the
			// last data loaded into the web view is empty.
			web.setCanGoBack(false);
			tap(page, R.id.title_left_btn_layout);
			assertTrue(page.isFinishing());
			assertEquals("", web.getLastLoadData().data);
		}
	}

	@Test
	public void contactRowsStartQqChatsFromHomeAndMenu() {
		// Registers an activity that handles VIEW intents on the mqqwpa scheme. Without it,
		// checkActivities(true) from setUp makes the chat intent fail to resolve, which the next
		// test relies on.
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mqqwpa");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, filter);

		Activity contacts = next(tap(home(), R.id.btn_8_img));
		// texts walks each row in order and collects its non-empty TextViews, so these four
		// strings are two rows of a title and a subtitle each.
		assertEquals("[1号QQ客服小桃子, 售后客服, 2号QQ客服商务洽谈接洽, 商务洽谈]", texts(contacts.findViewById(R.id.ct_listview)).toString());
		ListView rows = (ListView) contacts.findViewById(R.id.ct_listview);
		// Row i opens a chat whose uin ends in i + 1: row 0 gives 1000000001 and row 1 gives
		// 1000000002.
		for (int i = 0; i < 2; i++) {
			rows.getChildAt(i).performClick();
			Intent chat = shadowOf(contacts).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, chat.getAction());
			assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000000" + (i + 1) + "&version=1&src_type=web", chat.getDataString());
			// assertEquals on the whole flag word means NEW_TASK must be the only flag set.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chat.getFlags());
		}
		// No toast means neither click fell back to the no-QQ message.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(RiritaoContactListActivity.class, next(menu(R.id.rm_item_6)).getClass());
	}

	/**
	 * No handler for the chat scheme is registered here, so the row click starts nothing and shows
	 * the message instead.
	 */
	@Test
	public void contactWithoutQqShowsTheMessage() {
		RiritaoContactListActivity contacts = open(RiritaoContactListActivity.class, new Intent());
		((ListView) contacts.findViewById(R.id.ct_listview)).getChildAt(1).performClick();
		assertNull(shadowOf(contacts).getNextStartedActivity());
		assertEquals("联系客服功能仅支持最新版本的QQ。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The wish row is found by its text among the category rows that the search screen's first row
	 * opens. Its product help page must show the same heading and close from the title back
	 * button.
	 */
	@Test
	public void contactDetailAndWishRowProductHelpOpenAndGoBack() {
		// Nothing in the app starts the contact detail page: it is opened directly.
		Activity detail = open(RiritaoContactDetailActivity.class, new Intent());
		assertTrue(texts(detail.findViewById(R.id.root_view_layout)).contains("日日淘客服中心"));
		assertTrue(tap(detail, R.id.title_left_btn_layout).isFinishing());

		Activity search = next(tap(home(), R.id.btn_3_img));
		waitForRequests();
		((ListView) search.findViewById(R.id.search_product_listview)).getChildAt(0).performClick();
		Activity categories = next(search);
		ListView rows = (ListView) categories.findViewById(R.id.search_product_listview);
		// Every visible row is scanned, and the last row containing the heading wins. Rows outside
		// the visible area are not children and cannot match.
		View wish = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains("心愿商品下单流程")) {
				wish = rows.getChildAt(i);
			}
		}
		assertNotNull("wish row", wish);
		wish.performClick();
		Activity productHelp = next(categories);
		assertEquals(RiritaoProductHelpActivity.class, productHelp.getClass());
		assertTrue(texts(productHelp.findViewById(R.id.root_view_layout)).contains("心愿商品下单流程"));
		assertTrue(tap(productHelp, R.id.title_left_btn_layout).isFinishing());
	}

	/**
	 * The share list starts with an empty adapter, so the screen adds an overlay, found by its
	 * data_not_find tag, that must be shown and must read "暂无数据".
	 */
	@Test
	public void myShareOrdersFromMenuShowEmptyListWithNoDataOverlay() {
		Activity shares = next(menu(R.id.rm_item_7));
		assertEquals(RiritaoMyShareOrderActivity.class, shares.getClass());
		assertEquals(0, ((ListView) shares.findViewById(R.id.la_listview)).getAdapter().getCount());
		View overlay = shares.findViewById(R.id.root_view_layout).findViewWithTag("data_not_find");
		assertTrue(overlay.isShown());
		assertEquals("[暂无数据]", texts(overlay).toString());
		assertTrue(tap(shares, R.id.title_left_btn_layout).isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume. visible attaches the window, so performClick,
		// isShown and child layout behave as they do on screen.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private static Activity home() {
		// Waits for the home screen's requests, so its buttons and any lists are filled before a
		// test taps them.
		Activity home = open(RiritaoHomeActivity.class, new Intent());
		waitForRequests();
		return home;
	}

	/**
	 * Returns the same activity, so a call can be passed straight to next.
	 */
	private static Activity tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return activity;
	}

	/** Opens the side menu by the title's right button of a product list, then taps the item. */
	private static Activity menu(int item) {
		// The menu items exist only while the sliding menu is open, so the title's right button is
		// tapped and the open state asserted before the item is tapped.
		RiritaoActivity list = open(RiritaoProductListActivity.class,
				new Intent().putExtra("cTitle", "美妆护肤").putExtra("cName", "面膜").putExtra("cId", "11"));
		tap(list, R.id.title_right_btn_layout);
		assertTrue(list.mSlidingMenu.isMenuShowing());
		return tap(list, item);
	}

	/** Builds the activity the given one started last, as the system would. */
	private static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the recorded queue, so each call to next
		// uses up one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		try {
			// The target class comes from the intent's component name. The activity is built with
			// that same intent, so its extras reach it.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void waitForRequests() {
		try {
			// Blocks until the app's background requests to the backend have finished.
			RiritaoHost.waitForRequests();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void assertWebPage(Activity page, String path, String title) throws Exception {
		String url = shadowOf((WebView) page.findViewById(R.id.h_webview)).getLastLoadedUrl();
		assertEquals(host + path, url);
		assertTrue(texts(page.findViewById(R.id.title_layout)).contains(title));
		// Fetches the loaded URL from the backend and requires the page's HTML title to equal the
		// title bar text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
		}
	}

	/**
	 * Depth-first and parent before children, so the order of the texts follows the layout. Empty
	 * TextViews are skipped.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
