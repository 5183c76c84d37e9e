/*
 * Screen listing the user's shared orders. It sets up the title bar and list, then sets an adapter
 * built from the context alone and shows the not-found image. showShareOrderDetail starts the
 * detail screen, and the back area closes this one.
 */
package com.ww.riritao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoMyShareOrderAdapter;
import com.ww.wwutils.WWScreenUtil;

public class RiritaoMyShareOrderActivity extends RiritaoActivity {
	private Context context;
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		context = this;
		setContentView(R.layout.activity_my_share_order);
		
		initViews();
		setDatas();
	}
	
	private void initViews(){
		WWScreenUtil.scaleProcess(this.findViewById(R.id.title_layout), 1);
		
		RelativeLayout backLayout = (RelativeLayout) this.findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(backLayout, 1);
		backLayout.setOnClickListener(this);
		
		ImageView backImg = (ImageView) this.findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(backImg, 1);
		
		TextView backText = (TextView) this.findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(backText, 1);
		
		TextView titleText = (TextView) this.findViewById(R.id.title_text);
		WWScreenUtil.scaleProcessTextView(titleText, 1);
		
		mListView = (ListView) this.findViewById(R.id.la_listview);
		WWScreenUtil.scaleProcess(mListView, 1);
	}
	
	private void setDatas(){
		mListView.setAdapter(new RiritaoMyShareOrderAdapter(context));
		
		// The not-found image is switched on with no check, right after the adapter is set.
		showDataNotFindImg(true);
	}
	
	public void showShareOrderDetail(int index){
		Intent intent = new Intent(context, RiritaoMyshareOrderDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}

}
