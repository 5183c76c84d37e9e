/*
 * Contact detail screen: it builds the base activity with its sliding menu, sets the detail
 * layout, scales it and lets the title back button finish.
 */
package com.ww.riritao;

import android.os.Bundle;

import com.ww.wwutils.ScreenUtil_;

public class RiritaoContactDetailActivity extends RiritaoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_contact_detail);
		initViews();
	}
	
	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));

		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		
	}

}
