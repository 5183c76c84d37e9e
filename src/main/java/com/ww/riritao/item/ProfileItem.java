/*
 * Holds member, order-count, supplier and agent values in one flat bean with plain accessors. Two
 * fields, paid_order and finished_order, use snake_case where the rest use camelCase, and their
 * accessors follow suit as getPaid_order and getFinished_order. Nothing parses or checks a value,
 * and each stays null until its setter runs.
 */
package com.ww.riritao.item;

/**
 * The signed-in member's profile, with the order counts per status and the supplier and agent
 * contacts. All values are unparsed Strings.
 */
public class ProfileItem {
	private String id;
	private String name;
	/**
	 * Raw text, and no gender codes are defined here.
	 */
	private String gender;
	/**
	 * Kept as received with no date format enforced, so parse it with whatever format the source
	 * uses.
	 */
	private String birthday;
	private String mobile;
	private String avatar;
	/**
	 * The order counts are text such as "3". Integer.parseInt turns that into 3, but it throws
	 * NumberFormatException on null or "", so guard against those first.
	 */
	private String unpaidOrder;
	private String unshippedOrder;
	private String paid_order;
	private String shippedOrder;
	private String finished_order;
	/**
	 * The supplier and agent groups each have four fields of the same shape (id, name, mobile,
	 * address). Each field is set on its own, and nothing keeps a group complete.
	 */
	private String supplierId;
	private String supplierName;
	private String supplierMobile;
	private String supplierAddress;
	private String agentId;
	private String agentName;
	private String agentMobile;
	private String agentAddress;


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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUnpaidOrder() {
		return unpaidOrder;
	}

	public void setUnpaidOrder(String unpaidOrder) {
		this.unpaidOrder = unpaidOrder;
	}

	public String getUnshippedOrder() {
		return unshippedOrder;
	}

	public void setUnshippedOrder(String unshippedOrder) {
		this.unshippedOrder = unshippedOrder;
	}

	public String getPaid_order() {
		return paid_order;
	}

	public void setPaid_order(String paid_order) {
		this.paid_order = paid_order;
	}

	public String getShippedOrder() {
		return shippedOrder;
	}

	public void setShippedOrder(String shippedOrder) {
		this.shippedOrder = shippedOrder;
	}

	public String getFinished_order() {
		return finished_order;
	}

	public void setFinished_order(String finished_order) {
		this.finished_order = finished_order;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getSupplierMobile() {
		return supplierMobile;
	}

	public void setSupplierMobile(String supplierMobile) {
		this.supplierMobile = supplierMobile;
	}

	public String getSupplierAddress() {
		return supplierAddress;
	}

	public void setSupplierAddress(String supplierAddress) {
		this.supplierAddress = supplierAddress;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentMobile() {
		return agentMobile;
	}

	public void setAgentMobile(String agentMobile) {
		this.agentMobile = agentMobile;
	}

	public String getAgentAddress() {
		return agentAddress;
	}

	public void setAgentAddress(String agentAddress) {
		this.agentAddress = agentAddress;
	}

}
