/*
 * Shows one product's detail and lets the user pick a quantity, add it to the cart or share it.
 * onCreate reads "id" and "pId" from the intent, scales and binds the views, and starts the detail
 * request. On a true result, setProductInfo loads the product from the local database, fills the
 * views and fixes the unit price. Typing and the minus and plus buttons all clamp the quantity to
 * 1..500 and refresh the total. Sharing goes through SinaWeiBoApi, which authorizes first when the
 * app is absent and the user is not yet authorized; onActivityResult hands the result back to the
 * API and onAuthSuccess resumes the share.
 */
package com.ww.riritao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.exception.WeiboException;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadProducDetail;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.sina.weibo.SinaWeiBoApi;
import com.ww.riritao.view.RiritaoShareViewUtil;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

public class RiritaoProductDetailActivity extends RiritaoActivity implements SinaWeiBoApi.SinaAuthListener {

	/**
	 * Product id from the intent, used both for the request and for the database lookup.
	 */
	private String id;
	private String pId;

	private SinaWeiBoApi weiBoApi;

	/**
	 * Stays null until setProductInfo finds a database row, which is why adding to the cart checks
	 * it.
	 */
	private ProductItem mProduct;

	/**
	 * Unit price text, either the promotion price or the member price, set in setProductInfo and
	 * parsed by setTotalPrice.
	 */
	private String priceString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_product_detail);
		id = getIntent().getStringExtra("id");
		pId = getIntent().getStringExtra("pId");
		weiBoApi = new SinaWeiBoApi(this);
		initViews();
		getProductInfo();
	}

	private ImageView mImageView;
	private TextView mPriceTypeTextView;
	private TextView mSalePriceTextView;
	private TextView mDeafultPriceTextView;
	private TextView mTitleTextView;
	private TextView mSoldCountTextView;
	private TextView mWeightTextView;
	private TextView mFreightTextView;
	private TextView mDetailLabelTextView;
	private TextView mDetailTextView;
	private ImageView mDelBtn;
	private ImageView mAddBtn;
	private EditText mEditTextView;
	private TextView mTotalPriceTextView;

	/**
	 * Holds the full detail-image string, separators included, and is handed as is to the image
	 * viewer.
	 */
	private String imageUrl = "";

	/**
	 * Kept between 1 and 500 by the text watcher and by checkBuyCount.
	 */
	private int wantBuyCount = 1;

	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backRelativeLayout, 1);
		backRelativeLayout.setOnClickListener(this);

		ImageView backBtnImageView = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(backBtnImageView, 1);
		findViewById(R.id.title_right_btn_img).setOnClickListener(this);
		WWScreenUtil.scaleProcess(findViewById(R.id.title_right_btn_img), 1);
		
		TextView textView = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(textView, 1);

		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleTextView, 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.p_img_view), 1);
		findViewById(R.id.p_img_bg).setOnClickListener(this);
		WWScreenUtil.scaleProcess(findViewById(R.id.p_img_bg), 1);

		mImageView = (ImageView) findViewById(R.id.p_img);
		WWScreenUtil.scaleProcess(mImageView, 1);

		ImageView flagImageView = (ImageView) findViewById(R.id.p_flag);
		WWScreenUtil.scaleProcess(flagImageView, 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.p_price_bg), 1);

		ImageView button = (ImageView) findViewById(R.id.p_add_shopingcar);
		button.setOnClickListener(this);
		WWScreenUtil.scaleProcess(button, 1);

		mPriceTypeTextView = (TextView) findViewById(R.id.p_price_1);
		WWScreenUtil.scaleProcessTextView(mPriceTypeTextView, 1);

		mSalePriceTextView = (TextView) findViewById(R.id.p_price_2);
		mSalePriceTextView.getPaint().setFakeBoldText(true);
		WWScreenUtil.scaleProcessTextView(mSalePriceTextView, 1);

		textView = (TextView) findViewById(R.id.p_price_3);
		WWScreenUtil.scaleProcessTextView(textView, 1);

		mDeafultPriceTextView = (TextView) findViewById(R.id.p_price_4);
		mDeafultPriceTextView.getPaint().setStrikeThruText(true);
		WWScreenUtil.scaleProcessTextView(mDeafultPriceTextView, 1);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.p_content_view);
		WWScreenUtil.scaleProcess(contentLayout, 3);
		// The bottom padding of 200 goes through the same scaler, so it tracks the other scaled
		// sizes.
		contentLayout.setPadding(0, 0, 0, WWScreenUtil.getScalePxValue(200));

		mTitleTextView = (TextView) findViewById(R.id.p_text_1);
		WWScreenUtil.scaleProcessTextView(mTitleTextView, 0);

		mSoldCountTextView = (TextView) findViewById(R.id.p_text_2);
		WWScreenUtil.scaleProcessTextView(mSoldCountTextView, 0);

		WWScreenUtil.scaleProcess(findViewById(R.id.p_text_layout_1), 0);

		mWeightTextView = (TextView) findViewById(R.id.p_text_3);
		WWScreenUtil.scaleProcessTextView(mWeightTextView, 1);

		mFreightTextView = (TextView) findViewById(R.id.p_text_4);
		WWScreenUtil.scaleProcessTextView(mFreightTextView, 1);

		textView = (TextView) findViewById(R.id.p_text_5);
		textView.setOnClickListener(this);
		textView.getPaint().setUnderlineText(true);
		WWScreenUtil.scaleProcessTextView(textView, 0);

		mDetailLabelTextView = (TextView) findViewById(R.id.p_text_6);
		WWScreenUtil.scaleProcessTextView(mDetailLabelTextView, 0);

		mDetailTextView = (TextView) findViewById(R.id.p_text_7);
		WWScreenUtil.scaleProcessTextView(mDetailTextView, 0);

		WWScreenUtil.scaleProcess(findViewById(R.id.p_bt_view), 1);

		mDelBtn = (ImageView) findViewById(R.id.p_del_btn);
		mDelBtn.setOnClickListener(this);
		WWScreenUtil.scaleProcess(mDelBtn, 1);

		mAddBtn = (ImageView) findViewById(R.id.p_add_btn);
		mAddBtn.setOnClickListener(this);
		WWScreenUtil.scaleProcess(mAddBtn, 1);

		mEditTextView = (EditText) findViewById(R.id.p_edit);
		WWScreenUtil.scaleProcessTextView(mEditTextView, 1);
		WWUitls.checkEditLightIndex(mEditTextView);

		textView = (TextView) findViewById(R.id.p_bt_text_1);
		WWScreenUtil.scaleProcessTextView(textView, 1);

		mTotalPriceTextView = (TextView) findViewById(R.id.p_bt_text_2);
		mTotalPriceTextView.getPaint().setFakeBoldText(true);
		WWScreenUtil.scaleProcessTextView(mTotalPriceTextView, 1);

		mEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Input 650 becomes 500 with a toast, and 0 becomes 1. Rewriting the text fires this
			// watcher again, but the second pass sees an in-range value and changes nothing, so it
			// does not loop.
			@Override
			public void afterTextChanged(Editable s) {
				int count = WWUitls.string2Int(mEditTextView.getText().toString());
				if (count > 500) {
					count = 500;
					mEditTextView.setText("" + count);
					WWUitls.checkEditLightIndex(mEditTextView);
					WWUitls.showToastWithMessage(RiritaoProductDetailActivity.this, "购买数量超过上限");
				} else if (count == 0) {
					count = 1;
					mEditTextView.setText("" + count);
					WWUitls.checkEditLightIndex(mEditTextView);
				}
				wantBuyCount = count;
				setTotalPrice();
			}
		});
	}

	/**
	 * The server's promotion id, not pId, picks the database row, and any failure leaves mProduct
	 * null.
	 */
	private void getProductInfo() {
		HttpRequestThreadProducDetail requestThreadProducDetail = new HttpRequestThreadProducDetail(this,
				HttpRequestConfig.ApiConfig.API_PRODUCT_DETAIL, true);
		requestThreadProducDetail.setProductId(id);
		requestThreadProducDetail.setPromotionId(pId);
		requestThreadProducDetail.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestSuccess(Object responseObject) {
				if (responseObject != null) {
					ResponseMsg responseMsg = (ResponseMsg) responseObject;
					if (responseMsg. getResult()) {
						setProductInfo(responseMsg.getPromotionId());
					}
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFail(int errorCode) {

			}
		});
		requestThreadProducDetail.start();
	}
	
	/**
	 * promotionId is the id the server returned. If the database has no matching row, nothing is
	 * filled in and priceString stays unset.
	 */
	private void setProductInfo(String promotionId) {
		mProduct = DBHelper.getInstance(this).getProductDetail(id, promotionId);
		if (mProduct != null) {
			imageUrl = mProduct.getDetailImageStr();
			// The pattern matches a literal triple pipe, so "a.jpg|||b.jpg" gives "a.jpg" first,
			// and only that first image is shown.
			String[] urls = Utils.explode(imageUrl, "\\|\\|\\|");
			if (urls != null && urls.length > 0) {
				ImageLoader.getInstance().displayImage(urls[0], mImageView, RIRITAO_LONG_IMG);
			}
			mDeafultPriceTextView.setText("¥" + mProduct.getListPrice());

			// The label, the shown price and priceString all follow the same branch, so the total
			// always uses the price on screen.
			if ("1".equals(mProduct.getIsPromotion())) {
				mPriceTypeTextView.setText("活动价:");
				mSalePriceTextView.setText("¥" + mProduct.getPromotionPrice());
				priceString = mProduct.getPromotionPrice();
			} else {
				mPriceTypeTextView.setText("日日淘:");
				mSalePriceTextView.setText("¥" + mProduct.getMemberPrice());
				priceString = mProduct.getMemberPrice();
			}
			mTitleTextView.setText("" + mProduct.getTitle());
			mSoldCountTextView.setText("已售出 " + mProduct.getTotalSold() + " 件");
			// Weight text comes from getPoint and freight text from getTotalComment, each parsed
			// as a double.
			mWeightTextView.setText("商品重量\n" + WWUitls.string2Double(mProduct.getPoint()) + " g");
			mFreightTextView.setText("预估运费\n" + WWUitls.string2Double(mProduct.getTotalComment()) + " 元");
			mDetailTextView.setText("" + mProduct.getDetail());

			// Every load starts the quantity again at one and works out the total from the new
			// unit price.
			wantBuyCount = 1;
			setTotalPrice();
		}
	}

	/**
	 * A count of 1 minus one gives 0 and is raised to 1, and 500 plus one gives 501 and is cut to
	 * 500 with a toast. Setting the text then triggers the watcher, which sees the same in-range
	 * value.
	 */
	private void checkBuyCount(int count) {
		if (count <= 0) {
			count = 1;
		}
		if (count > 500) {
			count = 500;
			WWUitls.showToastWithMessage(this, "购买数量超过上限");
		}
		wantBuyCount = count;
		mEditTextView.setText("" + count);
		WWUitls.checkEditLightIndex(mEditTextView);
		setTotalPrice();
	}

	private void setTotalPrice() {
		// The count times the parsed unit price is formatted by Utils.getPrice; for example, 3 and
		// "19.9" give three times 19.9f before formatting.
		mTotalPriceTextView.setText("¥" + Utils.getPrice("" + wantBuyCount * WWUitls.string2Float(priceString)));
	}

	private void showAddCarDialog() {
		// The positive button has no listener, so it only closes the dialog, while the negative
		// button opens the cart.
		AlertDialog alertDialog = new AlertDialog.Builder(
				RiritaoProductDetailActivity.this).setMessage("商品已经添加到购物车。").setPositiveButton("继续购物", null)
				.setNegativeButton("去购物车", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(RiritaoProductDetailActivity.this, RiritaoShopingCarActivity.class));
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;
		case R.id.title_right_btn_img:
			final RiritaoShareViewUtil shareViewUtil = new RiritaoShareViewUtil(this, mProduct);
			shareViewUtil.showSharePopupWindow(findViewById(R.id.root_view_layout));
			break;
		case R.id.p_add_shopingcar:
			// the product is only set once the detail request has succeeded
			if (wantBuyCount > 0 && mProduct != null) {
				// The count is written onto the shared mProduct object, so each insert carries the
				// quantity chosen at that moment.
				mProduct.setCount(wantBuyCount);
				DBHelper.getInstance(RiritaoProductDetailActivity.this).insertBuyCar(mProduct);
				showAddCarDialog();
			}
			break;
		case R.id.p_img_bg: {
			Intent intent = new Intent(this, ImageScanActivity.class);
			intent.putExtra("imgUrl", imageUrl);
			startActivity(intent);
			break;
		}
		case R.id.p_text_5:
			showPopuDialog(POPUDIALOG_PRODUCT_SEND_INFO, getResources().getString(R.string.post_price_info));
			break;
		case R.id.p_del_btn:
			checkBuyCount(wantBuyCount - 1);
			break;
		case R.id.p_add_btn:
			checkBuyCount(wantBuyCount + 1);
			break;
		default:
			break;
		}
	}
	
	private Bitmap mBitmap;

	/**
	 * Only a non-null bitmap replaces mBitmap, so a call with null reuses the last one given. When
	 * authorization is needed, this activity becomes the listener and the share resumes in
	 * onAuthSuccess.
	 */
	public void shareObjectToSinaWeibo(Bitmap bitmap) {
		if(bitmap != null){
			mBitmap = bitmap;
		}
		if (weiBoApi.isSinaWeiboAppInstalled()) {
			shareWithSina();
		} else {
			if (weiBoApi.isAuth()) {
				shareWithSina();
			} else {
				weiBoApi.setSinaAuthListener(this);
				weiBoApi.sosAuth();
			}
		}
	}

	private void shareWithSina() {
		if(mBitmap != null){
			// The image is scaled to 175 by 175 before sending, and with no bitmap the same text
			// is sent without an image.
			Bitmap bmp = Bitmap.createScaledBitmap(mBitmap, 175, 175, true);
			String msg = new StringBuilder().append(mProduct.getTitle())
					.append(" \n").append("我正在日日淘选购全球正品商品，快来下载吧！")
					.append("http://download.example").toString();
			weiBoApi.sendMultiMessage(msg, bmp);
		}else{
			String msg = new StringBuilder().append(mProduct.getTitle())
					.append(" \n").append("我正在日日淘选购全球正品商品，快来下载吧！")
					.append("http://download.example").toString();
			weiBoApi.sendMultiMessage(msg, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the API so it can finish an authorization started by sosAuth.
		weiBoApi.notifyAuthorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onAuthSuccess(boolean success, Bundle values) {
		if (success) {
			shareWithSina();
		}
	}

	@Override
	public void onAuthCancel() {

	}

	@Override
	public void onAuthException(WeiboException e) {

	}
}
