/*
 * Binds a list of OrderItem entries to order rows. Each row shows the order number, date, product
 * title, quantity, unit price, category texts, a status label, item count, order total and a
 * product image. Rows are inflated once and a ViewHolder tag caches the looked-up views; each
 * getView call overwrites every field for the item at that position. Tapping a row hands its
 * position to the hosting RiritaoPersonOrderManagerActivity through managerListItemOnClicked, so
 * the context given to the constructor must be that activity.
 */
package com.ww.riritao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.R;
import com.ww.riritao.RiritaoPersonOrderManagerActivity;
import com.ww.riritao.item.OrderItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;

import java.util.List;

/**
 * 订单管理列表 adapter
 */
public class RiritaoPersonOrderManagerAdapter extends BaseAdapter {

	private Context context;
	private List<OrderItem> items;
	private ImageLoader imageLoader;

	public RiritaoPersonOrderManagerAdapter(Context cxt,
			List<OrderItem> arrayList) {
		this.context = cxt;
		this.items = arrayList;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_order_manager, null);
			convertView.setTag(holder);

			// Only the root_view_layout child is passed to the scale call, not the whole inflated
			// row.
			ScreenUtil_.initScale(convertView.findViewById(R.id.root_view_layout));

			holder.orderImageView = (ImageView) convertView
					.findViewById(R.id.p_img);
			holder.orderNumberText = (TextView) convertView
					.findViewById(R.id.ol_number_text);
			holder.orderDateText = (TextView) convertView
					.findViewById(R.id.ol_date_text);
			holder.orderTitleText = (TextView) convertView
					.findViewById(R.id.p_title_text);
			holder.orderCountyText = (TextView) convertView
					.findViewById(R.id.p_country_text);
			holder.orderTypeText = (TextView) convertView
					.findViewById(R.id.p_type_text);
			holder.orderCountText = (TextView) convertView
					.findViewById(R.id.p_price_2_text);
			holder.orderPriceText = (TextView) convertView
					.findViewById(R.id.p_price_1_text);
			// The bold price paint is set once when the row is created, and recycled rows keep it.
			holder.orderPriceText.getPaint().setFakeBoldText(true); // 字体加粗
			holder.orderStatueText = (TextView) convertView
					.findViewById(R.id.ol_bt_text_1);
			holder.orderTotalCountText = (TextView) convertView
					.findViewById(R.id.ol_bt_text_2);
			holder.orderTotalPriceText = (TextView) convertView
					.findViewById(R.id.ol_bt_text_3);
		}

		OrderItem item = items.get(position);

		holder.orderNumberText.setText("订单号: " + item.getSerialNumber()); // 设置订单号
		// Takes the first ten characters of the created string as the date, so that string must be
		// at least ten characters long. For a value of the form yyyy-MM-dd HH:mm:ss, only the
		// yyyy-MM-dd part remains.
		holder.orderDateText
				.setText("" + item.getCreated().substring(0, 10)); // 设置下单年月日
		holder.orderTitleText.setText("" + item.getProductTitle()); // 设置商品名称
		holder.orderCountText.setText("X " + item.getProductQuantity()); // 设置商品数量
		holder.orderPriceText.setText("¥"
				+ Utils.getPrice(item.getProductPrice())); // 设置商品单价

		//设置订单状态
		String statue= item.getStatus();
		// The eight codes 11, 21, 31, 41, 51, 61, 71 and 81 are replaced by their display labels.
		// Any other code is shown as is, and a null status becomes the text "null" through the
		// concatenation below.
		if (statue != null) {
			if (statue.equals("11")) {
				statue = "待付款";
			} else if (statue.equals("21")) {
				statue = "已付款";
			} else if (statue.equals("31")) {
				statue = "待发货";
			} else if (statue.equals("41")) {
				statue = "待签收";
			} else if (statue.equals("51")) {
				statue = "已完结";
			} else if (statue.equals("61")) {
				statue = "退货中";
			} else if (statue.equals("71")) {
				statue = "已退货";
			} else if (statue.equals("81")) {
				statue = "已撤销";
			}
		}
		holder.orderTypeText.setText("" + item.getProductCategory2()); // 设置商品所属 小类
		holder.orderCountyText.setText("" + item.getProductCategory1()); // 设置商品所属大类
		holder.orderStatueText.setText("" + statue); // 设置商品订单状态
		holder.orderTotalCountText.setText("共 " + item.getProductCount()
				+ " 件商品"); // 设置商品订单商品数量
		holder.orderTotalPriceText.setText("¥"
				+ Utils.getPrice(item.getOrderTotal())); // 设置商品订单总价格
		imageLoader.displayImage(item.getProductListImg(),
				holder.orderImageView, IConstans.RIRITAO_PRODUCT_DEFAULT_IMG); // 设置商品图片

		// A new listener is attached on each bind so that it captures this call's position. The
		// cast fails if the adapter was built with any other context.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RiritaoPersonOrderManagerActivity) context)
						.managerListItemOnClicked(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		// 商品图片
		ImageView orderImageView;
		// 订单状态
		TextView orderStatueText;
		// 订单号
		TextView orderNumberText;
		// 商品订单日期
		TextView orderDateText;
		// 商品标题
		TextView orderTitleText;
		// 商品所属大类
		TextView orderCountyText;
		// 商品所属小类
		TextView orderTypeText;
		// 商品数量
		TextView orderCountText;
		// 商品单价
		TextView orderPriceText;
		// 商品总个数
		TextView orderTotalCountText;
		// 商品总价格
		TextView orderTotalPriceText;
	}
}
