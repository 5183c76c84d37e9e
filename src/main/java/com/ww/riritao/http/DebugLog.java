/*
 * Sends debug text to standard output or to the Android error or info log under one fixed tag, and
 * only while isDebug is true.
 */
package com.ww.riritao.http;

import android.util.Log;

public class DebugLog {

	// 是否开启打印 true表示开启，false表示关闭
	public static boolean isDebug = true;
	// 默认打印标签
	private static String tag = "PiaoXiang";
	public static int SYSTEM_OUT = 0;
	public static int DEBUG_E = 1;
	public static int DEBUG_I = 2;

	/**
	 * The literal cases 0, 1 and 2 match SYSTEM_OUT, DEBUG_E and DEBUG_I, and any other type
	 * prints nothing.
	 */
	public static void debugShowMsg(int showType, String msg) {
		if (isDebug) {
			switch (showType) {
			case 0:
				System.out.println(msg);
				break;
			case 1:
				Log.e(tag, msg);
				break;
			case 2:
				Log.i(tag, msg);
				break;
			}
		}
	}

}
