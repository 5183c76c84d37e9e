/*
 * Holds the outcome of a server call: a success flag, a message, and optional delivery, file,
 * promotion, validation and app version fields, filled by whichever request parsed the reply.
 * Every string starts null and result starts false until a setter fills them.
 * HttpRequestThreadValiOrder sets only result and message.
 */
package com.ww.riritao.http;

public class ResponseMsg {
	private String deliveryId;
	private String file;
	private String forceVersionUpdate;
	private String message;
	private String newVersion;
	private String promotionId;
	/**
	 * Read through getResult; the order check copies the server's success flag here.
	 */
	private boolean result;
	private String updateUrl;
	private String validate;

	public String getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getForceVersionUpdate() {
		return forceVersionUpdate;
	}

	public void setForceVersionUpdate(String forceVersionUpdate) {
		this.forceVersionUpdate = forceVersionUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean _result) {
		this.result = _result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String _message) {
		this.message = _message;
	}

	@Override
	public String toString() {
		// deliveryId is left out of this text, so two messages that differ only in it print the
		// same.
		return "ResponseMsg [result=" + result + ", message=" + message
				+ ", file=" + file + ", validate=" + validate + ", promotionId=" + promotionId + ", newVersion=" + newVersion + ", forceVersionUpdate=" + forceVersionUpdate + ", updateUrl=" + updateUrl +  "]";
	}
				
	
}
