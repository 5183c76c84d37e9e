/*
 * Lists product categories for search and opens RiritaoSearchDetailActivity for a chosen one.
 * onCreate builds the views and starts a category request. When the response result is true, or
 * when the request fails, the listener reads the categories for the parent argument "-1" from
 * DBHelper, so categories already stored still show after a failed request. The adapter is
 * replaced only when that read returns a non-empty list; otherwise the list view keeps what it
 * had.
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

import com.ww.riritao.adapter.RiritaoSearchProductListAdapter;
import com.ww.riritao.database.DBHelper;
import com.ww.riritao.http.HttpRequestCompleteListener;
import com.ww.riritao.http.HttpRequestConfig;
import com.ww.riritao.http.HttpRequestThreadCategory;
import com.ww.riritao.http.ResponseMsg;
import com.ww.riritao.item.CategoryItem;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * search product activity
 */
public class RiritaoSearchActivity extends RiritaoActivity {

	private Context context;

	private List<CategoryItem> mItems;
	private ListView mListView;

	private EditText mSearchEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

        context = this;

        setContentView(R.layout.activity_search_product);

        initViews();
        getCategorys();
    }

	private void initViews() {
		WWScreenUtil.scaleProcess(findViewById(R.id.title_layout), 1);
		RelativeLayout btnLayout = (RelativeLayout) findViewById(R.id.title_left_btn_layout);
		WWScreenUtil.scaleProcess(btnLayout, 1);
		btnLayout.setOnClickListener(this);
		ImageView leftBtnImg = (ImageView) findViewById(R.id.left_btn_img);
		WWScreenUtil.scaleProcess(leftBtnImg, 1);
		TextView leftBtnText = (TextView) findViewById(R.id.left_btn_text);
		WWScreenUtil.scaleProcessTextView(leftBtnText, 1);

		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		// The activity itself receives editor actions from the search field.
		mSearchEdit.setOnEditorActionListener(this);
		WWScreenUtil.scaleProcessTextView(mSearchEdit, 1);

		ImageView searchImg = (ImageView) findViewById(R.id.search_img);
		WWScreenUtil.scaleProcess(searchImg, 1);

		mListView = (ListView) findViewById(R.id.search_product_listview);
	}

	private void getCategorys() {
		HttpRequestThreadCategory requestThread = new HttpRequestThreadCategory(context,
				HttpRequestConfig.ApiConfig.API_CATEGORY, true);
		requestThread.setHttpRequestComplateListener(new HttpRequestCompleteListener() {

			@Override
			public void onRequestSuccess(Object result) {
				if (result != null) {
					ResponseMsg msg = (ResponseMsg) result;
					// A success with a false result leaves the list untouched, unlike a failure,
					// which still reads the database.
					if (msg.getResult()) {
						setDatas();
					}
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFail(int errorCode) {
				setDatas();
			}
		});
		requestThread.start();
	}

	private void setDatas() {
		// This is the same query RiritaoSearchDetailActivity runs for its first column, so
		// positions in mItems line up with the index it receives.
		List<CategoryItem> list = DBHelper.getInstance(context).getCategoryList(null, "-1");
		if (list != null && list.size() > 0) {
			mItems = list;
			mListView.setAdapter(new RiritaoSearchProductListAdapter(context, mItems));
		}
	}

	/**
	 * index travels as the "index" extra and is used there as a position in that activity's own
	 * "-1" category read. It must be a valid position in that list, or the get in its
	 * setDatas(int) throws.
	 */
	public void searchDetialProduct(int index) {
		Intent intent = new Intent(context, RiritaoSearchDetailActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled, closing the screen; unlike
		// RiritaoProductListActivity, this does not call super.onClick.
		switch (v.getId()) {
		case R.id.title_left_btn_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
