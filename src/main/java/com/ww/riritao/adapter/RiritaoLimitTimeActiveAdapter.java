/*
 * Lists time-limited promotions, each row showing the banner image, the title and the value that
 * Utils.getActiveLimitDay derives from the period end. The row layout is inflated once per slot,
 * and its backgrounds, image and labels are scaled through WWScreenUtil with factor 1. The
 * children that change on each bind are cached in a ViewHolder stored as the tag. A tap hands the
 * position to the host, which must be a RiritaoActiveActivity.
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
import com.ww.riritao.RiritaoActiveActivity;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

public class RiritaoLimitTimeActiveAdapter extends BaseAdapter implements
		IConstans {
	private Context context;
	private List<PromotionItem> items;
	private ImageLoader imageLoader;

	public RiritaoLimitTimeActiveAdapter(Context cxt, List<PromotionItem> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Scaling runs only on first inflation, so recycled rows are not scaled again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_limit_active, null);
			convertView.setTag(holder);

			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.la_view),
					1);
			WWScreenUtil.scaleProcess(
					convertView.findViewById(R.id.la_active_bg),
					1);
			WWScreenUtil.scaleProcess(
					convertView.findViewById(R.id.la_limit_bg),
					1);

			WWScreenUtil.scaleProcess(
					convertView.findViewById(R.id.la_img_bg),
					1);

			// The first and third limit labels are only scaled and never held, because their text
			// does not change from row to row; only the middle label does.
			TextView limitTextview_1 = (TextView) convertView
					.findViewById(R.id.la_limit_text_1);
			WWScreenUtil.scaleProcessTextView(limitTextview_1,
					1);

			TextView limitTextview_3 = (TextView) convertView
					.findViewById(R.id.la_limit_text_3);
			WWScreenUtil.scaleProcessTextView(limitTextview_3,
					1);

			holder.laImg = (ImageView) convertView.findViewById(R.id.la_img);
			WWScreenUtil.scaleProcess(holder.laImg,
					1);
			holder.laActvieText = (TextView) convertView
					.findViewById(R.id.la_active_text);
			holder.laLimtText = (TextView) convertView
					.findViewById(R.id.la_limit_text_2);
			
			WWScreenUtil.scaleProcessTextView(holder.laActvieText, 1);
			WWScreenUtil.scaleProcessTextView(holder.laLimtText, 1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// items is non-null here, because a null list gives a count of 0 and no row is requested.
		PromotionItem item = items.get(position);
		imageLoader.displayImage(item.getPromotedImage(), holder.laImg,
				RIRITAO_LONG_IMG);
		holder.laActvieText.setText(item.getTitle());
		// The empty-string prefix turns whatever getActiveLimitDay returns into text for setText.
		holder.laLimtText.setText(""
				+ Utils.getActiveLimitDay(item.getPeriodEnd()));

		// Re-registered on each bind so that a recycled row passes its current position to
		// activeItemOnClicked.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RiritaoActiveActivity) context)
						.activeItemOnClicked(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView laImg;
		TextView laActvieText;
		TextView laLimtText;
	}
}
