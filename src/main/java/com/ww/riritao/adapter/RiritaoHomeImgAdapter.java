/*
 * Pages through promotion banners, one per list entry. Each page is a new ImageView, stretched
 * with FIT_XY so that it fills the whole page regardless of aspect ratio. It is filled
 * asynchronously from the item's promoted image URL, and the view itself is the page key that
 * destroyItem later removes. A tap opens the promotion detail screen for that page's item.
 */
package com.ww.riritao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ww.riritao.RiritaoActiveDetailActivity;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.IConstans;

import java.util.List;

public class RiritaoHomeImgAdapter extends PagerAdapter {
	private Context context;
	private List<PromotionItem> list;
	private ImageLoader imageLoader;

	public RiritaoHomeImgAdapter(Context cxt, List<PromotionItem> ls) {
		this.context = cxt;
		list = ls;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Uses the RIRITAO_LONG_IMG display options; the image arrives after the page is already
		// attached.
		imageLoader
				.displayImage(list.get(position).getPromotedImage(), imgView,
						IConstans.RIRITAO_LONG_IMG);
		
		// The list is read again at click time, so the id comes from whatever entry is at this
		// position when the tap happens. The Context must be an Activity, because startActivity is
		// called through a cast.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RiritaoActiveDetailActivity.class);
				// The detail screen receives the promotion id under the "promotionId" extra key.
				intent.putExtra("promotionId", list.get(position).getId());
				((Activity)context).startActivity(intent);
			}
		});
		
		container.addView(imgView);

		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imgView = (ImageView) object;
		imgView.destroyDrawingCache();
		container.removeView(imgView);
	}
}
