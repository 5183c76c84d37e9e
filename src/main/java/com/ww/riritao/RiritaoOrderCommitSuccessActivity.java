/*
 * Shows the order number and payment price passed in as the number and price extras, and lets the
 * user open an external chat app to reach customer service.
 */
package com.ww.riritao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.Utils;
import com.ww.wwutils.WWUitls;

public class RiritaoOrderCommitSuccessActivity extends RiritaoActivity {
	
	private TextView orderNumberText;
	private TextView orderPriceText;
	
	private String orderNumber;
	private String orderPrice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_order_commit_result);
		
		initViews();
		
		setDatas();
	}

	private void initViews(){

		// setScale is called before initScale, which applies scaling to the whole view tree under
		// root_view_layout.
		ScreenUtil_.setScale(this);
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));
		
		orderNumberText = (TextView)findViewById(R.id.or_text_0);
		orderPriceText = (TextView)findViewById(R.id.or_text_4);
		
		// The back layout has no case in onClick below, so its tap is left to super.onClick.
		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);
		findViewById(R.id.or_contact_text).setOnClickListener(this);
	}
	
	private void setDatas(){
		orderNumber = getIntent().getStringExtra("number");
		orderPrice = getIntent().getStringExtra("price");
		
		// Concatenating with an empty string turns a missing number extra into the text "null"
		// rather than failing.
		orderNumberText.setText(orderNumber + "");
		orderPriceText.setText("¥" + Utils.getPrice(orderPrice));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.or_contact_text:
			// startActivity throws when no installed app handles this custom URI scheme; the catch
			// turns that into a toast.
			try {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1&src_type=web"; 
			intent.setData(Uri.parse(url)); 
			// NEW_TASK launches the chat app in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent); 
			} catch (Exception e) { 
				// 未安装手Q或安装的版本不支持 
				e.printStackTrace();
				WWUitls.showToastWithMessage(RiritaoOrderCommitSuccessActivity.this, "联系客服功能仅支持最新版本的QQ。");
			}  
			break;

		default:
			break;
		}
	}
	
	
}
