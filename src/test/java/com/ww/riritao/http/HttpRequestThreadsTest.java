/*
 * Starts every request thread against a local HttpServer that answers 200 with a body the thread
 * cannot use. The body is "{}" for all but one thread, which gets plain text. Each thread's
 * listener appends every callback to a per-thread record. After all threads end, 61 seconds of
 * main-looper time pass, so delayed callbacks would also be recorded. Each thread must then have
 * heard exactly one failure with code 2 and counted one error.
 */
package com.ww.riritao.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.ww.riritao.RiritaoContactListActivity;
import com.ww.riritao.item.DeliveryItem;
import com.ww.riritao.item.OrderItem;
import com.ww.riritao.item.RegisterItem;
import com.ww.riritao.item.SafeItem;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The request threads' error path: a 200 answer that can't be read, from a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestThreadsTest {

	/**
	 * Created lazily by serve and shared by every path the test registers.
	 */
	private HttpServer server;

	@After
	public void stop() {
		// The only test creates the server through serve, so it is set here. 0 stops without
		// waiting for open exchanges.
		server.stop(0);
	}

	/** Serves body at /path; returns the url. */
	private String serve(String path, String body) throws Exception {
		// Binding port 0 lets the system pick a free port. Later calls only add contexts to the
		// running server.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		// Every request to the path gets status 200 with the exact body length, so the failure
		// cannot come from the HTTP status.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// Built from the port actually bound, which is only known after create.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void anAnswerThatCantBeReadIsOneFailureAndNothingFiresAMinuteLater() throws Exception {
		// The activity is only the screen handed to each thread.
		RiritaoContactListActivity screen = Robolectric.buildActivity(RiritaoContactListActivity.class).setup().get();
		String empty = serve("/empty", "{}");
		// Threads that post a form get an empty item of their type, set before start.
		HttpRequestThreadLogin login = new HttpRequestThreadLogin(screen, empty, false);
		login.setRegisterItem(new RegisterItem());
		HttpRequestThreadRegister register = new HttpRequestThreadRegister(screen, empty, false);
		register.setRegisterItem(new RegisterItem());
		HttpRequestThreadCode code = new HttpRequestThreadCode(screen, empty, false);
		code.setRegisterItem(new RegisterItem());
		HttpRequestThreadChangePassWord password = new HttpRequestThreadChangePassWord(screen, empty, false);
		password.setSafeItem(new SafeItem());
		HttpRequestThreadSaveDelivery saveDelivery = new HttpRequestThreadSaveDelivery(screen, empty, false);
		saveDelivery.setPostDeliveryItem(new DeliveryItem());
		HttpRequestThreadSubmitOrder submitOrder = new HttpRequestThreadSubmitOrder(screen, empty, false);
		submitOrder.setOrderItem(new OrderItem());
		// Each thread class appears once against "{}". PromotionList appears a second time against
		// the non-JSON body.
		List<HttpRequestThreadBase> requests = Arrays.asList(login, register, code, password, saveDelivery, submitOrder,
				new HttpRequestThreadCategory(screen, empty, false), new HttpRequestThreadDelDelivery(screen, empty, false),
				new HttpRequestThreadGetDefaultDelivery(screen, empty, false), new HttpRequestThreadGetDeliveryList(screen, empty, false),
				new HttpRequestThreadGetOrderDetail(screen, empty, false), new HttpRequestThreadGetOrderList(screen, empty, false),
				new HttpRequestThreadGetProfile(screen, empty, false), new HttpRequestThreadHomeData(screen, empty, false),
				new HttpRequestThreadPostImage(screen, empty, false), new HttpRequestThreadProducDetail(screen, empty, false),
				new HttpRequestThreadProductList(screen, empty, false), new HttpRequestThreadPromotionDetail(screen, empty, false),
				new HttpRequestThreadPromotionList(screen, empty, false), new HttpRequestThreadSaveProfile(screen, empty, false),
				new HttpRequestThreadSearchProduct(screen, empty, false), new HttpRequestThreadUpdateOrderStatue(screen, empty, false),
				new HttpRequestThreadValiOrder(screen, empty, false),
				// a body that is no JSON at all
				new HttpRequestThreadPromotionList(screen, serve("/text", "no json"), false));
		final Map<HttpRequestThreadBase, String> heard = new HashMap<>();
		for (final HttpRequestThreadBase request : requests) {
			heard.put(request, "");
			request.setHttpRequestComplateListener(new HttpRequestCompleteListener() {
				public void onRequestStart() {}
				public void onRequestSuccess(Object response) { heard.put(request, heard.get(request) + "success "); }
				// Appending instead of overwriting makes a second callback visible, for example
				// "fail 2 fail 2 ".
				public void onRequestFail(int code) { heard.put(request, heard.get(request) + "fail " + code + " "); }
			});
			request.start();
		}
		for (HttpRequestThreadBase request : requests) {
			// Waits up to 10 seconds for each thread, so all network work is over before the
			// looper runs.
			request.join(10000);
		}
		// Runs everything the threads posted to the main looper, including anything delayed by up
		// to 61 seconds.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		for (HttpRequestThreadBase request : requests) {
			String name = request.getClass().getSimpleName();
			// One failure with code 2 and no success, with the class name as the message.
			assertEquals(name, "fail 2 ", heard.get(request));
			// The thread's own error counter must also have moved exactly once.
			assertEquals(name, 1, request.mErrorTimes);
		}
	}
}
