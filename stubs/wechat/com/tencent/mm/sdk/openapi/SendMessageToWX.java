/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), written for
 * this project; not the SDK's code. Req is the plain share request this app fills in.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Scene: a chat with one friend. */
		public static final int WXSceneSession = 0;
		/** Scene: the timeline (Moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;

		public WXMediaMessage message;

		public int scene;
	}
}
