package com.ww.riritao.view;

import android.content.Context;

import com.ww.riritao.database.CityItem;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter for the location picker: one row per province, city or district, showing its
 * name.
 */
public class CityAdapter extends AbstractWheelTextAdapter {
	private List<CityItem> list;

	public CityAdapter(Context context, List<CityItem> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return list.get(index).getName();
	}
}
