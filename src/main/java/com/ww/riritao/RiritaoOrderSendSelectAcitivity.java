/*
 * Lets the user pick one of two delivery methods for an order. The incoming "type" extra marks the
 * current choice, and the matching checkbox is ticked when the views are built. Tapping either row
 * stores 1 or 2, swaps the checkbox images and hands the choice back to the caller through
 * setDeliveryResutl, which also closes the screen.
 */
package com.ww.riritao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.wwutils.WWScreenUtil;

/**
 * Description:挑选送货方式
 */
public class RiritaoOrderSendSelectAcitivity extends RiritaoActivity {
	
    /**
     * Current delivery choice: 1 for the first row, 2 for the second. It is 0, with nothing
     * ticked, when the launching intent carries no "type" extra.
     */
    private int deliveyType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_order_send_sclecet);
		
		// Must be read before initViews, because the switch at the end of initViews uses it to
		// tick a checkbox.
		deliveyType = getIntent().getIntExtra("type", 0);
		
		initViews();
	}
	
	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backBtn, 1);
		backBtn.setOnClickListener(this);
		ImageView backImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(backImg, 1);
		TextView backText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(backText, 1);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.layout_1), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.layout_2), 1);
		findViewById(R.id.layout_1).setOnClickListener(this);
		findViewById(R.id.layout_2).setOnClickListener(this);
		
		WWScreenUtil.scaleProcess(findViewById(R.id.icon_1), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.icon_2), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.checkbox_1), 1);
		WWScreenUtil.scaleProcess(findViewById(R.id.checkbox_2), 1);
		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.text_1), 1);
		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.text_2), 1);
		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.text_3), 1);
		WWScreenUtil.scaleProcessTextView((TextView) findViewById(R.id.text_4), 1);
		// Both boxes are reset to off first, so any value other than 1 or 2 (for example the
		// default 0) leaves neither ticked.
		findViewById(R.id.checkbox_1).setBackgroundResource(R.drawable.os_checkbox_off);
		findViewById(R.id.checkbox_2).setBackgroundResource(R.drawable.os_checkbox_off);
		
		switch (deliveyType) {
		case 1:
			findViewById(R.id.checkbox_1).setBackgroundResource(R.drawable.os_checkbox_on);
			break;
		case 2:
			findViewById(R.id.checkbox_2).setBackgroundResource(R.drawable.os_checkbox_on);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns the chosen type under the extra "type" with result code SELECT_DELIVERY_TYPE and closes this screen.
	 * The caller reads the choice from that extra.
	 */
	private void setDeliveryResutl() {
		Intent data = new Intent();
		data.putExtra("type", deliveyType);
		setResult(SELECT_DELIVERY_TYPE, data);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Every click goes to the base class first; only the two option rows are handled in the
		// switch below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_1:
			// A tap both selects and finishes the screen, so there is no separate confirm step and
			// the checkbox swap is visible only briefly.
			deliveyType = 1;
			findViewById(R.id.checkbox_1).setBackgroundResource(R.drawable.os_checkbox_on);
			findViewById(R.id.checkbox_2).setBackgroundResource(R.drawable.os_checkbox_off);
			setDeliveryResutl();
			break;
		case R.id.layout_2:
			deliveyType = 2;
			findViewById(R.id.checkbox_1).setBackgroundResource(R.drawable.os_checkbox_off);
			findViewById(R.id.checkbox_2).setBackgroundResource(R.drawable.os_checkbox_on);
			setDeliveryResutl();
			break;
		default:
			break;
		}
	}

}
