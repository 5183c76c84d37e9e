/*
 * Binds the top-level categories of the search screen to rows with an icon, a title and a one-line
 * description. New rows are inflated once, scaled and cached in a ViewHolder tag; recycled rows
 * only get new data. A tap calls RiritaoSearchActivity.searchDetialProduct with the row position,
 * so the context must be that activity.
 */
package com.ww.riritao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.R;
import com.ww.riritao.RiritaoSearchActivity;
import com.ww.riritao.item.CategoryItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * 显示搜索 商品列表 大类
 */
public class RiritaoSearchProductListAdapter extends BaseAdapter implements
		IConstans {

	private Context context;
	private ImageLoader imageLoader;
	private List<CategoryItem> mItems;// 搜索列表

	public RiritaoSearchProductListAdapter(Context cxt,
			List<CategoryItem> list) {
		this.context = cxt;
		this.mItems = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_search_product, null);
			convertView.setTag(holder);

			// The row container, icon, both texts, the divider and the arrow are scaled only when
			// the row is first inflated.
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.s_view), 1);
			holder.sImg = (ImageView) convertView.findViewById(R.id.s_img);
			WWScreenUtil.scaleProcess(holder.sImg, 1);
			holder.sTitleText = (TextView) convertView
					.findViewById(R.id.s_title_Text);
			WWScreenUtil.scaleProcessTextView(holder.sTitleText, 1);
			holder.sDetailText = (TextView) convertView
					.findViewById(R.id.s_detail_text);
			WWScreenUtil.scaleProcessTextView(holder.sDetailText, 1);

			WWScreenUtil
					.scaleProcess(convertView.findViewById(R.id.s_line), 1);
			WWScreenUtil
					.scaleProcess(convertView.findViewById(R.id.s_arrow), 1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryItem item = mItems.get(position);

		imageLoader.displayImage(item.getCategoryIcon(), holder.sImg,
				RIRITAO_PRODUCT_DEFAULT_IMG);

		// 设置提示语
		if (position == 0) {
			holder.sDetailText.setText("寻不到想要？别急，让心愿客服帮助你");
		} else {
			holder.sDetailText.setText("" + item.getCategoryDescription());
		}
		holder.sTitleText.setText("" + item.getCategoryName()); // 设置标题

		// Each bind replaces the listener, so the captured position matches the item now in the
		// row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RiritaoSearchActivity) context).searchDetialProduct(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		ImageView sImg;
		TextView sTitleText;
		TextView sDetailText;
	}
}
