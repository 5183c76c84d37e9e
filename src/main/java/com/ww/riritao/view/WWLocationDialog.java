/*
 * A modal province/city/district picker built on three WheelView wheels, whose lists come from
 * DBHelper. The constructor loads provinces, creates and shows the dialog, inflates the views,
 * attaches adapters and listeners, then fills the city and district wheels for the first entries.
 * Changing a higher wheel reloads every list below it and resets each to its first entry. While a
 * wheel is being dragged, its change events are ignored; the reload happens once scrolling
 * finishes, and that is also when the three selected names are reported to LocationDialogListener.
 * The OK image only closes the dialog.
 */
package com.ww.riritao.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ww.riritao.R;
import com.ww.riritao.database.CityItem;
import com.ww.riritao.database.DBHelper;
import com.ww.wwutils.IConstans;
import com.ww.wwutils.WWScreenUtil;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class WWLocationDialog implements View.OnClickListener, IConstans{
	private Dialog locationDialog;
	
	private Context mContext;
	
	private View locationView;
	
	private WheelView proWheel;
	
	private WheelView cityWheel;
	
	private WheelView disWheel;
	
	private DBHelper mHelper;
	
	private ImageView okBtn;
	
	private LocationDialogListener listener;
	
	private List<CityItem> provincesList = null;
	
	private List<CityItem> citiesList = null;
	
	private List<CityItem> districtsList = null;
	
	/**
	 * Set while the matching wheel is being dragged, so its change listener skips reloads until
	 * scrolling finishes.
	 */
	private boolean pScrolling = false;

	private boolean cScrolling = false;

	private boolean dScrolling = false;
	
	
	public WWLocationDialog(Context mContext, LocationDialogListener listener) {
		super();
		this.mContext = mContext;
		this.listener = listener;
		mHelper = DBHelper.getInstance(this.mContext);
		// The province list must not be empty, because the initial updateCities call indexes it at
		// the province wheel's current item.
		provincesList = mHelper.getProvincesList(provincesList);
		initLocationDialog();
		initViews();
		setListener();
		// Cities must be loaded before districts, since updateDistricts indexes citiesList.
		updateCities(cityWheel, proWheel.getCurrentItem());
		updateDistricts(disWheel, cityWheel.getCurrentItem());
		proWheel.setCurrentItem(0);
		cityWheel.setCurrentItem(0);
		disWheel.setCurrentItem(0);
	}
	
	/** 显示对话框*/
	public void showLocationDialog() {
		// The inflated view is attached only here, so the dialog is shown with no content until
		// this is called.
		locationDialog.setContentView(locationView);
	}
	
	/** 创建并显示对话框*/
	private void initLocationDialog() {
		// The dialog is shown as soon as the object is built, and it cannot be dismissed by back
		// or an outside tap. Only the OK image closes it.
		locationDialog = new AlertDialog.Builder(mContext).create();
		locationDialog.show();
		locationDialog.setCancelable(false);
		locationDialog.setCanceledOnTouchOutside(false);
	}
	
	/** 添加事件*/
	private void setListener() {
		okBtn.setOnClickListener(this);
		CityAdapter provincesAdapter = new CityAdapter(mContext, provincesList);
		proWheel.setViewAdapter(provincesAdapter);
		proWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Ignoring intermediate values while dragging avoids a database reload for every
				// row passed; onScrollingFinished reloads once for the final province.
				if (!pScrolling) {
					updateCities(cityWheel, newValue);
					updateDistricts(disWheel, cityWheel.getCurrentItem());
				}
			}
		});
		
		proWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				pScrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				pScrolling = false;
				// Reload from the final province, then report the new triple, whose city and
				// district are both back at their first entries.
				updateCities(cityWheel, proWheel.getCurrentItem());
				updateDistricts(disWheel, cityWheel.getCurrentItem());
				setCityText();
			}
		});
		
		proWheel.setCurrentItem(0);
		
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!cScrolling) {
					updateDistricts(disWheel, newValue);
				}
			}
		});
		
		cityWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				cScrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				cScrolling = false;
				// A finished city scroll reloads only the districts; the province stays as it is.
				updateDistricts(disWheel, cityWheel.getCurrentItem());
				setCityText();
			}
		});
		
		disWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The district wheel is the last one: a change leaves its list and selection as
				// they are.
			}
		});
		
		disWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				dScrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				dScrolling = false;
				setCityText();
			}
		});
	}
	
	/** 初始化控件*/
	private void initViews() {
		locationView = LayoutInflater.from(mContext).inflate(R.layout.dialog_city, null);
		WWScreenUtil.scaleProcess(locationView.findViewById(R.id.dialog_city_layout), 0);
		proWheel = (WheelView) locationView.findViewById(R.id.provinces);
		WWScreenUtil.scaleProcess(proWheel, 0);
		cityWheel = (WheelView) locationView.findViewById(R.id.cities);
		WWScreenUtil.scaleProcess(cityWheel, 0);
		disWheel = (WheelView) locationView.findViewById(R.id.districts);
		WWScreenUtil.scaleProcess(disWheel, 0);
		okBtn = (ImageView) locationView.findViewById(R.id.city_sure_img);
		WWScreenUtil.scaleProcess(okBtn, 0);
		okBtn.setOnClickListener(this);
	}
	
	/** 更新城市*/
	private void updateCities(WheelView city, int index) {
		if (citiesList == null) {
			citiesList = new ArrayList<CityItem>();
		}
		citiesList.clear();
		// The helper's returned list replaces citiesList. index must be a valid position in
		// provincesList.
		citiesList = mHelper.getCitiesList(citiesList, provincesList.get(index).getId());
		CityAdapter cityAdapter = new CityAdapter(mContext, citiesList);
		city.setViewAdapter(cityAdapter);
		// Each reload resets the wheel to its first entry, so the districts reloaded after it
		// belong to the first city.
		city.setCurrentItem(0);
	}
	
	/** 更新区县*/
	private void updateDistricts(WheelView district, int index) {
		if (districtsList == null) {
			districtsList = new ArrayList<CityItem>();
		}
		districtsList.clear();
		// Districts are looked up by the id of the city at index in the list that updateCities
		// just loaded.
		districtsList = mHelper.getDistricts(districtsList, citiesList.get(index).getId());
		CityAdapter districtAdapter = new CityAdapter(mContext, districtsList);
		district.setViewAdapter(districtAdapter);
		district.setCurrentItem(0);
	}
	
	/** 把当前选中的省市区回调给监听者*/
	private void setCityText() {
		String provincStr = "";
		String cityStr = "";
		String districtStr = "";
		// A null list leads to the NullPointerException path, where the listener receives null
		// instead of the names array.
		try {
			provincStr = provincesList.get(proWheel.getCurrentItem()).getName();
			cityStr = citiesList.get(cityWheel.getCurrentItem()).getName();
			districtStr = districtsList.get(disWheel.getCurrentItem()).getName();
			listener.locationUnSeted(new String[]{provincStr,
					cityStr, districtStr});
		} catch (NullPointerException e) {
			e.printStackTrace();
			listener.locationUnSeted(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_sure_img:
			// This only cancels the dialog; the selection has already been reported when each
			// scroll finished.
			locationDialog.cancel();
			break;
		}
		
	}
	
	/**
	 * Receives {province, city, district} names in that order, or null when they could not be
	 * read.
	 */
	public interface LocationDialogListener {
		public void locationUnSeted(String[] locations);
	}

}
