/*
 * Callbacks for one data request: a start notice, success with a result object, or failure with an
 * integer error code.
 */
package com.ww.riritao.http;

/**
 * 功能描述:获取数据结束后的回调.<br>
 * 1.获取成功回调:onRequestSuccess(arg)<br>
 * 2.获取失败回调:onRequestFail(errorCode)<br>
 */
public interface HttpRequestCompleteListener {
	public void onRequestSuccess(Object arg);

	public void onRequestFail(int errorCode);

	public void onRequestStart();
}
