/*
 * Fills the sub-category rows shown for one top-level category, using CategoryItem entries held by
 * reference. getView inflates a row when none is recycled, applies the scale calls to the row
 * parts, and caches the icon and text views in a ViewHolder tag. Each row's click passes its
 * position to RiritaoSearchDetailActivity.detailProductTypeClicked, so the context must be that
 * activity.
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
import com.ww.riritao.RiritaoSearchDetailActivity;
import com.ww.riritao.item.CategoryItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * 根据大类 下的所有 小类
 */
public class RiritaoSearchDetailAdapter extends BaseAdapter implements IConstans {

	private Context context;
	private List<CategoryItem> items;
	private ImageLoader imageLoader;

	public RiritaoSearchDetailAdapter(Context cxt, List<CategoryItem> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_search_detail, null);
			convertView.setTag(holder);

			// These scale calls run only for new rows; recycled rows reuse the views already
			// processed.
			WWScreenUtil.scaleProcess(
					convertView.findViewById(R.id.sd_view), 1);
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.sd_arrow),
					1);
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.sd_line), 1);

			holder.sdImg = (ImageView) convertView.findViewById(R.id.sd_img);
			WWScreenUtil.scaleProcess(holder.sdImg, 1);
			holder.sdText = (TextView) convertView.findViewById(R.id.sd_text);
			WWScreenUtil.scaleProcessTextView(holder.sdText, 1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryItem item = items.get(position);
		// Wish items ignore their own icon and name. The first of the two, next to last in the
		// list, gets the ordering-steps image and text, and the last gets the contact-service pair.
		// Non-wish items load their icon and name from the item.
		if (item.isWeet()) {
			// With four items where the last two are wish items, position 2 gets the
			// ordering-steps pair and position 3 the contact pair. Any other wish item also gets
			// the contact pair.
			if (position == items.size() - 2) {
				holder.sdImg.setImageResource(R.drawable.h_img_0);
				holder.sdText.setText("心愿商品下单流程");
			} else {
				holder.sdImg.setImageResource(R.drawable.h_img_5);
				holder.sdText.setText("联系客服下单");
			}
		} else {
			imageLoader.displayImage(item.getCategoryIcon(), holder.sdImg,
					RIRITAO_PRODUCT_DEFAULT_IMG);
			holder.sdText.setText("" + item.getCategoryName());
		}

		// The position, not the item, is handed to the activity, so the activity must index the
		// same list this adapter shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RiritaoSearchDetailActivity) context)
						.detailProductTypeClicked(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView sdImg;
		TextView sdText;
	}
}
