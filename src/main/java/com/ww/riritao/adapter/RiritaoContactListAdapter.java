/*
 * Shows a fixed list of two contact rows that does not depend on any data. getView chooses icon
 * and texts from the position alone: 0 gets the first entry and any other position the second.
 * getItem and getItemId return placeholders. Taps pass the position to the host screen, so the
 * Context must be a RiritaoContactListActivity or the click throws ClassCastException.
 */
package com.ww.riritao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ww.riritao.R;
import com.ww.riritao.RiritaoContactListActivity;
import com.ww.wwutils.ScreenUtil_;

public class RiritaoContactListAdapter extends BaseAdapter{
	private Context context;

	public RiritaoContactListAdapter(Context cxt){
		this.context = cxt;
	}

	@Override
	public int getCount() {
		return 2;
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
		// A recycled row already carries the holder that was stored as its tag when it was first
		// inflated.
		if(convertView != null){
			hodler = (ViewHolder)convertView.getTag();
		}else{
			hodler = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_cotanct_item, null);
			convertView.setTag(hodler);
			
			// Scaling runs only on a fresh inflate, so a reused row is never scaled a second time.
			ScreenUtil_.initScale(convertView);
			hodler.ctIconImageView = (ImageView)convertView.findViewById(R.id.ct_img);
			hodler.ctNameTextView = (TextView)convertView.findViewById(R.id.ct_name_text);
			hodler.ctTypeTextView = (TextView)convertView.findViewById(R.id.ct_type_text);
		}
		
		if(position == 0){
			hodler.ctIconImageView.setImageResource(R.drawable.cc_default_1);
			hodler.ctNameTextView.setText("1号QQ客服小桃子");
			hodler.ctTypeTextView.setText("售后客服");
		}else{
			hodler.ctIconImageView.setImageResource(R.drawable.cc_default_2);
			hodler.ctNameTextView.setText("2号QQ客服商务洽谈接洽");
			hodler.ctTypeTextView.setText("商务洽谈");
		}
		
		// The listener is replaced on every bind so that a recycled row reports its current
		// position, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RiritaoContactListActivity)context).onItemClicked(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the three child views so that findViewById runs only once for each inflated row.
	 */
	static class ViewHolder{
		ImageView ctIconImageView;
		TextView ctNameTextView;
		TextView ctTypeTextView;
	}

}
