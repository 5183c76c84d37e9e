/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this
 * project; not the SDK's code. There is no WeChat client: every API it makes is a StandInWXAPI,
 * which counts the client as installed and keeps what it is given.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}

	/**
	 * The API handed out by the factory. registerApp and sendReq answer true and keep their
	 * arguments in the static last* fields, so a run can read them back.
	 */
	public static class StandInWXAPI implements IWXAPI {

		/** App id of the latest registerApp call of any instance. */
		public static volatile String lastRegisteredAppId;

		/** Request of the latest sendReq call of any instance. */
		public static volatile SendMessageToWX.Req lastRequest;

		@Override
		public boolean registerApp(String appId) {
			lastRegisteredAppId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			lastRequest = req;
			return true;
		}
	}
}
