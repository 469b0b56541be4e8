/*
 * Runs one seller service against a JDK HttpServer started in-process on a free port, so both the
 * request it sends and the answer it gets can be checked. serve() fixes one status and body for
 * every request to the service's path and records each request body, while the listener records
 * each event as text. Listener calls arrive on the main looper, so waitFor pumps it until the
 * awaited event appears. The last test checks the DES helpers alone and starts no server.
 */
package com.norvavel.ule.api.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.post.seller.AsyncAddOrUpdateVillageItemsService;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A service posts its form to Server + path and answers on the main thread; errors are retried. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseAsyncServiceTest {
	/**
	 * Set by serve and stopped after each test; the DES test leaves it null, hence the null check
	 * in stop.
	 */
	private HttpServer server;
	/**
	 * Filled on the server's handler thread, so each add locks on the list.
	 */
	private final List<String> bodies = new ArrayList<>();
	private final List<String> events = new ArrayList<>();

	private AsyncAddOrUpdateVillageItemsService serve(int status, String answer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base
		// address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/vpsService/interface/addOrUpdateVillageItems!addOrUpdateVillageItems.do", ex -> {
			synchronized (bodies) { bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)); }
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			// Every request gets the same status and body, so each retry sees the same answer.
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		AsyncAddOrUpdateVillageItemsService s = new AsyncAddOrUpdateVillageItemsService("http://localhost:" + server.getAddress().getPort(),
				null, new UserInfo(), new DeviceInfo(), "", "", "", "V1", "tea", "690", "9.5", "app");
		s.setAddOrUpdateVillageItemsServiceLinstener(new AsyncAddOrUpdateVillageItemsService.AddOrUpdateVillageItemsServiceLinstener() {
			public void Start(httptaskresult r) { events.add("start"); }
			public void Success(httptaskresult r, ResultViewModle item) { events.add("success " + item.returnCode + " " + item.returnMessage); }
			public void Failure(httptaskresult r) { events.add("failure " + r.Message); }
		});
		return s;
	}

	private void waitFor(String prefix) throws Exception {
		// At most 500 rounds of about 10 ms each; on timeout it returns quietly and the caller's
		// assertion fails.
		for (int i = 0; i < 500 && events.stream().noneMatch(e -> e.startsWith(prefix)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	@Test
	public void postsFormAndParsesAnswer() throws Exception {
		serve(200, "{\"returnCode\":\"0000\",\"returnMessage\":\"ok\"}").getData();
		waitFor("success");
		// There is one start, and the answer's returnCode "0000" is read as the number 0.
		assertEquals("[start, success 0 ok]", events.toString());
		// The body begins with the form fields in constructor order.
		assertTrue(bodies.get(0), bodies.get(0).startsWith("villageNo=V1&itemName=tea&upc=690"));
	}

	@Test
	public void serverErrorIsRetriedThenFails() throws Exception {
		serve(500, "down").getData();
		waitFor("failure");
		// One getData call makes three posts in all before Failure is called with a message
		// starting "HTTP 500".
		assertEquals(3, bodies.size());
		assertTrue(events.toString(), events.get(events.size() - 1).startsWith("failure HTTP 500"));
	}

	@Test
	public void desParametersRoundTrip() throws Exception {
		byte[] iv = new byte[8];
		String enc = DESSecret.encryptDES("13800000000", "PASSWORD_PLACEHOLDER", iv);
		// Expects decryption to work on the text with each '+' turned into a space, which is what
		// form decoding leaves.
		assertEquals("13800000000", DESSecret.decryptDES(enc.replace('+', ' '), "PASSWORD_PLACEHOLDER", iv));
	}
}
