/*
 * Shows the product help layout scaled to the screen and wires the title-bar back area to the
 * activity's own click handling.
 */
package com.ww.riritao;

import android.os.Bundle;

import com.ww.wwutils.ScreenUtil_;

public class RiritaoProductHelpActivity extends RiritaoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.activity_product_help);

		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
	}
}
