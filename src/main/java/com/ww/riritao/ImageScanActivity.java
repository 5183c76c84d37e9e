/*
 * Shows a pager of images whose addresses arrive in the imgUrl intent extra, joined by triple
 * pipes; initView splits that string and hands the resulting array to the pager adapter.
 */
package com.ww.riritao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ww.riritao.adapter.ImageScanViewPagerAdapter;
import com.ww.wwutils.Utils;

public class ImageScanActivity extends Activity {
	private String imgUrl = "";
	private ViewPager viewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			imgUrl = getIntent().getStringExtra("imgUrl");
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_imagescan);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.imagescan_viewpager);
		
		// Each pipe is escaped, so the separator is three literal pipe characters.
		String[] imgArr = Utils.explode(imgUrl, "\\|\\|\\|");
		ImageScanViewPagerAdapter adapter = new ImageScanViewPagerAdapter(this, imgArr);
		
		viewPager.setAdapter(adapter);
	}
}
