/*
 * Supplies the guide pages from a fixed drawable array. instantiateItem builds a fresh ImageView
 * whenever the pager asks for a page, and destroyItem detaches it, so only the pages the pager
 * keeps alive are attached at once. isViewFromObject can compare by identity because
 * instantiateItem returns the view itself.
 */
package com.ww.riritao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ww.riritao.R;

/**
 * First-run guide: four pages, each a guide image. The splash screen leaves
 * when the last page (index 3) is dragged further.
 */
public class RiritaoSplashViewAdapter extends PagerAdapter {
	/**
	 * Array order is page order, and getCount follows its length, so adding an image here adds a
	 * page.
	 */
	private static final int[] GUIDE_IMGS = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };

	private Context context;

	public RiritaoSplashViewAdapter(Context cxt) {
		this.context = cxt;
	}

	@Override
	public int getCount() {
		return GUIDE_IMGS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(GUIDE_IMGS[position]);
		container.addView(imgView);
		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
