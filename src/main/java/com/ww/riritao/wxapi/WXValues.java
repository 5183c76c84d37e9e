package com.ww.riritao.wxapi;

/**
 * App id and secret of the WeChat SDK, kept as compile-time constants.
 */
public class WXValues {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
