/*
 * Carries either a whole order or one of its product lines in a single flat bean with plain
 * accessors and no logic between them. The order-level fields (serial number, prices, delivery and
 * invoice details, status) and the product-prefixed fields are independent, and nothing links a
 * product line to the order values beside it. Nothing here parses, checks or derives a value, so a
 * total such as orderTotal is never recomputed from the product fields.
 */
package com.ww.riritao.item;

/**
 * An order, or one product line of an order (the product* fields). Every value is an unparsed
 * String. products is the "id,promotionId,count|..." list sent when submitting.
 */
public class OrderItem {
	private String id;
	private String serialNumber;
	/**
	 * This is kept as the text received, e.g. "12.50". If it is summed, parse it with BigDecimal
	 * rather than float or double so the cents stay exact.
	 */
	private String paymentPrice;
	private String paymentInfo;
	private String vote;
	private String notifyUrl;
	private String memberId;
	/**
	 * For example, "12,5,2|15,3,1" is two lines: product 12 under promotion 5 with count 2, and
	 * product 15 under promotion 3 with count 1.
	 */
	private String products;
	/**
	 * The delivery fields are plain Strings, not a reference to an address object, so they keep
	 * whatever was set even if the address they came from changes later.
	 */
	private String deliveryName;
	private String deliveryPhone;
	private String deliveryAddress;
	private String deliveryType;
	/**
	 * The invoice fields are a second, independent name, phone and address set. Nothing copies the
	 * delivery values into them, so each must be set on its own.
	 */
	private String invoiceType;
	private String invoiceTitleType;
	private String invoiceTitleContent;
	private String invoiceDeliveryName;
	private String invoiceDeliveryPhone;
	private String invoiceDeliveryAddress;
	private String cancelType;
	/**
	 * Raw status text. No codes are defined here, so comparisons must use the exact strings the
	 * source supplies.
	 */
	private String status;
	/**
	 * orderTotal, productCount and promotionPrice are stored as given, and nothing here checks
	 * that they match the product lines.
	 */
	private String orderTotal;
	private String productCount;
	/**
	 * This field is separate from productpromotionPrice further down, so setting one leaves the
	 * other untouched.
	 */
	private String promotionPrice;
	private String created;
	private String rowId;
	private String listOrder;
	private String splitted;
	private String postName;
	private String postNo;
	/**
	 * The product-prefixed fields describe one product line. productQuantity is text such as "2",
	 * so it needs Integer.parseInt before any arithmetic, and that call throws on null or empty
	 * text.
	 */
	private String productId;
	private String productQuantity;
	private String productTitle;
	private String productPrice;
	private String productListPrice;
	/**
	 * productmemberPrice and productpromotionPrice keep their lower-case m and p in the accessor
	 * names getProductmemberPrice and getProductpromotionPrice. Renaming either field changes the
	 * accessors that every caller uses.
	 */
	private String productmemberPrice;
	private String productpromotionPrice;
	private String productCategory1;
	private String productCategory2;
	private String productPoint;
	private String productIsPromotion;
	/**
	 * This is paired with productIsPromotion, and nothing checks that an id is set only when that
	 * flag says so.
	 */
	private String productPromotionId;
	private String productListImg;
	private String shopName;
	private String shopPhone;
	private String leftMsg;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getPaymentPrice() {
		return paymentPrice;
	}

	public void setPaymentPrice(String paymentPrice) {
		this.paymentPrice = paymentPrice;
	}

	public String getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(String paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getInvoiceTitleType() {
		return invoiceTitleType;
	}

	public void setInvoiceTitleType(String invoiceTitleType) {
		this.invoiceTitleType = invoiceTitleType;
	}

	public String getInvoiceTitleContent() {
		return invoiceTitleContent;
	}

	public void setInvoiceTitleContent(String invoiceTitleContent) {
		this.invoiceTitleContent = invoiceTitleContent;
	}

	public String getInvoiceDeliveryName() {
		return invoiceDeliveryName;
	}

	public void setInvoiceDeliveryName(String invoiceDeliveryName) {
		this.invoiceDeliveryName = invoiceDeliveryName;
	}

	public String getInvoiceDeliveryPhone() {
		return invoiceDeliveryPhone;
	}

	public void setInvoiceDeliveryPhone(String invoiceDeliveryPhone) {
		this.invoiceDeliveryPhone = invoiceDeliveryPhone;
	}

	public String getInvoiceDeliveryAddress() {
		return invoiceDeliveryAddress;
	}

	public void setInvoiceDeliveryAddress(String invoiceDeliveryAddress) {
		this.invoiceDeliveryAddress = invoiceDeliveryAddress;
	}

	public String getCancelType() {
		return cancelType;
	}

	public void setCancelType(String cancelType) {
		this.cancelType = cancelType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getListOrder() {
		return listOrder;
	}

	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
	}

	public String getSplitted() {
		return splitted;
	}

	public void setSplitted(String splitted) {
		this.splitted = splitted;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostNo() {
		return postNo;
	}

	public void setPostNo(String postNo) {
		this.postNo = postNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(String productQuantity) {
		this.productQuantity = productQuantity;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductListPrice() {
		return productListPrice;
	}

	public void setProductListPrice(String productListPrice) {
		this.productListPrice = productListPrice;
	}

	public String getProductmemberPrice() {
		return productmemberPrice;
	}

	public void setProductmemberPrice(String productmemberPrice) {
		this.productmemberPrice = productmemberPrice;
	}

	public String getProductpromotionPrice() {
		return productpromotionPrice;
	}

	public void setProductpromotionPrice(String productpromotionPrice) {
		this.productpromotionPrice = productpromotionPrice;
	}

	public String getProductCategory1() {
		return productCategory1;
	}

	public void setProductCategory1(String productCategory1) {
		this.productCategory1 = productCategory1;
	}

	public String getProductCategory2() {
		return productCategory2;
	}

	public void setProductCategory2(String productCategory2) {
		this.productCategory2 = productCategory2;
	}

	public String getProductPoint() {
		return productPoint;
	}

	public void setProductPoint(String productPoint) {
		this.productPoint = productPoint;
	}

	public String getProductIsPromotion() {
		return productIsPromotion;
	}

	public void setProductIsPromotion(String productIsPromotion) {
		this.productIsPromotion = productIsPromotion;
	}

	public String getProductPromotionId() {
		return productPromotionId;
	}

	public void setProductPromotionId(String productPromotionId) {
		this.productPromotionId = productPromotionId;
	}

	public String getProductListImg() {
		return productListImg;
	}

	public void setProductListImg(String productListImg) {
		this.productListImg = productListImg;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getLeftMsg() {
		return leftMsg;
	}

}
