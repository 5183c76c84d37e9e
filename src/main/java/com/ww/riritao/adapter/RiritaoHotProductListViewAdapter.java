/*
 * Binds a list of products to rows that show image, top flag, title, sold count, categories and
 * prices. Each row layout is inflated once, and every child view is scaled through WWScreenUtil
 * with factor 1 at that time. The children are cached in a ViewHolder kept as the view's tag.
 * Later binds only set content, so every per-row setting has both a set and an unset branch. A tap
 * calls productDetail on the host, which must be a RiritaoActivity.
 */
package com.ww.riritao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.R;
import com.ww.riritao.RiritaoActivity;
import com.ww.riritao.item.ProductItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

public class RiritaoHotProductListViewAdapter extends BaseAdapter implements IConstans{
	private Context context;
	private List<ProductItem> items;
	private ImageLoader imageLoader;

	public RiritaoHotProductListViewAdapter(Context cxt, List<ProductItem> list){
		this.context = cxt;
		this.items = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// First inflation for this slot: create the holder, attach it as the tag, then scale and
		// cache the children once.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_hot_porduct, null);
			convertView.setTag(hodler);
			
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.p_img_layout), 1);
			hodler.pImg = (ImageView)convertView.findViewById(R.id.p_img);
			WWScreenUtil.scaleProcess(hodler.pImg, 1);
			hodler.pFlag = (ImageView)convertView.findViewById(R.id.p_flag);
			WWScreenUtil.scaleProcess(hodler.pFlag, 1);
			hodler.pSaleCountText = (TextView)convertView.findViewById(R.id.p_sale_count_text);
			WWScreenUtil.scaleProcessTextView(hodler.pSaleCountText, 1);
			
			hodler.pTitleText = (TextView)convertView.findViewById(R.id.p_title_text);
			WWScreenUtil.scaleProcessTextView(hodler.pTitleText, 1);
			hodler.pCountryText = (TextView)convertView.findViewById(R.id.p_country_text);
			WWScreenUtil.scaleProcessTextView(hodler.pCountryText, 1);
			hodler.pTypeText = (TextView)convertView.findViewById(R.id.p_type_text);
			WWScreenUtil.scaleProcessTextView(hodler.pTypeText, 1);
			hodler.pPriceDefaultText = (TextView)convertView.findViewById(R.id.p_price_2_text);
			// The strike-through flag lives on the view's Paint, so it is set once here and stays
			// on through every reuse.
			hodler.pPriceDefaultText.getPaint().setStrikeThruText(true);
			WWScreenUtil.scaleProcessTextView(hodler.pPriceDefaultText, 1);
			
			hodler.pPriceText = (TextView)convertView.findViewById(R.id.p_price_4_text);
			// Fake bold is likewise a Paint setting that persists for the life of the view.
			hodler.pPriceText.getPaint().setFakeBoldText(true);
			WWScreenUtil.scaleProcessTextView(hodler.pPriceText, 1);
			hodler.pPriceTypeText = (TextView)convertView.findViewById(R.id.p_price_3_text);
			WWScreenUtil.scaleProcessTextView(hodler.pPriceTypeText, 1);
			
			// This label is scaled but not kept in the holder, because no bind ever changes its
			// content.
			TextView isPromotionTextView = (TextView)convertView.findViewById(R.id.p_price_1_text);
			WWScreenUtil.scaleProcessTextView(isPromotionTextView, 1);
			
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.p_line_bt), 1);
		}else{
			hodler = (ViewHodler)convertView.getTag();
		}
	
		// items is non-null here, since getCount returns 0 for a null list and no row would be
		// requested.
		final ProductItem item = items.get(position);
		// The RIRITAO_PRODUCT_DEFAULT_IMG display options are used for the product image.
		imageLoader.displayImage(item.getListImage(), hodler.pImg, IConstans.RIRITAO_PRODUCT_DEFAULT_IMG);
		String flag = item.getIsTop();
		// Only the exact string "1" shows the top flag; null, empty or any other value hides it.
		// Both branches are needed because a recycled row keeps its earlier visibility.
		if(!TextUtils.isEmpty(flag) && flag.equals("1")){
			hodler.pFlag.setVisibility(View.VISIBLE);
		}else{
			hodler.pFlag.setVisibility(View.GONE);
		}
		
		hodler.pTitleText.setText(item.getTitle());
		// For example, a total of 12 gives "已售出12件".
		hodler.pSaleCountText.setText("已售出"+item.getTotalSold()+"件");
		
		// "1".equals is safe against a null flag. A promotion shows the promotion price under the
		// 活动价 label; otherwise the member price is shown under the 日日淘 label, for example "¥" +
		// 9.9 gives "¥9.9".
		if ("1".equals(item.getIsPromotion())){
			//活动价
			hodler.pPriceTypeText.setText("活动价:");
			hodler.pPriceText.setText("¥"+item.getPromotionPrice());
		}else{
			//日日淘价
			hodler.pPriceTypeText.setText("日日淘:");
			hodler.pPriceText.setText("¥"+ item.getMemberPrice());
		}
		
		// The list price is always shown, struck through, next to whichever price was chosen
		// above.
		hodler.pPriceDefaultText.setText("¥"+ item.getListPrice());
		// Concatenating with an empty string makes setText always receive text, whatever type the
		// category getter returns.
		hodler.pCountryText.setText(""+item.getCategory1());
		hodler.pTypeText.setText(""+item.getCategory2());
		
		// item is final, so each bind's listener keeps the product it was bound with.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RiritaoActivity)context).productDetail(item.getId(), item.getPromotionId());
			}
		});
		
		return convertView;
	}
	
	static class ViewHodler{
		TextView pTitleText;
		TextView pPriceTypeText;
		TextView pPriceText;
		TextView pTypeText;
		TextView pCountryText;
		ImageView pImg;
		TextView pPriceDefaultText;
		ImageView pFlag;
		ImageView pPrice;
		TextView pSaleCountText;
	}

}
