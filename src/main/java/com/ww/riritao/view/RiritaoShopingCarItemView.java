/*
 * A shopping-cart row that inflates its layout, scales every child to the screen, and fills it
 * from a ShoppingCarItem in showProdutInfo. The sale price is the promotion price when the
 * promotion flag is "1", and otherwise the member price. It is kept as a string with the list
 * price, so getTotalPrice and getTotalFree can compute this row's share of the cart totals.
 * Quantity edits and checkbox taps write back to the item and call AdapterListener.resetPriceInfos
 * so the parent can recompute. showProdutInfo must run before any edit or tap, because both
 * handlers use item and listener.
 */
package com.ww.riritao.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.R;
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;
import com.ww.wwutils.WWUitls;

public class RiritaoShopingCarItemView extends LinearLayout implements
		IConstans, View.OnClickListener {
	
	/** 选中状态的控件*/
	private ImageView checkBoxImg;
	
	/** 商品图片*/
	private ImageView pImg;
	
	/** 是否置顶*/
	private ImageView pFlag;
	
	/** 售卖数量*/
	private TextView pSaleCountText;
	
	/** 商品简称*/
	private TextView pTitleText;
	
	/** 国家*/
	private TextView pCountryText;
	
	/** 类型*/
	private TextView pTypeText;
	
	/** 默认价格*/
	private TextView pPriceDefaultText;
	
	/** 现在价格*/
	private TextView pPriceText;
	
	/** 数量输入框*/
	private EditText countEidt;
	
	/** 总价*/
	private TextView totalPriceText;
	
	/** 商品数据对象*/
	private ShoppingCarItem item;
	
	/** 适配器的回调*/
	private AdapterListener listener;
	
	/**
	 * Unit price used for totals, either the promotion or the member price; it is parsed to a
	 * number on each use.
	 */
	private String priceSale;
	
	/**
	 * Original unit price, the base from which savings are measured.
	 */
	private String priceList;
	
	/**
	 * Starts selected; an unselected row reports 0 from both total getters.
	 */
	private boolean isSelected = true;

	public RiritaoShopingCarItemView(Context context) {
		super(context);
		initViews();
		addEditListener();
	}

	/**
	 * 控件的创建
	 */
	private void initViews() {

		// Inflated without a parent and attached as this layout's only child by the addView at the
		// end of the method.
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.adapter_view_shopingcar, null);

		WWScreenUtil.scaleProcess(v.findViewById(R.id.p_img_layout), 1);

		pImg = (ImageView) v
				.findViewById(R.id.p_img);
		WWScreenUtil.scaleProcess(pImg, 1);
		
		pFlag = (ImageView) v
				.findViewById(R.id.p_flag);
		WWScreenUtil.scaleProcess(pFlag, 1);
		

		pSaleCountText = (TextView) v
				.findViewById(R.id.p_sale_count_text);
		WWScreenUtil.scaleProcessTextView(pSaleCountText, 1);

		pTitleText = (TextView) v
				.findViewById(R.id.p_title_text);
		WWScreenUtil.scaleProcessTextView(pTitleText, 1);

		pCountryText = (TextView) v
				.findViewById(R.id.p_country_text);
		WWScreenUtil.scaleProcessTextView(pCountryText, 1);

		pTypeText = (TextView) v
				.findViewById(R.id.p_type_text);
		WWScreenUtil.scaleProcessTextView(pTypeText, 1);

		pPriceDefaultText = (TextView) v
				.findViewById(R.id.p_price_2_text);
		// The list price is drawn struck through next to the bold sale price.
		pPriceDefaultText.getPaint().setStrikeThruText(true);
		WWScreenUtil.scaleProcessTextView(pPriceDefaultText, 1);

		pPriceText = (TextView) v
				.findViewById(R.id.p_price_4_text);
		pPriceText.getPaint().setFakeBoldText(true);
		WWScreenUtil.scaleProcessTextView(pPriceText, 1);

		TextView pPrice2Text = (TextView) v
				.findViewById(R.id.p_price_3_text);
		WWScreenUtil.scaleProcessTextView(pPrice2Text, 1);
		
		TextView pPrice3Text = (TextView) v
				.findViewById(R.id.p_price_1_text);
		WWScreenUtil.scaleProcessTextView(pPrice3Text, 1);

		WWScreenUtil.scaleProcess(v.findViewById(R.id.p_line_bt), 1);
		WWScreenUtil.scaleProcess(v.findViewById(R.id.p_line_bt_2), 1);

		TextView bt1 = (TextView) v.findViewById(R.id.p_bt_text_1);
		WWScreenUtil.scaleProcessTextView(bt1, 1);

		TextView bt2 = (TextView) v.findViewById(R.id.p_bt_text_2);
		WWScreenUtil.scaleProcessTextView(bt2, 1);
		
		TextView bt3 = (TextView) v.findViewById(R.id.p_bt_text_4);
		WWScreenUtil.scaleProcessTextView(bt3, 1);

		countEidt = (EditText) v.findViewById(R.id.p_bt_edit);
		WWScreenUtil.scaleProcessTextView(countEidt, 1);
		
		totalPriceText = (TextView) v.findViewById(R.id.p_bt_text_3);
		WWScreenUtil.scaleProcessTextView(totalPriceText, 1);
		
		checkBoxImg = (ImageView) v.findViewById(R.id.p_checkbox);
		checkBoxImg.setOnClickListener(this);
		WWScreenUtil.scaleProcess(checkBoxImg, 1);

		addView(v);
	}

	/**
	 * 设置购物车数据
	 * 
	 * @param item ShoppingCarItem 数据对象
	 * @param listener AdapterListener 回调
	 */
	public void showProdutInfo(ShoppingCarItem item, AdapterListener listener) {
		this.item = item;
		this.listener = listener;
		ImageLoader.getInstance().displayImage(item.getListImage(), pImg, RIRITAO_PRODUCT_DEFAULT_IMG);
		// The top flag is shown only when isTop is exactly "1"; null, empty or any other value
		// hides it.
		String tag = item.getIsTop();
		if (TextUtils.isEmpty(tag)) {
			pFlag.setVisibility(View.GONE);
		} else {
			if (tag.equals("1")) {
				pFlag.setVisibility(View.VISIBLE);
			} else {
				pFlag.setVisibility(View.GONE);
			}
		}
		pTitleText.setText(item.getTitle());
		pSaleCountText.setText("已售出" + item.getTotalSold() + "件");
		// Writing the comparison this way is null-safe, so a missing promotion flag falls back to
		// the member price.
		if ("1".equals(item.getIsPromotion())) {
			pPriceText.setText("¥" + item.getPromotionPrice());
			priceSale = item.getPromotionPrice();
		} else {
			pPriceText.setText("¥" + item.getMemberPrice());
			priceSale = item.getMemberPrice();
		}
		priceList = item.getListPrice();
		pPriceDefaultText.setText("¥" + item.getListPrice());
		// setText fires the TextWatcher, which clamps the count, stores it in item and calls
		// listener.resetPriceInfos. That is why item, listener and priceSale are assigned before
		// this line.
		countEidt.setText(item.getCount() + "");
		pCountryText.setText(item.getCategory1());
		pTypeText.setText(item.getCategory2());
		WWUitls.checkEditLightIndex(countEidt);
		setTotalPriceText();
	}
	
	/** 设置合计价格*/
	private void setTotalPriceText() {
		// Total is count times sale price, then formatted by Utils.getPrice. For example, count 3
		// with priceSale "19.9" gives 59.7.
		totalPriceText.setText("¥" + Utils.getPrice(item.getCount()
				* WWUitls.string2Double(priceSale) + ""));
	}
	
	/** 获取商品当前售价总和*/
	public double getTotalPrice() {
		Double price = 0.0;
		price = WWUitls.string2Double(priceSale);
		price = price * item.getCount();
		// Returning 0 when deselected lets the parent sum every row without checking selection
		// itself.
		return isSelected ? price.doubleValue() : 0;
	}
	
	/** 获取商品已省的总和*/
	public double getTotalFree() {
		Double free = 0.0;
		// Savings per unit are list minus sale price. For example, 99 and 79 give 20, and a count
		// of 2 makes it 40.
		free = WWUitls.string2Double(priceList) - WWUitls.string2Double(priceSale);
		free = free * item.getCount();
		return isSelected ? free.doubleValue() : 0;
	}
	
	/** 设置选中状态*/
	public void setIsSelected(boolean isSelected) {
		// Unlike a checkbox tap, this only updates state and image and does not call the listener.
		this.isSelected = isSelected;
		this.checkBoxImg.setBackgroundResource(this.isSelected ? 
				R.drawable.sc_checkbox_on : R.drawable.sc_checkbox_off);
	}
	
	/** 返回是否选中*/
	public boolean getIsSelected() {
		return isSelected;
	}
	
	/** 添加更改事件*/
	private void addEditListener() {
		countEidt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable str) {
				int buy = 0;
				buy = WWUitls.string2Int(countEidt.getText().toString());
				// Counts are limited to 1..500. Writing "500" back re-enters this method, and the
				// new text passes the check, so the re-entry ends there.
				if (buy > 500) {
					buy = 500;
					countEidt.setText(buy + "");
					WWUitls.checkEditLightIndex(countEidt);
					WWUitls.showToastWithMessage(getContext(), "购买数量超过上限");
				} else if (buy == 0) {
					buy = 1;
					countEidt.setText(buy + "");
					WWUitls.checkEditLightIndex(countEidt);
				}
				// This runs on every text change, including the re-entrant one, so the item count
				// and totals always follow the field.
				item.setCount(buy);
				setTotalPriceText();
				listener.resetPriceInfos();
			}
		});
		
		countEidt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss a count that parses to 0 is written back as 1.
				if (!hasFocus) {
					int buy = 0;
					buy = WWUitls.string2Int(countEidt.getText().toString());
					if (buy == 0) {
						buy = 1;
						countEidt.setText(buy + "");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.p_checkbox:
			// A tap toggles selection, swaps the checkbox image and asks the adapter to recompute
			// totals with this row included or excluded.
			isSelected = !isSelected;
			checkBoxImg.setBackgroundResource(this.isSelected ? 
					R.drawable.sc_checkbox_on : R.drawable.sc_checkbox_off);
			listener.resetPriceInfos();
			break;
		}
	}

	/**
	 * Implemented by the owning adapter; it is called whenever this row's quantity or selection
	 * changes.
	 */
	public interface AdapterListener {
		public void resetPriceInfos();
	}
}
