/*
 * Binds a list of ShoppingCarItem entries to rows of the order product layout. getView inflates a
 * row only when no recycled view is given, keeps a ViewHolder as the row's tag, and reuses that
 * holder later. It then fills the image, top flag, title, quantity, price and two category texts
 * from the item at that position. The list given to the constructor is held by reference, so its
 * current contents decide both the count and what each row shows.
 */
package com.ww.riritao.adapter;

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
import com.ww.riritao.item.ShoppingCarItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;

import java.util.List;

public class RiritaoOrderProductListAdapter extends BaseAdapter {

	private Context context;
	private List<ShoppingCarItem> items;
	private ImageLoader imageLoader;

	public RiritaoOrderProductListAdapter(Context cxt,
			List<ShoppingCarItem> list) {
		this.context = cxt;
		this.items = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_order_product_list, null);
			convertView.setTag(holder);

			// The scale call runs once per inflated row, before the holder is filled, so recycled
			// rows are not processed again.
			ScreenUtil_.initScale(convertView);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.p_img);
			holder.imageFlag = (ImageView) convertView
					.findViewById(R.id.p_flag);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.p_title_text);
			holder.countyText = (TextView) convertView
					.findViewById(R.id.p_country_text);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.p_type_text);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.p_price_1_text);
			holder.countText = (TextView) convertView
					.findViewById(R.id.p_price_2_text);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShoppingCarItem item = items.get(position);

		// 设置商品图片
		imageLoader.displayImage(item.getListImage(), holder.imageView,
				IConstans.RIRITAO_PRODUCT_DEFAULT_IMG);

		// 设置是否精选商品
		String flag = item.getIsTop();
		// Only the exact string "1" shows the flag. Null, empty or any other value hides it, and
		// the GONE branch matters because a recycled row may still show the flag from its last
		// item.
		if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
			holder.imageFlag.setVisibility(View.VISIBLE);
		} else {
			holder.imageFlag.setVisibility(View.GONE);
		}

		holder.titleText.setText("" + item.getTitle());//商品标题
		holder.countText.setText("X " + item.getCount());//商品数量
		// The promotion price is shown only when the promotion field is exactly "1"; otherwise the
		// member price is used. Both branches write the text, so a recycled row never keeps an old
		// price.
		if (item.getIsPromotion() != null
				&& item.getIsPromotion().equals("1")) {
			//当前活动
			holder.priceText.setText("¥"
					+ Utils.getPrice(item.getPromotionPrice()));
		} else {
			//当前非活动
			holder.priceText.setText("¥"
					+ Utils.getPrice(item.getMemberPrice()));
		}
		// Concatenating with an empty string shows "null" when a category is missing.
		holder.countyText.setText("" + item.getCategory1());//设置商品所属大类
		holder.typeText.setText("" + item.getCategory2());// 设置商品所属小类

		return convertView;
	}

	static class ViewHolder {
		// 商品图片
		ImageView imageView;
		// 是否精选 标志
		ImageView imageFlag;
		// 商品标题
		TextView titleText;
		// 商品购买数量
		TextView countText;
		// 商品所属大类
		TextView countyText;
		// 商品所属小类
		TextView typeText;
		// 商品价格
		TextView priceText;
	}

}
