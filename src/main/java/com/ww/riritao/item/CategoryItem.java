/*
 * Holds one category's values as plain fields. Every field except weet is a String, so weight,
 * flags and dates must be parsed by whoever compares them, and each stays null until its setter
 * runs. setParent and setCategoryParent both write categoryParent, so whichever runs last decides
 * its value.
 */
package com.ww.riritao.item;

/**
 * A product category. weet marks the placeholder "wish" entry the search screen adds; it is not
 * stored in the database.
 */
public class CategoryItem {
	private String categoryId;
	private String categoryName;
	private String categoryIcon;
	private String categoryDescription;
	/**
	 * This is text, not a number: compared as Strings, "10" sorts before "9", so parse it before
	 * ordering by it.
	 */
	private String weight;
	private String promoted;
	private String deleted;
	private String created;
	private String updated;
	private String cid;
	private String categoryParent;
	/**
	 * Like promoted and deleted, this is a flag kept as raw text, and no values for it are defined
	 * here.
	 */
	private String isTop;
	/**
	 * A primitive that defaults to false, so every item counts as a real category until
	 * setWeet(true) is called on it.
	 */
	private boolean weet;


	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPromoted() {
		return promoted;
	}

	public void setPromoted(String promoted) {
		this.promoted = promoted;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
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

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCategoryParent() {
		return categoryParent;
	}

	/**
	 * This writes the same field as setParent below, so a later call to either one overwrites the
	 * earlier value.
	 */
	public void setCategoryParent(String categoryParent) {
		this.categoryParent = categoryParent;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public boolean isWeet() {
		return weet;
	}

	public void setWeet(boolean weet) {
		this.weet = weet;
	}

	/**
	 * The parent column read from tb_category; kept in categoryParent.
	 */
	public void setParent(String parent) {
		this.categoryParent = parent;
	}

}
