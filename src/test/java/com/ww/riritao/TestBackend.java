package com.ww.riritao;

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
}
