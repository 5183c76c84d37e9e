/*
 * Shows the top-level categories as selectable tabs and tracks which one is selected. The selected
 * index starts at the constructor value. A tap calls changeCurnetIndex, which redraws the list and
 * asks RiritaoSearchDetailActivity to load the matching sub-categories through setDatas. getView
 * highlights only the row whose position equals the selected index, so at most one row is drawn as
 * selected.
 */
package com.ww.riritao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.R;
import com.ww.riritao.RiritaoSearchDetailActivity;
import com.ww.riritao.item.CategoryItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * 所有大类
 */
public class RiritaoSearchTypeAdapter extends BaseAdapter implements IConstans {

	private Context context;
	private List<CategoryItem> items;
	/**
	 * Position of the highlighted row; a value outside the list leaves every row unhighlighted.
	 */
	private int currentIndex;

	public RiritaoSearchTypeAdapter(Context cxt, List<CategoryItem> list, int index) {
		this.context = cxt;
		this.items = list;
		this.currentIndex = index ;
	}

	/**
	 * Does nothing when the same row is tapped again, so the detail list is not reloaded.
	 * Otherwise it stores the index and redraws the rows so the highlight moves. It then tells the
	 * activity, which requires the context to be RiritaoSearchDetailActivity.
	 */
	public void changeCurnetIndex(int index) {
		if (currentIndex != index) {
			currentIndex = index;
			
			notifyDataSetChanged();
			
			// 通知 详情列表显示 选中的数据
			((RiritaoSearchDetailActivity)context).setDatas(currentIndex);
		}
	}


	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_search_type, null);
			convertView.setTag(holder);

			// The views are looked up and scaled once per new row. sdView and sdLine are kept in
			// the holder, but only the text is updated on each bind.
			holder.sdView = (RelativeLayout) convertView.findViewById(R.id.sd_type_view);
			WWScreenUtil.scaleProcess(holder.sdView, 1);
			holder.sdText = (TextView) convertView.findViewById(R.id.sd_type_text);
			WWScreenUtil.scaleProcessTextView(holder.sdText, 1);
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.sd_type_line), 1);
			holder.sdLine = convertView.findViewById(R.id.sd_type_line_0);
			WWScreenUtil.scaleProcess(holder.sdLine, 1);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryItem item = items.get(position);
		
		holder.sdText.setText("" + item.getCategoryName());
		// The selected row gets the page background and blue text. Other rows get a transparent
		// background and the normal title color. Both paths are set because rows are
		// recycled, and the context must be an Activity.
		if (position == currentIndex) {
			// 当前选中
			holder.sdText.setBackgroundColor(((Activity)context).getResources().getColor(R.color.activity_bg_color));
			holder.sdText.setTextColor(((Activity)context).getResources().getColor(R.color.hot_text_color_blue));
		} else {
			holder.sdText.setBackgroundColor(Color.TRANSPARENT);
			holder.sdText.setTextColor(((Activity)context).getResources().getColor(R.color.product_list_title_text_color_selseter));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				changeCurnetIndex(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {

		RelativeLayout sdView;
		TextView sdText;
		View sdLine;
	}
}
