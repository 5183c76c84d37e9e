/*
 * Wraps views that the caller owns, kept by reference, as pager pages. Each view is added to the
 * pager when the page is instantiated and removed when it is destroyed, so a view must have no
 * other parent at that time.
 */
package com.ww.riritao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager whose pages are the given views, in list order.
 */
public class RiritaoListViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public RiritaoListViewPagerAdapter(List<View> list) {
		this.views = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of failing here.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
