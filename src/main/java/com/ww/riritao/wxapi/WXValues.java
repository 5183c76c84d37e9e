package com.ww.riritao.wxapi;

/**
 * App id and secret used by this package's code, kept as compile-time constants.
 */
public class WXValues {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
