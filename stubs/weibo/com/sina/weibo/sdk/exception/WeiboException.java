/*
 * Stand-in for the Sina Weibo SDK's WeiboException (com.sina.weibo.sdk.exception), written for
 * this project; not the SDK's code. An error reported by the Weibo service.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
