/*
 * Stand-in for the Sina Weibo sign-in and sharing service, written for this project; it is not
 * the Sina Weibo SDK's code and has none of its classes except WeiboException. There is no Weibo
 * client and no network: authorize grants a token at once, and send keeps what it was given in
 * the static last* fields, so a run can read it back.
 */
package com.sina.weibo.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public class StandInWeibo {

	/** Answers an authorisation, as the SDK's auth listener does. */
	public interface AuthListener {
		/** values holds "access_token", "expires_in" (seconds, as text) and "uid". */
		void onComplete(Bundle values);

		void onCancel();

		void onWeiboException(WeiboException e);
	}

	/** Token, text and image of the latest send. */
	public static volatile String lastToken;
	public static volatile String lastText;
	public static volatile Bitmap lastImage;

	private final String appKey;

	public StandInWeibo(String appKey) {
		this.appKey = appKey;
	}

	/** The Weibo client app is never installed. */
	public boolean isWeiboAppInstalled() {
		return false;
	}

	/** Grants a token for one day, at once. */
	public void authorize(AuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "stand-in-token-" + appKey);
		values.putString("expires_in", "86400");
		values.putString("uid", "1");
		listener.onComplete(values);
	}

	/** Posts a message with an optional image; answers true. */
	public boolean send(String token, String text, Bitmap image) {
		lastToken = token;
		lastText = text;
		lastImage = image;
		return true;
	}
}
