/*
 * Lists contact entries through an adapter that gets this activity and calls back onItemClicked
 * with a row position. Rows 0 and 1 each map to a fixed chat URI, which is opened with ACTION_VIEW
 * in a new task. If starting it throws, for example when no installed app handles the scheme, the
 * screen shows a toast instead.
 */
package com.ww.riritao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.ww.riritao.adapter.RiritaoContactListAdapter;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWUitls;

public class RiritaoContactListActivity extends RiritaoActivity {

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_contact_list);
		initViews();
		setDatas();
	}

	private void initViews() {
		ScreenUtil_.initScale(findViewById(R.id.root_view_layout));

		findViewById(R.id.title_left_btn_layout).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.ct_listview);
	}

	private void setDatas() {
		mListView.setAdapter(new RiritaoContactListAdapter(this));
	}

	public void onItemClicked(int position) {
		// QQ咨询
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String qq = null;
			if (position == 0) {
				qq = "mqqwpa://im/chat?chat_type=wpa&uin=1000000001&version=1&src_type=web";
			} else if (position == 1) {
				qq = "mqqwpa://im/chat?chat_type=wpa&uin=1000000002&version=1&src_type=web";
			}
			intent.setData(Uri
					.parse(qq));
			// A new task keeps the chat app out of this app's back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			WWUitls.showToastWithMessage(RiritaoContactListActivity.this,
					"联系客服功能仅支持最新版本的QQ。");
		}
	}

}
