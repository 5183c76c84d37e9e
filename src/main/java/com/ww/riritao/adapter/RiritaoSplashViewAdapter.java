package com.ww.riritao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ww.riritao.R;
import com.ww.wwutils.WWScreenUtil;

/**
 * First-run guide: four pages, each a guide image with a short word. The splash screen leaves
 * when the last page (index 3) is dragged further.
 */
public class RiritaoSplashViewAdapter extends PagerAdapter {
	private static final int[] GUIDE_IMGS = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	private static final String[] GUIDE_TEXTS = { "全球好货", "正品保障", "限时特惠", "滑动进入" };

	private Context context;

	public RiritaoSplashViewAdapter(Context cxt) {
		this.context = cxt;
	}

	@Override
	public int getCount() {
		return GUIDE_IMGS.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(context);

		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(GUIDE_IMGS[position]);
		page.addView(imgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		TextView textView = new TextView(context);
		textView.setText(GUIDE_TEXTS[position]);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WWScreenUtil.getScalePxValue(120));
		page.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
