/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written for this
 * project; not the SDK's code. Only the calls this app makes. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
