/*
 * Lists delivery addresses held as DeliveryItem entries. The default address gets the on
 * background, a visible default label and white text; every other address gets the off background
 * and dark text. Rows are inflated once and their views cached in a ViewHolder tag, and each bind
 * rewrites background, label, texts and colors for the current item. Tapping a row passes its
 * position to RiritaoUserAddressManagerActivity.setSelectedAddress, so the context must be that
 * activity.
 */
package com.ww.riritao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.R;
import com.ww.riritao.RiritaoUserAddressManagerActivity;
import com.ww.riritao.item.DeliveryItem;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.List;

/**
 * 当前用户所有收货地址列表
 */
public class RiritaoUserAddressManagerAdapter extends BaseAdapter implements
		IConstans {

	private Context context;
	private List<DeliveryItem> items;

	public RiritaoUserAddressManagerAdapter(Context cxt,
			List<DeliveryItem> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_view_user_address_manager_item, null);
			convertView.setTag(holder);

			// All scale calls for the row parts run only when the row is first inflated.
			holder.viewLayout = (RelativeLayout) convertView
					.findViewById(R.id.oa_view);
			WWScreenUtil.scaleProcess(holder.viewLayout, 1);
			WWScreenUtil.scaleProcess(convertView.findViewById(R.id.oa_arrow),
					1);
			WWScreenUtil
					.scaleProcess(convertView.findViewById(R.id.oa_line), 1);
			holder.defaultTextView = (TextView) convertView
					.findViewById(R.id.oa_address_text_default);
			WWScreenUtil.scaleProcessTextView(holder.defaultTextView, 1);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.oa_address_username);
			WWScreenUtil.scaleProcessTextView(holder.userNameTextView, 1);
			holder.userPhoneTextView = (TextView) convertView
					.findViewById(R.id.oa_address_phone);
			WWScreenUtil.scaleProcessTextView(holder.userPhoneTextView, 1);
			holder.userAddressTextView = (TextView) convertView
					.findViewById(R.id.oa_address_text);
			WWScreenUtil.scaleProcessTextView(holder.userAddressTextView, 1);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DeliveryItem item = items.get(position);

		// The off background and hidden label are applied first for every row, and the default
		// branch below overrides them. This reset keeps a recycled row from showing the default
		// look for an ordinary address.
		holder.viewLayout.setBackgroundResource(R.drawable.am_item_bg_off);
		holder.defaultTextView.setVisibility(View.GONE);
		holder.userNameTextView.setText("收货人 : " + item.getName());
		holder.userPhoneTextView.setText("" + item.getPhone());

		// An address counts as default only when its flag is exactly "1"; null or any other value
		// takes the ordinary branch.
		if (item.getIsDefault() != null && item.getIsDefault().equals("1")) {
			holder.viewLayout.setBackgroundResource(R.drawable.am_item_bg_on);
			holder.defaultTextView.setVisibility(View.VISIBLE);
			// For the default row, the address text starts with eleven carriage-return characters,
			// followed by province, city, district and street joined with no separator.
			holder.userAddressTextView.setText("\r\r\r\r\r\r\r\r\r\r\r"
					+ item.getProvince() + item.getCity() + item.getDistrict() + item.getAddress());

			holder.userNameTextView.setTextColor(context.getResources().getColor(R.color.hot_title_color_white));
			holder.userPhoneTextView.setTextColor(context.getResources().getColor(R.color.hot_title_color_white));
			holder.userAddressTextView.setTextColor(context.getResources().getColor(R.color.hot_title_color_white));
		} else {
			// The ordinary branch joins the same four parts with no prefix. It resets all three
			// text colors, since a recycled view may still carry the white colors of a default
			// row.
			holder.userAddressTextView.setText(item.getProvince()
					+ item.getCity() + item.getDistrict() + item.getAddress());
			
			holder.userNameTextView.setTextColor(context.getResources().getColor(R.color.hot_text_color_balck));
			holder.userPhoneTextView.setTextColor(context.getResources().getColor(R.color.hot_text_color_balck));
			holder.userAddressTextView.setTextColor(context.getResources().getColor(R.color.hot_text_color_gray));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RiritaoUserAddressManagerActivity) context)
						.setSelectedAddress(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout viewLayout;
		TextView defaultTextView;
		TextView userNameTextView;
		TextView userPhoneTextView;
		TextView userAddressTextView;
	}

}
