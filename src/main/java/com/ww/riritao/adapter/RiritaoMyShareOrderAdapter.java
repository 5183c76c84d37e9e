/*
 * getCount returns 0, so a list using this adapter requests no rows. When getView does run, it
 * inflates the share-order row layout once per slot. It scales the image container, the image, the
 * labels and the bottom line through WWScreenUtil with factor 1, and caches four labels and the
 * image in a ViewHolder kept as the tag. A tap forwards the row's position to showShareOrderDetail
 * on the host, which must be a RiritaoMyShareOrderActivity.
 */
package com.ww.riritao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ww.riritao.R;
import com.ww.riritao.RiritaoMyShareOrderActivity;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

/**
 * The InflateParams suppression covers inflating rows with a null root, which means the layout's
 * own root attributes are not resolved against the list.
 */
@SuppressLint("InflateParams")
public class RiritaoMyShareOrderAdapter extends BaseAdapter implements IConstans{

	private Context context;
	
	public RiritaoMyShareOrderAdapter(Context cxt){
		this.context = cxt;
	}

	/**
	 * The row count is fixed at zero, independent of any data.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		// Only a fresh inflate creates the holder and scales the children; a reused view takes the
		// holder back from its tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_myshareorder, null);
			convertView.setTag(hodler);
			
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.p_img_layout), 1);
			hodler.imgView = (ImageView)convertView.findViewById(R.id.p_img);
			WWScreenUtil.scaleProcess(hodler.imgView, 1);
			// The send-time label is found under the p_sale_count_text id of this layout.
			hodler.sendTimeText = (TextView)convertView.findViewById(R.id.p_sale_count_text);
			WWScreenUtil.scaleProcessTextView(hodler.sendTimeText, 1);
			
			hodler.titleText = (TextView)convertView.findViewById(R.id.p_title_text);
			WWScreenUtil.scaleProcessTextView(hodler.titleText, 1);
			hodler.infoText = (TextView)convertView.findViewById(R.id.p_price_1_text);
			WWScreenUtil.scaleProcessTextView(hodler.infoText, 1);
			hodler.userText = (TextView)convertView.findViewById(R.id.p_price_3_text);
			WWScreenUtil.scaleProcessTextView(hodler.userText, 1);
			
			// This label is only scaled and not held, since no bind writes to it.
			TextView textView2=(TextView)convertView.findViewById(R.id.p_price_2_text);
			WWScreenUtil.scaleProcessTextView(textView2, 1);
			
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.p_line_bt), 1);
		}else{
			hodler = (ViewHolder)convertView.getTag();
		}
	
		
		// The listener is replaced on every call so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RiritaoMyShareOrderActivity)context).showShareOrderDetail(position);
			}
		});
		
		return convertView;
	}
	/**
	 * Caches the row's image and labels so that each lookup happens once per inflated view.
	 */
	static class ViewHolder{
		ImageView imgView;
		TextView sendTimeText;
		TextView titleText;
		TextView infoText;
		TextView userText;
	}
}
