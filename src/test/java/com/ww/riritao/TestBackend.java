package com.ww.riritao;

import android.content.Context;

import com.ww.wwutils.PreferencesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import riritao.backend.BackendServer;

/** Use: call TestBackend.start() in a @BeforeClass or in setUp before any ApiConfig use; the app then talks to the stand-in backend. */
public class TestBackend {

	public static String start() {
		// The started server is remembered in a system property, so classes of another class loader
		// (Robolectric's sandbox) reuse it.
		synchronized (System.class) {
			String host = System.getProperty("riritao.backend.host");
			if (host == null) {
				try {
					host = "http://127.0.0.1:" + BackendServer.start(0) + "/";
				} catch (java.io.IOException e) {
					throw new IllegalStateException("backend did not start", e);
				}
				System.setProperty("riritao.backend.host", host);
			}
			System.setProperty("riritao.api.host", host);
			return host;
		}
	}

	private static int phones;

	/** Registers a fresh member ("138…", password 123456) and keeps its login as the login screen does; returns the phone. */
	public static String signIn(Context context) throws Exception {
		String phone = String.format("138%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
		String captcha = post("member/getCaptcha", "mobile=" + phone + "&type=1").getString("captcha");
		JSONObject member = post("member/register", "phone=" + phone + "&captcha=" + captcha + "&password=123456");
		PreferencesUtil.saveLoginToken(context, member.getString("token"));
		PreferencesUtil.saveLoginUser(context, member.getString("member_id"));
		return phone;
	}

	/** Posts a form to the stand-in as the app does and returns its JSON answer. */
	public static JSONObject post(String path, String form) throws Exception {
		return post(path, form, null);
	}

	/** The same with the login token in the "token" header, as the app sends it for member calls. */
	public static JSONObject post(String path, String form, String token) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(start() + path).openConnection();
		if (token != null) {
			http.setRequestProperty("token", token);
		}
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The product's sold count as the stand-in has it now: other tests' orders raise it. */
	public static String sold(String productId) throws Exception {
		return post("product/getProduct", "id=" + productId).getString("total_sold");
	}
}
