/*
 * Robolectric tests of the product detail screen and what it opens: the image viewer, the freight
 * dialog, quantity and cart, and the share popup, all against TestBackend. Screens are reached
 * through the mask list as a user would, or by building the detail intent directly with detail(id,
 * pId). open first checks that the intent names the expected class, then hands it to
 * RiritaoHost.open. Images load in the background, so checks poll a pixel colour through
 * waitForColour. fresh clears DBHelper's instance and the static fields where StandInWXAPI and
 * StandInWeibo keep their last request, so each share assertion sees only what the current test
 * sent.
 */
package com.ww.riritao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.sina.weibo.sdk.StandInWeibo;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ShoppingCarItem;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Product detail, image viewer, freight note, quantity and cart, sharing; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/**
	 * Slogan appended after the product title in both the WeChat description and the Weibo text.
	 */
	private static final String SLOGAN = "我正在日日淘选购全球正品商品，快来下载吧！";

	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		TestBackend.start();
	}

	@Before
	public void fresh() {
		DBHelper.mDBHelper = null;
		StandInWXAPI.lastRequest = null;
		StandInWeibo.lastText = null;
		StandInWeibo.lastToken = null;
		StandInWeibo.lastImage = null;
	}

	/**
	 * Rows pass the product id and a pId of "0" without a promotion or "1" with one. The detail
	 * then shows the matching price label, prices, sold count, weight, freight and image.
	 */
	@Test
	public void detailFromProductRowsWithAndWithoutPromotion() throws Exception {
		RiritaoProductListActivity masks = masks();

		row(masks, "竹炭清洁面膜").performClick();
		Intent next = shadowOf(masks).getNextStartedActivity();
		assertEquals("103", next.getStringExtra("id"));
		assertEquals("0", next.getStringExtra("pId"));
		RiritaoProductDetailActivity plain = open(RiritaoProductDetailActivity.class, next);
		assertEquals("竹炭清洁面膜", text(plain, R.id.p_text_1));
		assertEquals("日日淘:", text(plain, R.id.p_price_1));
		assertEquals("¥59.0", text(plain, R.id.p_price_2));
		assertEquals("¥75.0", text(plain, R.id.p_price_4));
		// The sold count is read from the backend instead of being fixed, so it matches the
		// backend's current figure.
		assertEquals("已售出 " + TestBackend.sold("103") + " 件", text(plain, R.id.p_text_2));
		assertEquals("商品重量\n120.0 g", text(plain, R.id.p_text_3));
		assertEquals("预估运费\n130.0 元", text(plain, R.id.p_text_4));
		assertEquals("竹炭吸附毛孔污垢。", text(plain, R.id.p_text_7));
		assertEquals("1", text(plain, R.id.p_edit));
		assertEquals("¥59.0", text(plain, R.id.p_bt_text_2));
		// The colour of pixel (5, 5) tells which product image was drawn.
		waitForColour((ImageView) plain.findViewById(R.id.p_img), 0xff757575);

		row(masks, "保湿补水面膜 10片装").performClick();
		next = shadowOf(masks).getNextStartedActivity();
		assertEquals("101", next.getStringExtra("id"));
		assertEquals("1", next.getStringExtra("pId"));
		RiritaoProductDetailActivity promoted = open(RiritaoProductDetailActivity.class, next);
		assertEquals("保湿补水面膜 10片装", text(promoted, R.id.p_text_1));
		assertEquals("活动价:", text(promoted, R.id.p_price_1));
		assertEquals("¥79.0", text(promoted, R.id.p_price_2));
		assertEquals("¥128.0", text(promoted, R.id.p_price_4));
		assertEquals("已售出 " + TestBackend.sold("101") + " 件", text(promoted, R.id.p_text_2));
		assertEquals("¥79.0", text(promoted, R.id.p_bt_text_2));
		waitForColour((ImageView) promoted.findViewById(R.id.p_img), 0xfff48fb1);
	}

	@Test
	public void detailImageOpensViewerOnThatImage() throws Exception {
		RiritaoProductDetailActivity detail = detail("103", "0");
		// TestBackend.start returns the base URL; image URLs are built from it.
		String first = TestBackend.start() + "img/p103_d1.png";
		detail.findViewById(R.id.p_img_bg).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// All detail image URLs are passed in one extra, joined by "|||".
		assertEquals(first + "|||" + TestBackend.start() + "img/p103_d2.png", next.getStringExtra("imgUrl"));

		ImageScanActivity scan = open(ImageScanActivity.class, next);
		ViewPager pager = (ViewPager) scan.findViewById(R.id.imagescan_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Viewer pages carry their image URL as the tag, so the first page is found by its URL.
		ImageView page = (ImageView) pager.findViewWithTag(first);
		waitForColour(page, 0xff757575);
	}

	@Test
	public void freightNoteOpensBlueDialogClosedByButtonOrOutsideTap() throws Exception {
		RiritaoProductDetailActivity detail = detail("103", "0");
		detail.findViewById(R.id.p_text_5).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		assertEquals("运费说明", ((TextView) note.findViewById(R.id.d_title_text)).getText().toString());
		assertEquals(detail.getString(R.string.post_price_info), ((TextView) note.findViewById(R.id.d_text)).getText().toString());
		assertEquals(detail.getResources().getColor(R.color.dialog_title_color_blue),
				((ColorDrawable) note.findViewById(R.id.d_title_view).getBackground()).getColor());
		note.findViewById(R.id.d_close_btn_layout).performClick();
		assertFalse(note.isShowing());

		detail.findViewById(R.id.p_text_5).performClick();
		note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		// A touch outside the dialog closes it, just as the close button does.
		note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(note.isShowing());
	}

	@Test
	public void countAddedToCartAndCartShowsIt() throws Exception {
		TestBackend.signIn(app);
		RiritaoProductDetailActivity detail = detail("101", "1");
		// Two taps take the count from 1 to 3, and the total follows: 3 × 79 = 237.
		detail.findViewById(R.id.p_add_btn).performClick();
		detail.findViewById(R.id.p_add_btn).performClick();
		assertEquals("3", text(detail, R.id.p_edit));
		assertEquals("¥237.0", text(detail, R.id.p_bt_text_2));
		detail.findViewById(R.id.p_add_shopingcar).performClick();

		AlertDialog added = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("商品已经添加到购物车。", ((TextView) added.findViewById(android.R.id.message)).getText().toString());
		// The cart is kept in the local database, so one line with count 3 proves the add.
		List<ShoppingCarItem> cart = DBHelper.getInstance(detail).getShoppingCarList();
		assertEquals(1, cart.size());
		assertEquals("101", cart.get(0).getId());
		assertEquals(3, cart.get(0).getCount());

		// The dialog's negative button opens the cart screen.
		added.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		RiritaoShopingCarActivity car = open(RiritaoShopingCarActivity.class, shadowOf(detail).getNextStartedActivity());
		// Waits until the cart total is filled in, because the cart fills in the background.
		waitFor(() -> !text(car, R.id.sc_bt1_text_2).isEmpty());
		assertEquals("保湿补水面膜 10片装", text(car, R.id.p_title_text));
		assertEquals("3", text(car, R.id.p_bt_edit));
		assertEquals("¥237.0", text(car, R.id.sc_bt1_text_2));
	}

	@Test
	public void countStaysWithinOneTo500() throws Exception {
		RiritaoProductDetailActivity detail = detail("103", "0");
		TextView count = (TextView) detail.findViewById(R.id.p_edit);
		// Minus at 1 stays at 1.
		detail.findViewById(R.id.p_del_btn).performClick();
		assertEquals("1", text(detail, R.id.p_edit));
		assertEquals("¥59.0", text(detail, R.id.p_bt_text_2));

		// Typing above the limit sets the count back to 500 and shows a toast; the total is 500 ×
		// 59 = 29500.
		count.setText("600");
		assertEquals("500", text(detail, R.id.p_edit));
		assertEquals("¥29500.0", text(detail, R.id.p_bt_text_2));
		assertEquals("购买数量超过上限", ShadowToast.getTextOfLatestToast());
		// Clears toasts so the next assertion proves that the plus tap at 500 shows the toast
		// itself.
		ShadowToast.reset();
		detail.findViewById(R.id.p_add_btn).performClick();
		assertEquals("500", text(detail, R.id.p_edit));
		assertEquals("购买数量超过上限", ShadowToast.getTextOfLatestToast());

		// Zero and empty input both reset the count to 1 and the total to one unit.
		count.setText("0");
		assertEquals("1", text(detail, R.id.p_edit));
		count.setText("");
		assertEquals("1", text(detail, R.id.p_edit));
		assertEquals("¥59.0", text(detail, R.id.p_bt_text_2));
	}

	/**
	 * Product 103 is requested under promotion 1, which does not contain it. The screen stays
	 * blank, and adding to the cart neither opens a dialog nor stores a line.
	 */
	@Test
	public void productNotInThatPromotionShowsNothingAndAddsNothing() throws Exception {
		RiritaoProductDetailActivity detail = detail("103", "1");
		assertEquals("", text(detail, R.id.p_text_1));
		assertEquals("", text(detail, R.id.p_price_2));
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.p_add_shopingcar).performClick();
		assertTrue(before == ShadowDialog.getLatestDialog());
		assertTrue(DBHelper.getInstance(detail).getShoppingCarList().isEmpty());
	}

	/**
	 * Runs with native graphics, so bitmaps are really decoded and the share can build the WeChat
	 * thumbnail and the Weibo image.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareToWeChatTimelineAndChatAndToWeiboAfterAuthorisation() throws Exception {
		// reached from the list once its row has drawn the image: the share decodes that file from the disk cache
		RiritaoProductListActivity masks = masks();
		View row = row(masks, "竹炭清洁面膜");
		waitForColour((ImageView) row.findViewById(R.id.p_img), 0xff757575);
		// Confirms that the row's image reached the disk cache before the detail opens.
		assertNotNull(DiskCacheUtils.findInCache(TestBackend.start() + "img/p103.png",
				ImageLoader.getInstance().getDiskCache()));
		row.performClick();
		RiritaoProductDetailActivity detail = open(RiritaoProductDetailActivity.class,
				shadowOf(masks).getNextStartedActivity());
		PopupWindow share = openShare(detail);
		View shareView = share.getContentView();
		shareView.findViewById(R.id.s_item_1).performClick();
		// Item 1 sends a webpage message to the timeline with the title, slogan, share link and a
		// thumbnail.
		SendMessageToWX.Req req = StandInWXAPI.lastRequest;
		assertNotNull(req.message.thumbData);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("竹炭清洁面膜", req.message.title);
		assertEquals(SLOGAN, req.message.description);
		assertEquals("http://share.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.transaction.startsWith("webpage"));

		shareView.findViewById(R.id.s_item_3).performClick();
		// Item 3 sends the same message to a chat session instead.
		assertEquals(SendMessageToWX.Req.WXSceneSession, StandInWXAPI.lastRequest.scene);
		assertEquals("竹炭清洁面膜", StandInWXAPI.lastRequest.message.title);
		assertNotNull(StandInWXAPI.lastRequest.message.thumbData);

		shareView.findViewById(R.id.s_item_2).performClick();
		// With no token stored, item 2 authorises first, keeps the new token in the sina_weibo
		// preferences and sends text with an image.
		assertEquals("竹炭清洁面膜 \n" + SLOGAN + "http://download.example", StandInWeibo.lastText);
		assertEquals("stand-in-token-YOUR_WEIBO_APP_KEY", StandInWeibo.lastToken);
		assertEquals(175, StandInWeibo.lastImage.getWidth());
		assertEquals("stand-in-token-YOUR_WEIBO_APP_KEY",
				detail.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE).getString("access_token", null));

		shareView.findViewById(R.id.s_close_btn).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void weiboUsesAStoredTokenAndTheShadeClosesTheSharePopup() throws Exception {
		RiritaoProductDetailActivity detail = detail("101", "1");
		// A token that expires a minute ahead is used as it is, without authorising again.
		detail.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE).edit().putString("access_token", "kept-token")
				.putLong("expires_at", System.currentTimeMillis() + 60000).commit();
		PopupWindow share = openShare(detail);
		share.getContentView().findViewById(R.id.s_item_2).performClick();
		assertEquals("kept-token", StandInWeibo.lastToken);
		assertTrue(StandInWeibo.lastText.startsWith("保湿补水面膜 10片装 \n"));

		// Tapping the shade view outside the panel closes the popup.
		share.getContentView().findViewById(R.id.s_canel_view).performClick();
		assertFalse(share.isShowing());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the mask list of the beauty category, as the category screen does. */
	private RiritaoProductListActivity masks() throws Exception {
		// Same title, category and id extras that the category screen puts on the intent.
		Intent list = new Intent(app, RiritaoProductListActivity.class);
		list.putExtra("cTitle", "美妆护肤");
		list.putExtra("cName", "面膜");
		list.putExtra("cId", "11");
		return open(RiritaoProductListActivity.class, list);
	}

	/** Opens the detail screen with the extras RiritaoActivity.productDetail puts. */
	private RiritaoProductDetailActivity detail(String id, String pId) throws Exception {
		Intent intent = new Intent(app, RiritaoProductDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("pId", pId);
		return open(RiritaoProductDetailActivity.class, intent);
	}

	private PopupWindow openShare(Activity detail) {
		detail.findViewById(R.id.title_right_btn_img).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		return share;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Fails here if a screen started a different activity, instead of building the wrong
		// class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return RiritaoHost.open(type, intent);
	}

	private static View row(RiritaoProductListActivity list, String title) {
		ListView rows = (ListView) list.findViewById(R.id.pl_listview);
		// Only visible rows are children, so a title further down the list is reported as missing.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.p_title_text)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Images arrive from the stand-in in the background: waits until the view shows one of that colour. */
	private static void waitForColour(ImageView view, int argb) throws Exception {
		waitFor(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(5, 5) == argb;
		});
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 50 ms intervals, about ten seconds. Idling the main looper each
		// time lets posted image results reach the view.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
