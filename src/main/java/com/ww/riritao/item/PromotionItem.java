/*
 * Carries one promotion's data as plain strings: id, title, three image fields, the start and end
 * of its period, a description, a top flag, a row id and an order count. No value is parsed or
 * checked, so dates, counts and flags keep whatever text the caller stored, and any field may be
 * null.
 */
package com.ww.riritao.item;

public class PromotionItem {
	private String id;
	private String title;
	private String promotedImage;
	private String listImage;
	private String topImage;
	private String periodStart;
	private String periodEnd;
	private String description;
	/**
	 * Kept as text rather than a boolean, so its accepted values are whatever the producer writes.
	 */
	private String isTop;
	private String rowId;
	/**
	 * Stored as a string, so arithmetic on it needs parsing, which fails on null or non-numeric
	 * text.
	 */
	private String orderCount;
	
	
	
	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getListImage() {
		return listImage;
	}

	public void setListImage(String listImage) {
		this.listImage = listImage;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(String periodStart) {
		this.periodStart = periodStart;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPromotedImage() {
		return promotedImage;
	}

	public void setPromotedImage(String promotedImage) {
		this.promotedImage = promotedImage;
	}
	
	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	@Override
	public String toString() {
		// Each field appears twice, once read directly and once through its getter; since the
		// getters only return the fields, both copies always match.
		return "PromotionItem [id=" + id + ", title=" + title
				+ ", promotedImage=" + promotedImage + ", listImage="
				+ listImage + ", topImage=" + topImage + ", periodStart="
				+ periodStart + ", periodEnd=" + periodEnd + ", description="
				+ description + ", isTop=" + isTop + ", rowId=" + rowId
				+ ", orderCount=" + orderCount + ", getOrderCount()="
				+ getOrderCount() + ", getRowId()=" + getRowId()
				+ ", getListImage()=" + getListImage() + ", getTopImage()="
				+ getTopImage() + ", getPeriodStart()=" + getPeriodStart()
				+ ", getPeriodEnd()=" + getPeriodEnd() + ", getDescription()="
				+ getDescription() + ", getId()=" + getId() + ", getTitle()="
				+ getTitle() + ", getPromotedImage()=" + getPromotedImage()
				+ ", getIsTop()=" + getIsTop() + "]";
	}

	
	
	
}
