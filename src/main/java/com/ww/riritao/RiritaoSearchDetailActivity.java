/*
 * Two-column category browser: the left list holds the categories read for the parent argument
 * "-1", and the right list holds the children of the one at index, which arrives in the "index"
 * extra (default 0). setDatas() fills the left column and then calls setDatas(int) for the right
 * one. That public method reloads the right column for any index, but it must only run after
 * mItems1 is loaded. Picking a child opens RiritaoProductListActivity with its names and id.
 */
package com.ww.riritao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.adapter.RiritaoSearchDetailAdapter;
import com.ww.riritao.adapter.RiritaoSearchTypeAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.CategoryItem;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * search detail activity
 */
public class RiritaoSearchDetailActivity extends RiritaoActivity {

	private Context context;

	private List<CategoryItem> mItems1, mItems2;
	private ListView mListView1, mListView2;

	private int index;

	private EditText mSearchEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		context = this;
		setContentView(R.layout.activity_search_product_detail);
		index = getIntent().getIntExtra("index", 0);

		initViews();
		setDatas();
	}

	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		RelativeLayout btnLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		btnLayout.setOnClickListener(this);
		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);
		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);

		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.setOnEditorActionListener(this);
		WWScreenUtil.scaleProcessTextView(mSearchEdit, 1);

		ImageView searchImg = (ImageView) findViewById(R.id.search_img);
		WWScreenUtil.scaleProcess(searchImg, 1);

		WWScreenUtil.scaleProcess(findViewById(R.id.search_layout), 1);
		View line = findViewById(R.id.search_line);
		WWScreenUtil.scaleProcess(line, 1);

		mListView1 = (ListView) findViewById(R.id.search_type_listview);
		mListView2 = (ListView) findViewById(R.id.search_product_listview);
	}

	private void setDatas() {
		// If nothing is stored, both columns stay empty and mItems1 stays null, so setDatas(int)
		// is not reached from here.
		List<CategoryItem> list = DBHelper.getInstance(context).getCategoryList(null, "-1");
		if (list != null && list.size() > 0) {
			mItems1 = list;
			mListView1.setAdapter(new RiritaoSearchTypeAdapter(context, mItems1, index));
			setDatas(index);
		}
	}

	public void setDatas(int index) {
		// index must be a valid position in mItems1; an out-of-range value makes get throw
		// IndexOutOfBoundsException.
		this.index = index;

		// The adapter is cleared and mItems2 is nulled before the read, so the query receives null
		// and the right column never keeps stale children.
		mListView2.setAdapter(null);
		mItems2 = null;

		String pId = mItems1.get(this.index).getCategoryId();
		mItems2 = DBHelper.getInstance(context).getCategoryList(mItems2, pId);

		// Only the first parent gets the two weet placeholders, added after its children. For
		// example, 3 children give 5 entries, with positions 3 and 4 as the help and contact rows.
		if (index == 0) {
			CategoryItem ci = new CategoryItem();
			ci.setWeet(true);
			mItems2.add(ci);
			CategoryItem ci1 = new CategoryItem();
			ci1.setWeet(true);
			mItems2.add(ci1);
		}

		mListView2.setAdapter(new RiritaoSearchDetailAdapter(context, mItems2));
	}

	/**
	 * position must be within mItems2. Of the two entries with weet set, which setDatas appends
	 * last, the first opens the help screen and the second the contact list. Other entries open
	 * the product list, titled with the selected top-level name plus the child's name and id.
	 */
	public void detailProductTypeClicked(int position) {
		if (mItems2 != null && mItems2.size() > 0) {
			CategoryItem ci = mItems2.get(position);
			if (ci.isWeet()) {
				if (position == mItems2.size() - 2) {
					startActivity(new Intent(context, RiritaoProductHelpActivity.class));
				} else {
					startActivity(new Intent(context, RiritaoContactListActivity.class));
				}
			} else {
				Intent intent = new Intent(context, RiritaoProductListActivity.class);
				// These extras become cTitle, cName and cId in RiritaoProductListActivity, which
				// shows "cTitle-cName" as its title, requests by cId and rereads stored products
				// by cName.
				intent.putExtra("cTitle", mItems1.get(this.index).getCategoryName());
				intent.putExtra("cName", ci.getCategoryName());
				intent.putExtra("cId", ci.getCategoryId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled, closing this screen and returning to the previous
		// one.
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
