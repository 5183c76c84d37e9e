package com.ww.riritao;

import android.os.Bundle;

import com.ww.wwutils.ScreenUtil_;

/**
 * 晒单详情. Opened from RiritaoMyShareOrderActivity with no extras; the title's back button
 * closes it through the base class.
 */
public class RiritaoMyshareOrderDetailActivity extends RiritaoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_my_share_order_detail);
		initViews();
	}

	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));

		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
	}

}
