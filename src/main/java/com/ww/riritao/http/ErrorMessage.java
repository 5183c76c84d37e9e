/*
 * Collects error strings in the order they are added. showErrorMsg logs each one through
 * DebugLog's error channel, getErrorMsg returns the first, and release empties and drops the list,
 * so later adds do nothing.
 */
package com.ww.riritao.http;

import java.util.ArrayList;

/**
 * 功能描述:错误信息管理类.<br>
 */
public class ErrorMessage {
	private ArrayList<String> errorMsg = new ArrayList<String>();

	/**
	 * 功能描述:添加提示信息.
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void addErrorMsg(String msg) {
		if (errorMsg != null) {
			errorMsg.add(msg);
		}
	}

	/**
	 * 功能描述:显示提示信息.
	 */
	public void showErrorMsg() {
		if (DebugLog.isDebug && (errorMsg != null)) {
			int x = errorMsg.size();
			for (int k = 0; k < x; k++) {
				DebugLog.debugShowMsg(DebugLog.DEBUG_E, "error code:"
						+ errorMsg.get(k));
			}
		}
	}

	/**
	 * 功能描述:释放所有的提示信息.
	 */
	public void release() {
		if (errorMsg != null) {
			errorMsg.clear();
			// After this, the null checks make addErrorMsg a no-op, showErrorMsg silent and
			// getErrorMsg return its fixed fallback text.
			errorMsg = null;
		}
	}

	/**
	 * 功能描述: 获取提示信息.
	 * 
	 * @return 接口返回信息
	 */
	public String getErrorMsg() {
		return (errorMsg != null && errorMsg.size() > 0) ? errorMsg.get(0)
				: "网络异常，请稍后再试。";
	}
}
