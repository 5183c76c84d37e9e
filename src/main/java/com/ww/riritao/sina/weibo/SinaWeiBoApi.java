package com.ww.riritao.sina.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.StandInWeibo;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sina Weibo sign-in and sharing for the product page, over the Weibo service (a stand-in in
 * stubs/weibo). The token from an authorisation is kept in the "sina_weibo" preferences with its
 * expiry time, and messages are sent with it.
 */
public class SinaWeiBoApi {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	private static final String PREFERENCES_NAME = "sina_weibo";

	private static final String PREFERENCES_TOKEN_KEY = "access_token";

	private static final String PREFERENCES_EXPIRES_KEY = "expires_at";

	private Activity mActivity;

	private StandInWeibo mWeibo;

	private SinaAuthListener mListener;

	public SinaWeiBoApi(Activity activity) {
		this.mActivity = activity;
		this.mWeibo = new StandInWeibo(APP_KEY);
	}

	public boolean isSinaWeiboAppInstalled() {
		return mWeibo.isWeiboAppInstalled();
	}

	/** A stored token that has not expired. */
	public boolean isAuth() {
		SharedPreferences preferences = getPreferences();
		return !TextUtils.isEmpty(preferences.getString(PREFERENCES_TOKEN_KEY, ""))
				&& preferences.getLong(PREFERENCES_EXPIRES_KEY, 0) > System.currentTimeMillis();
	}

	public void setSinaAuthListener(SinaAuthListener listener) {
		this.mListener = listener;
	}

	/** Authorises, stores the token, then tells the listener. */
	public void sosAuth() {
		mWeibo.authorize(new StandInWeibo.AuthListener() {

			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				boolean success = !TextUtils.isEmpty(token);
				if (success) {
					long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
					getPreferences().edit().putString(PREFERENCES_TOKEN_KEY, token)
							.putLong(PREFERENCES_EXPIRES_KEY, System.currentTimeMillis() + expiresIn * 1000)
							.commit();
				}
				if (mListener != null) {
					mListener.onAuthSuccess(success, values);
				}
			}

			@Override
			public void onCancel() {
				if (mListener != null) {
					mListener.onAuthCancel();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (mListener != null) {
					mListener.onAuthException(e);
				}
			}
		});
	}

	/** Sends the text, and the image when there is one, with the stored token. */
	public void sendMultiMessage(String text, Bitmap image) {
		mWeibo.send(getPreferences().getString(PREFERENCES_TOKEN_KEY, ""), text, image);
	}

	/**
	 * The Weibo service answers an authorisation at once, without another screen, so no activity
	 * result is awaited here.
	 */
	public void notifyAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private SharedPreferences getPreferences() {
		return mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public interface SinaAuthListener {
		public void onAuthSuccess(boolean success, Bundle values);

		public void onAuthCancel();

		public void onAuthException(WeiboException e);
	}
}
