/*
 * Plain holder for one address record, with no validation between the setters and the getters.
 * Each field is set and read on its own and stays null until set.
 */
package com.ww.riritao.item;

/**
 * A delivery address. isDefault is "1" for the default address and "0" otherwise.
 */
public class DeliveryItem {
	private String id;
	private String name;
	private String phone;
	private String memberId;
	/**
	 * Kept apart from province, city and district, and nothing here keeps the code consistent with
	 * those three names.
	 */
	private String area_code;
	private String province;
	private String city;
	private String district;
	private String address;
	/**
	 * While this is still null, before setIsDefault runs, it matches neither "1" nor "0".
	 */
	private String isDefault;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

}
