/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), written for
 * this project; not the SDK's code. A shared web page link.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
