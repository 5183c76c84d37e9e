/*
 * Base screen that the other screens extend. It sets up screen scaling on create and can build a
 * sliding side menu whose eight items each open a screen. It also offers shared helpers for the
 * soft keyboard, popup info dialogs, a loading dialog, list height, an empty-data overlay,
 * title-bar clicks and keyboard search. Subclasses call onCreate(Bundle, boolean) to get the menu;
 * openMenu and closeMenu do nothing until it exists. The loading dialog is shown and dismissed
 * through a Handler made in onCreate, and activityIsFinshed stops new loading dialogs once finish
 * or onDestroy has run.
 */
package com.ww.riritao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ww.riritao.view.RiritaoLoadingDialog;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

/**
 * The activity is its own title-bar click listener and editor-action listener, so subclasses can
 * register this on their title buttons and search fields.
 */
public class RiritaoActivity extends SlidingFragmentActivity implements
		IConstans, OnClickListener,OnEditorActionListener {
	
	/**弹出dialog使用类型   活动介绍*/
	public static final int POPUDIALOG_ACTIVE_DESTIONS = 0;
	/**弹出dialog使用类型   商品邮寄说明*/
	public static final int POPUDIALOG_PRODUCT_SEND_INFO = 1;

	/** 用户修改个人信息 */
	public static final int USER_INOF_EDIT = 1002;
	/** 用户登录 */
	public static final int USER_LOGIN_REQUESTCODE = 1003;
	/** 用户交割地（仓库缩写） */
	public static final int USER_DEILVERY_EDIT = 1004;
	/** 用户订单提交 */
	public static final int ORDER_COMMIT = 1005;
	/** 选择交割地 */
	public static final int SELECT_DELIVERY = 1006;
	/** 选择交割仓库 */
	public static final int SELECT_DELIVERY_TYPE = 1007;
	/** 用户切换用户 */
	public static final int CHANGE_USER_LOGIN = 1008;
	/** 用户注册 */
	public static final int USER_REGIST = 1009;
	/** 查看订单详情*/
	public static final int SHOW_ORDER_DETAIL = 1009;

	/**
	 * Stays null until getMenuView runs, which is why openMenu and closeMenu check it first.
	 */
	public SlidingMenu mSlidingMenu;

	/**
	 * Only one loading dialog is tracked at a time; it is replaced only when absent or no longer
	 * showing, and it is set back to null on dismiss.
	 */
	private RiritaoLoadingDialog loadingDialog;

	/**
	 * activity是否被杀死，不执行相关功能
	 */
	public boolean activityIsFinshed;

	/**
	 * Bound to the looper of the thread that runs onCreate, so posted dialog work runs on that
	 * thread whichever thread calls the loading helpers.
	 */
	private Handler handler;

	/**
	 * Plain creation with scaling only and no sliding menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// 初始化调整屏幕显示比例
		WWScreenUtil.setScale(this);
		ScreenUtil_.setScale(this);
	}

	/**
	 * Scaling is set up before getMenuView, which sizes the menu with
	 * WWScreenUtil.getScalePxValue; the menu is built whatever createMenu holds.
	 */
	public void onCreate(Bundle savedInstanceState, boolean createMenu) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// 初始化调整屏幕显示比例
		WWScreenUtil.setScale(this);
		ScreenUtil_.setScale(this);
		// 初始化菜单
		// 菜单模式处理
		getMenuView();
	}

	@Override
	public void finish() {
		// Set before the framework finishes so a later showLoadingAction call no longer posts a
		// dialog.
		activityIsFinshed = true;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		activityIsFinshed = true;
		super.onDestroy();
	}

	/**
	 * 菜单模式处理
	 */
	private SlidingMenu getMenuView() {
		// set the Behind View
		setBehindContentView(R.layout.view_left_menu);
		// Must follow setBehindContentView, since findViewById can reach the menu items only once
		// the behind layout is attached.
		initSlidingViews();
		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		// The offset is a design value passed through the screen scale, so the visible width of
		// the content beside the menu follows the device size.
		mSlidingMenu.setBehindOffset(WWScreenUtil.getScalePxValue(609));
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(2);

		// 开启侧滑菜单渐隐渐现特效
		mSlidingMenu.setFadeEnabled(true);

		mSlidingMenu.setMode(1);
		mSlidingMenu.setOnOpenedListener(new OnOpenedListener() {

			@Override
			public void onOpened() {

			}
		});
		return mSlidingMenu;
	}

	/**
	 * Scales the menu root and binds one shared listener to all eight menu items.
	 */
	private void initSlidingViews() {
		ScreenUtil_.initScale(findViewById(R.id.rm_view));
		RightMenuListener listener = new RightMenuListener();
		findViewById(R.id.rm_item_1).setOnClickListener(listener);
		findViewById(R.id.rm_item_2).setOnClickListener(listener);
		findViewById(R.id.rm_item_3).setOnClickListener(listener);
		findViewById(R.id.rm_item_4).setOnClickListener(listener);
		findViewById(R.id.rm_item_5).setOnClickListener(listener);
		findViewById(R.id.rm_item_6).setOnClickListener(listener);
		findViewById(R.id.rm_item_7).setOnClickListener(listener);
		findViewById(R.id.rm_item_8).setOnClickListener(listener);
	}

	/**
	 * Closes the menu first, then maps the clicked item id to its target screen and starts a new
	 * instance of it on every click.
	 */
	class RightMenuListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			closeMenu();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rm_item_1:
				intent = new Intent(RiritaoActivity.this,
						RiritaoHotProductActivity.class);
				break;
			case R.id.rm_item_2:
				intent = new Intent(RiritaoActivity.this,
						RiritaoActiveActivity.class);
				break;
			case R.id.rm_item_3:
				intent = new Intent(RiritaoActivity.this,
						RiritaoSearchActivity.class);
				break;
			case R.id.rm_item_4:
				intent = new Intent(RiritaoActivity.this,
						RiritaoPersonCenterActivity.class);
				break;
			case R.id.rm_item_5:
				intent = new Intent(
						RiritaoActivity.this, RiritaoShopingCarActivity.class);
				break;
			case R.id.rm_item_6:
				intent = new Intent(RiritaoActivity.this, RiritaoContactListActivity.class);
				break;
			case R.id.rm_item_7:
				intent = new Intent(RiritaoActivity.this, RiritaoMyShareOrderActivity.class);
				break;
			case R.id.rm_item_8:
				intent = new Intent(RiritaoActivity.this, RiritaoHelpActivity.class);
				break;

			default:
				break;
			}
			startActivity(intent);
		}
	}

	public void onRightMenuClicked(int viewId) {

	}

	/**
	 * Opens the menu only when it exists and is not already showing, so repeated calls have no
	 * effect.
	 */
	public void openMenu() {
		if (mSlidingMenu != null && !mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showMenu();
		}
	}

	/**
	 * toggle flips the menu's state with animation, so this closes it only when it is showing;
	 * RightMenuListener calls it while the menu is open.
	 */
	public void closeMenu() {
		if (mSlidingMenu != null)
			mSlidingMenu.toggle(true);
	}

	public void showInput(View foucusAbleView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so pair this with
		// hideInput.
		imm.showSoftInput(foucusAbleView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏输入框，调用前需同步光标到第一个可视区域
	 */
	public void hideInput(View foucusAbleView) {

		// Making the given view focusable and focusing it gives getCurrentFocus a view whose
		// window token can be used to hide the keyboard; if nothing ends up focused, the keyboard
		// is left as is.
		foucusAbleView.setFocusable(true);
		foucusAbleView.setFocusableInTouchMode(true);
		foucusAbleView.requestFocus();

		View _view = getCurrentFocus();
		if (_view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Inflates one shared layout, scales its parts and sets the body text; popuDialog then picks
	 * the title and colour scheme, and other values keep the layout defaults.
	 */
	public void showPopuDialog(int popuDialog, String dialogText) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_view_active_send, null);
		RelativeLayout titleView = (RelativeLayout) dialogView
				.findViewById(R.id.d_title_view);
		WWScreenUtil.scaleProcess(titleView, 1);
		WWScreenUtil.scaleProcess(dialogView.findViewById(R.id.d_scrollview),
				1);
		TextView titleText = (TextView) dialogView
				.findViewById(R.id.d_title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		ImageView closeImg = (ImageView) dialogView.findViewById(R.id.d_close_btn);
		WWScreenUtil.scaleProcess(closeImg, 1);
		RelativeLayout closeLayout = (RelativeLayout) dialogView
				.findViewById(R.id.d_close_btn_layout);
		// The close area dismisses the dialog, and a touch outside it does the same.
		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView dialogTextView = (TextView) dialogView.findViewById(R.id.d_text);
		WWScreenUtil.scaleProcessTextView(dialogTextView, 1);
		dialogTextView.setText(dialogText);

		// For example POPUDIALOG_PRODUCT_SEND_INFO (1) gives a blue close icon and title bar and
		// the shipping-cost title.
		switch (popuDialog) {
		case POPUDIALOG_ACTIVE_DESTIONS:
			closeImg.setBackgroundResource(R.drawable.d_close_red);
			titleView
					.setBackgroundColor(getResources().getColor(R.color.dialog_title_color_red));
			titleText.setText("本次活动说明");
			break;
		case POPUDIALOG_PRODUCT_SEND_INFO:
			closeImg.setBackgroundResource(R.drawable.d_close_blue);
			titleView
					.setBackgroundColor(getResources().getColor(R.color.dialog_title_color_blue));
			titleText.setText("运费说明");
			break;
		}
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Opens the product detail screen, passing the two ids as extras under "id" and "pId".
	 */
	public void productDetail(String id,String pId){
		Intent intent = new Intent(this, RiritaoProductDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("pId", pId);
		startActivity(intent);
	}
	
	/**
	 * 显示loading进程效果
	 */
	public void showLoadingAction(final boolean dimEnable) {
		// The check happens when the call is made, not when the post runs; inside, a dialog that
		// is already showing is kept, so a second call while one is visible does nothing.
		if (!activityIsFinshed)
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = new RiritaoLoadingDialog(
								RiritaoActivity.this, R.style.fullscreen_dialog, dimEnable);
						loadingDialog.show();
					}
				}
			});
	}
	
	/**
	 * Shows the loading dialog without dimming the background.
	 */
	public void showLoadingAction() {
		showLoadingAction(false);
	}

	/**
	 * 去掉dialog
	 */
	public void dissMissLoadingAction() {
		// Posted on the same handler as showLoadingAction, so a show followed by a dismiss runs in
		// that order even when called from another thread; nothing happens if no dialog is
		// tracked.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.cancel();
					loadingDialog = null;
				}
			}
		});
	}
	
	/**
	 * 根据页面中显示Title等信息改变列表框高度
	 * @param listView
	 * @param style 0默认，1有筛选头部
	 */
	public void setListViewHeight(ListView listView,int style){
		// The height is the screen height minus the status bar and the scaled title bar, minus a
		// scaled filter header for style 1; any other style leaves the height at 0. Example: 1920
		// px screen, 75 px status bar, 150 px title and 120 px filter give 1695 for style 0 and
		// 1575 for style 1.
		int heightTitleBar = WWScreenUtil.getScalePxValue((int)getResources().getDimension(R.dimen.activity_title_height));
		int height = 0;
		
		int shaixuanHeight = WWScreenUtil.getScalePxValue(122);
		// 状态栏高度
		int statuHeight = WWUitls.getStatusHeight(this);
		// 总高度，去掉状态栏高度
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightValue = dm.heightPixels-statuHeight;

		switch (style) {
		case 0:
			height = heightValue - heightTitleBar;
			break;
		case 1:
			height = heightValue - heightTitleBar - shaixuanHeight;
			break;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		
		
	}
	
	/**
	 * Needs a RelativeLayout with id root_view_layout; the "data_not_find" tag lets repeated true
	 * calls add only one overlay and lets a false call find and remove it.
	 */
	public void showDataNotFindImg(boolean isShown){
		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root_view_layout);
		if(isShown){
			View addView = rootView.findViewWithTag("data_not_find");
			if(addView == null){
				addView = LayoutInflater.from(RiritaoActivity.this).inflate(R.layout.view_data_not_find, null);
				addView.setTag("data_not_find");
				ScreenUtil_.initScale(addView);
				rootView.addView(addView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		}else{
			View addView = rootView.findViewWithTag("data_not_find");
			if(addView != null){
				rootView.removeView(addView);
			}
		}
	}

	/**
	 * The left title button finishes the screen and the right one opens the side menu; other ids
	 * are ignored.
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			//返回按钮
			case R.id.title_left_btn_layout:
				finish();
				break;
			case R.id.title_right_btn_layout:
				openMenu();
				break;			
			default:
				break;
		}
	}

	/**
	 * The search key opens the search result list with the field text under "cKey"; returning
	 * false leaves the action unconsumed, so the default handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Intent intent = new Intent(RiritaoActivity.this, RiritaoSearchProductListActivity.class);
			intent.putExtra("cKey", v.getText()+"");
			startActivity(intent);

			
			break;
		}
		return false;
	}
}
