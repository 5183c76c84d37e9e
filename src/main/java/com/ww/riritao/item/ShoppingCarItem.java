/*
 * Describes one product line in a shopping cart: a quantity and three float amounts held as
 * numbers, and catalogue details such as prices, stock, scores, categories, images and text held
 * as strings. Nothing here computes totals or keeps the amounts consistent; count, price,
 * diffPrice and totalPrice hold whatever callers set, with 0 by default. Detail images are kept
 * both as a list and as a separate single string, and the two are not linked.
 */
package com.ww.riritao.item;

import java.util.List;

public class ShoppingCarItem {
	/**
	 * Defaults to 0 when never set; no bound is enforced, so negative quantities are accepted.
	 */
	private int count;
	/**
	 * A float holds about seven significant digits, so sums of many amounts pick up rounding
	 * error; for example 0.1f added ten times gives slightly more than 1.0.
	 */
	private float diffPrice;
	private float price;
	/**
	 * Not derived from price and count here; if a caller keeps it as price times count, for
	 * example 12.5 times 3 giving 37.5, it must update it after changing either value.
	 */
	private float totalPrice;
	
	private String id;
	private String title;
	/**
	 * The catalogue prices stay strings, unlike price above, so turning one into a float needs
	 * Float.parseFloat, which throws on null or non-numeric text.
	 */
	private String listPrice;
	private String memberPrice;
	private String promotionPrice;
	private String point;
	private String isPromotion;
	private String promotionId;
	private String totalSold;
	private String totalComment;
	private String score;
	private String category1;
	private String category2;
	private String listImage;
	private String isTop;
	private String listOrder;
	/**
	 * Stock is text too, so comparing it with count needs parsing first.
	 */
	private String stock;
	private String youku;
	private String detail;
	private String instruction;
	/**
	 * The setter stores the list reference as given, so later changes to the caller's list show up
	 * here and in toString.
	 */
	private List<String> detailImage;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getDiffPrice() {
		return diffPrice;
	}

	public void setDiffPrice(float diffPrice) {
		this.diffPrice = diffPrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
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

	public String getListOrder() {
		return listOrder;
	}

	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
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

	public List<String> getDetailImage() {
		return detailImage;
	}

	public void setDetailImage(List<String> detailImage) {
		this.detailImage = detailImage;
	}
	
	/**
	 * Independent of detailImage: setting one never updates the other, so a caller that needs both
	 * in step must set both.
	 */
	private String detailImageStr;

	public String getDetailImageStr() {
		return detailImageStr;
	}

	public void setDetailImageStr(String detailImageStr) {
		this.detailImageStr = detailImageStr;
	}

	@Override
	public String toString() {
		// Prints each field and then each getter's value; since the getters return the fields
		// unchanged, the second half repeats the first. The list prints through its own toString,
		// or as null.
		return "ShoppingCarItem [count=" + count + ", diffPrice=" + diffPrice
				+ ", price=" + price + ", totalPrice=" + totalPrice + ", id="
				+ id + ", title=" + title + ", listPrice=" + listPrice
				+ ", memberPrice=" + memberPrice + ", promotionPrice="
				+ promotionPrice + ", point=" + point + ", isPromotion="
				+ isPromotion + ", promotionId=" + promotionId + ", totalSold="
				+ totalSold + ", totalComment=" + totalComment + ", score="
				+ score + ", category1=" + category1 + ", category2="
				+ category2 + ", listImage=" + listImage + ", isTop=" + isTop
				+ ", listOrder=" + listOrder + ", stock=" + stock + ", youku="
				+ youku + ", detail=" + detail + ", instruction=" + instruction
				+ ", detailImage=" + detailImage + ", detailImageStr="
				+ detailImageStr + ", getCount()=" + getCount()
				+ ", getDiffPrice()=" + getDiffPrice() + ", getPrice()s="
				+ getPrice() + ", getTotalPrice()=" + getTotalPrice()
				+ ", getId()=" + getId() + ", getTitle()=" + getTitle()
				+ ", getListPrice()=" + getListPrice()
				+ ", getMemberPrice()=" + getMemberPrice()
				+ ", getPromotionPrice()=" + getPromotionPrice()
				+ ", getPoint()=" + getPoint() + ", getIsPromotion()="
				+ getIsPromotion() + ", getPromotionId()=" + getPromotionId()
				+ ", getTotalSold()=" + getTotalSold()
				+ ", getTotalComment()=" + getTotalComment() + ", getScore()="
				+ getScore() + ", getCategory1()=" + getCategory1()
				+ ", getCategory2()=" + getCategory2() + ", getListImage()="
				+ getListImage() + ", getIsTop()=" + getIsTop()
				+ ", getListOrder()=" + getListOrder() + ", getStock()="
				+ getStock() + ", getYouku()=" + getYouku() + ", getDetail()="
				+ getDetail() + ", getInstruction()=" + getInstruction()
				+ ", getDetailImage()=" + getDetailImage()
				+ ", getDetailImageStr()=" + getDetailImageStr() + "]";
	}

	

	
}
