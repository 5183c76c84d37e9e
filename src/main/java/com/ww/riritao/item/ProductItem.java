/*
 * Carries one product as a flat bean with plain accessors. The four price fields (listPrice,
 * memberPrice, promotionPrice, price) are independent, so nothing here picks which price applies
 * or keeps them in step; quantity, stock and count are likewise unrelated fields. Detail images
 * exist twice, as the raw detailImageStr and as the detailImage list filled by addDetailImage, and
 * nothing here converts between the two.
 */
package com.ww.riritao.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as received or as read back from the database. Prices, stock, flags and dates are
 * unparsed Strings; count is the quantity the user wants to buy.
 */
public class ProductItem {
	private String id;
	private String title;
	private String listPrice;
	private String memberPrice;
	private String promotionPrice;
	private String point;
	/**
	 * This flag is kept as text beside promotionId and promotionPrice, and nothing here requires
	 * the three to agree.
	 */
	private String isPromotion;
	private String promotionId;
	private String totalSold;
	private String totalComment;
	private String score;
	private String category1;
	private String category2;
	private String listImage;
	private String isTop;
	private String isSearch;
	/**
	 * listOrder and rowId are text, so sorting them as Strings puts "10" before "2"; parse them
	 * first for numeric order.
	 */
	private String listOrder;
	private String rowId;
	/**
	 * Stock is text and separate from count, and nothing here compares the wanted count against
	 * it.
	 */
	private String stock;
	private String youku;
	private String detail;
	private String instruction;
	/**
	 * This raw text is kept beside the detailImage list. Setting it does not fill the list, and
	 * adding to the list does not change it.
	 */
	private String detailImageStr;
	private String price;
	private String quantity;
	private String created;
	private String updated;
	/**
	 * Unlike the text fields, this is an int that defaults to 0. setCount accepts any value,
	 * including 0 or a negative number, without checks.
	 */
	private int count;
	private List<String> detailImage;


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

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getIsPromotion() {
		return isPromotion;
	}

	public void setIsPromotion(String isPromotion) {
		this.isPromotion = isPromotion;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getTotalSold() {
		return totalSold;
	}

	public void setTotalSold(String totalSold) {
		this.totalSold = totalSold;
	}

	public String getTotalComment() {
		return totalComment;
	}

	public void setTotalComment(String totalComment) {
		this.totalComment = totalComment;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCategory1() {
		return category1;
	}

	public void setCategory1(String category1) {
		this.category1 = category1;
	}

	public String getCategory2() {
		return category2;
	}

	public void setCategory2(String category2) {
		this.category2 = category2;
	}

	public String getListImage() {
		return listImage;
	}

	public void setListImage(String listImage) {
		this.listImage = listImage;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getIsSearch() {
		return isSearch;
	}

	public void setIsSearch(String isSearch) {
		this.isSearch = isSearch;
	}

	public String getListOrder() {
		return listOrder;
	}

	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getYouku() {
		return youku;
	}

	public void setYouku(String youku) {
		this.youku = youku;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getDetailImageStr() {
		return detailImageStr;
	}

	public void setDetailImageStr(String detailImageStr) {
		this.detailImageStr = detailImageStr;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the live list, not a copy, so an add or remove made by a caller changes this item's
	 * images.
	 */
	public List<String> getDetailImage() {
		return detailImage;
	}

	/**
	 * The list is made on the first call, so getDetailImage stays null until an image is added.
	 */
	public void addDetailImage(String url) {
		if (detailImage == null) {
			detailImage = new ArrayList<String>();
		}
		// Each call appends in call order, and a duplicate URL is stored again: three calls with
		// the same URL give a list of size 3.
		detailImage.add(url);
	}

}
