/*
 * Lists delivery addresses to choose from for an order. Each row shows the receiver's name, phone
 * and the full address, and default addresses get a check image and a default label. Rows are
 * inflated once per slot, scaled through WWScreenUtil with factor 1, and their children are cached
 * in a ViewHolder kept as the tag. A tap sends the row's position to setSelectedAddress on the
 * host, which must be a RiritaoOrderAddressSelectActivity.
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
import com.ww.riritao.RiritaoOrderAddressSelectActivity;
import com.ww.riritao.item.DeliveryItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class RiritaoOrderAddressSelectAdapter extends BaseAdapter implements IConstans{
	private Context context;
	private List<DeliveryItem> items;
	
	public RiritaoOrderAddressSelectAdapter(Context cxt, List<DeliveryItem> list){
		this.context = cxt;
		this.items = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first inflation for a slot scales the container, the divider and every held child
		// exactly once.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.adapter_view_order_address_select_item, null);
			convertView.setTag(holder);
			
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.oa_view), 1);
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.oa_line),  1);
			
			holder.selectedImg = (ImageView)convertView.findViewById(R.id.oa_selected_img);
			WWScreenUtil.scaleProcess(holder.selectedImg,  1);
			holder.defaultTextView = (TextView)convertView.findViewById(R.id.oa_address_text_default);
			WWScreenUtil.scaleProcessTextView(holder.defaultTextView,  1);
			holder.userNameTextView = (TextView)convertView.findViewById(R.id.oa_address_username);
			WWScreenUtil.scaleProcessTextView(holder.userNameTextView,  1);
			holder.userPhoneTextView = (TextView)convertView.findViewById(R.id.oa_address_phone);
			WWScreenUtil.scaleProcessTextView(holder.userPhoneTextView,  1);
			holder.userAddressTextView = (TextView)convertView.findViewById(R.id.oa_address_text);
			WWScreenUtil.scaleProcessTextView(holder.userAddressTextView,  1);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// items is non-null here, because a null list makes getCount return 0.
		final DeliveryItem item = items.get(position);
		
		// The name is prefixed with the 收货人 label, and the phone is shown as given.
		holder.userNameTextView.setText("收货人:"+item.getName());
		holder.userPhoneTextView.setText(item.getPhone());
		
		//收货地址
		if(item.getIsDefault() != null &&
				item.getIsDefault().equals("1")){
			// Only an isDefault of exactly "1" marks the row as the default; null or any other
			// value takes the else branch, which resets a recycled row.
			holder.selectedImg.setVisibility(View.VISIBLE);
			holder.defaultTextView.setVisibility(View.VISIBLE);
			// In the default case the address text starts with eleven carriage-return characters.
			// The four parts follow with no separator, for example province, city, district and
			// street run together.
			holder.userAddressTextView.setText("\r\r\r\r\r\r\r\r\r\r\r"+item.getProvince()+item.getCity()+item.getDistrict()+item.getAddress());
		}else{
			// INVISIBLE keeps the check image's space, so the row does not shift, while GONE
			// removes the default label's space entirely.
			holder.selectedImg.setVisibility(View.INVISIBLE);
			holder.defaultTextView.setVisibility(View.GONE);
			holder.userAddressTextView.setText(item.getProvince()+
					item.getCity()+item.getDistrict()+item.getAddress());
		}
		
		// The position captured on this bind is what setSelectedAddress receives.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RiritaoOrderAddressSelectActivity)context).setSelectedAddress(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the check image and the four labels that change on every bind.
	 */
	static class ViewHolder{
		ImageView selectedImg;
		TextView defaultTextView;
		TextView userNameTextView;
		TextView userPhoneTextView;
		TextView userAddressTextView;
	}
}
