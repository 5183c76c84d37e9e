/*
 * Stores and reads small app settings as key-value pairs in the context's default shared
 * preferences, such as tokens, user id, push settings and launch flags. Each save method opens an
 * editor, writes one key and calls commit, which writes synchronously on the calling thread. Each
 * get method reads the same key back with a fixed default for a missing value. Two methods are
 * read-and-mark flags: they return the stored state and flip it on the first call, so later calls
 * see the other value.
 */
package com.ww.wwutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtil {

	/**
	 * These strings are the stored preference names; renaming one makes values saved earlier
	 * unreachable under the new name.
	 */
	public static final String PREFERENCES_TOKEN_KEY = "token";

	public static final String PREFERENCES_USER_ID_KEY = "user_id";

	public static final String PREFERENCES_FIRST_LAUNCH_KEY = "first_launch";
	
	public static final String PREFERENCES_VERSION_KEY = "version";
	
	public static final String PREFERENCES_PUSH_KEY = "push_oc";
	
	public static final String PREFERENCES_PUSH_TOKEN_KEY = "push_token";
	
	public static final String PREFERENCES_LOGIN_TOKEN_KEY = "login_token";
	
	public static final String PREFERENCES_LOGIN_USER_KEY = "login_user";
	
	public static void saveToekn(Context context, String token) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_TOKEN_KEY, token);
		// commit blocks until the write is persisted and returns whether it succeeded; the result
		// is discarded here, as in the other save methods.
		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing token reads as the empty string rather than null.
		String token = preferences.getString(PREFERENCES_TOKEN_KEY, "");
		return token;
	}

	public static void saveUserId(Context context, String user_id) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_USER_ID_KEY, user_id);
		editor.commit();
	}

	public static String getUserId(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String user_id = preferences.getString(PREFERENCES_USER_ID_KEY, "");
		return user_id;
	}
	
	public static void saveFirstLaunch(Context context, boolean firstlaunch) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCES_FIRST_LAUNCH_KEY, firstlaunch);
		editor.commit();
	}

	public static Boolean getFirstLaunch(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reports a first launch until saveFirstLaunch(false)
		// is stored.
		Boolean firstlaunch = preferences.getBoolean(PREFERENCES_FIRST_LAUNCH_KEY, true);
		return firstlaunch;
	}
	
	public static void savePushOc(Context context, boolean pushoc) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCES_PUSH_KEY, pushoc);
		editor.commit();
	}

	public static Boolean getPushOc(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Push counts as on until savePushOc stores false.
		Boolean pushoc = preferences.getBoolean(PREFERENCES_PUSH_KEY, true);
		return pushoc;
	}
	
	public static void savePushToken(Context context, String pushToken) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_PUSH_TOKEN_KEY, pushToken);
		editor.commit();
	}

	public static String getPushToken(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String pushToken = preferences.getString(PREFERENCES_PUSH_TOKEN_KEY, "");
		return pushToken;
	}

	public static String getLoginToken(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String loginToken = preferences.getString(PREFERENCES_LOGIN_TOKEN_KEY, "");
		return loginToken;
	}
	
	public static void saveLoginToken(Context context, String loginToken) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_LOGIN_TOKEN_KEY, loginToken);
		editor.commit();
	}

	public static String getLoginUser(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String loginUser = preferences.getString(PREFERENCES_LOGIN_USER_KEY, "");
		return loginUser;
	}

	public static void saveLoginUser(Context context, String loginUser) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_LOGIN_USER_KEY, loginUser);
		editor.commit();
	}

	public static void saveVersion(Context context, String version){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCES_VERSION_KEY, version);
		editor.commit();
		
	}
	
	public static String getVersion(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With no version saved, the string "1" is returned.
		String version = preferences.getString(PREFERENCES_VERSION_KEY, "1");
		return version;
	}
	
	/**
	 * Returns false on the very first call and stores true, so every later call returns true. The
	 * check and the write happen in one call, so a caller cannot look without using up the
	 * first-time state.
	 */
	public static boolean splashViewIsShow(Context context) {
		String key = "splash_view_show";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isShow = preferences.getBoolean(key, false);
		if (!isShow) {
			preferences.edit().putBoolean(key, true).commit();
		}
		
		return isShow;
	}
	
	public static boolean getPromotionIsFirstRead(Context context, String promotionId) {
		// One flag per promotion: promotionId "42" gives key "riritao_activie_number_42", and a
		// null id is concatenated as "null".
		String key = "riritao_activie_number_" + promotionId;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A promotion never seen reads as true, and that first read stores false, so the method
		// returns true once per id and false afterwards.
		boolean isRead = preferences.getBoolean(key, true);
		if (isRead) {
			preferences.edit().putBoolean(key, false).commit();
		}
		return isRead;
	}
}
