/*
 * Tests the asynchronous download manager, and the game's calls into it, against a local HTTP
 * server that each test starts for itself. The server queues each request's URI in requests, and
 * the listeners queue each callback with its kind, its client and its thread name in events. Tests
 * read both queues in order, waiting ten seconds at most. A latch can make the server hold its
 * answer, so a test can show that a caller returned before the reply came. The After hook stops
 * any server a test left running.
 */
package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.admob.android.ads.SimpleAdListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ConnectManagerAsyncTest {
	// what the listeners heard, and on which thread
	final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	// the requests that reached the server
	final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	/**
	 * Set by serve; a test that stops the server itself nulls this so that stop skips it.
	 */
	HttpServer server;
	// the server answers once this is released, and then marks answered
	volatile CountDownLatch hold = new CountDownLatch(0);
	/**
	 * Volatile because the server's handler thread writes it and the test thread reads it.
	 */
	volatile boolean answered;

	// A server of the test's own on this machine; port 0 takes a free one.
	int serve(int port) throws Exception {
		// A backlog of 0 leaves the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every path reaches this one handler, and it records the URI before waiting, so a test
		// can see the request arrive while the answer is still held.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			try {
				// The default zero-count latch returns at once; a latch that is never released
				// still lets the answer go out after ten seconds, and an interrupt is ignored the
				// same way.
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Set before the response is sent, so a test that reads false knows no answer has gone
			// out yet.
			answered = true;
			// Length -1 sends a 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// With port 0 the bound port is only known here, so it is read back for the test's URLs.
		return server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Null when the test stopped the server itself.
		if (server != null)
			server.stop(0);
	}

	ConnectManagerAsync listened() {
		ConnectManagerAsync manager = new ConnectManagerAsync();
		// All three listeners go through heard, which checks whether the callback's first argument
		// is the manager itself.
		manager.setOnConnectConnectListener(client -> heard("CONNECT", client, manager));
		manager.setOnConnectCompleteListener((client, obj) -> heard("COMPLETE", client, manager));
		manager.setOnConnectErrorListener((client, e) -> heard("ERROR " + e.getClass().getSimpleName(), client, manager));
		return manager;
	}

	void heard(String event, ConnectManagerAsync client, ConnectManagerAsync manager) {
		// For example, a connect callback with the manager as client on the thread named Rintail
		// gives "CONNECT from its manager on Rintail".
		events.add(event + (client == manager ? " from its manager" : " from " + client) + " on " + Thread.currentThread().getName());
	}

	String next() throws InterruptedException {
		// Returns null after ten seconds with nothing heard, which then fails the assertEquals
		// that reads it.
		return events.poll(10, TimeUnit.SECONDS);
	}

	// Whether a download's worker is still alive, ten seconds at the most after it is done.
	static boolean workerLives() throws InterruptedException {
		// Checks up to 1000 times, 10 ms apart, which is about ten seconds; it returns false as
		// soon as no thread's stack holds a frame of the manager's $1 class, and true if one is
		// still there at the end.
		for (int i = 0; i < 1000; i++) {
			boolean found = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					found |= e.getClassName().equals(ConnectManagerAsync.class.getName() + "$1");
			if (!found)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	@Test
	public void downloadReportsConnectThenCompleteOnItsOwnThread() throws Exception {
		int port = serve(0);
		ConnectManagerAsync manager = listened();
		manager.download("http://127.0.0.1:" + port + "/file");
		// Both callbacks come on the thread named Rintail with the manager as client, connect
		// first and complete second.
		assertEquals("CONNECT from its manager on Rintail", next());
		assertEquals("COMPLETE from its manager on Rintail", next());
		assertEquals("/file", requests.poll(10, TimeUnit.SECONDS));
		// both of the download's threads end with it
		Handler handler = manager.mHandler;
		// The handler's looper thread is the download's own thread; joining it for ten seconds at
		// most checks that it quits.
		Thread handlerThread = handler.getLooper().getThread();
		handlerThread.join(10000);
		assertFalse(handlerThread.isAlive());
		assertFalse(workerLives());
	}

	@Test
	public void aFailingRequestReportsError() throws Exception {
		int port = serve(0);
		// Stopping the server right after it binds leaves a port with no listener, so the request
		// is refused.
		server.stop(0);
		// Nulled so that the After hook does not stop it a second time.
		server = null;
		ConnectManagerAsync manager = listened();
		manager.download("http://127.0.0.1:" + port + "/");
		assertEquals("CONNECT from its manager on Rintail", next());
		assertEquals("ERROR ConnectException from its manager on Rintail", next());
		// The test expects a file URL to end, after a connect, in a ClassCastException reported
		// through the same error listener.
		manager.download("file:///");
		assertEquals("CONNECT from its manager on Rintail", next());
		assertEquals("ERROR ClassCastException from its manager on Rintail", next());
	}

	@Test
	public void visitUrlSendsTheRequestThroughTheGamesManager() throws Exception {
		int port = serve(0);
		// Starts the game with its timer ticks stopped, so that only this request reaches the
		// server.
		Jigsaw_GameTest.start();
		Jigsaw_Game.visitUrl("http://127.0.0.1:" + port + "/visit");
		assertEquals("/visit", requests.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void theImpressionRequestFillsTheAdUrlTemplate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Uri template = Uri.parse(app.getString(R.string.ADURL1));
		// The server takes the ad URL template's own port, so the game's request reaches it with
		// the string unchanged.
		serve(template.getPort());
		// Host set-up: Robolectric's telephony has no device id until told.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-7");
		Jigsaw_Game game = Jigsaw_GameTest.start();
		game.setTask("click");
		game.setZoneId("42");
		// Runs the impression task directly on the test thread instead of waiting for a timer.
		game.impressionCount.run();
		// Checked without waiting, so the request must have reached the server by the time run
		// returns.
		assertEquals(1, requests.size());
		Uri request = Uri.parse(requests.poll());
		assertEquals(template.getPath(), request.getPath());
		assertEquals("click", request.getQueryParameter("task"));
		assertEquals("42", request.getQueryParameter("zoneid"));
		assertEquals("device-7", request.getQueryParameter("uuid"));
		int random = Integer.parseInt(request.getQueryParameter("random"));
		// The random value lies from 1 to 1,000,000,000, and no '[' is left anywhere in the sent
		// URL.
		assertTrue(random >= 1 && random <= 1000000000);
		assertFalse(request.toString().contains("["));
	}

	@Test
	public void aReceivedAdSendsItsImpressionWithoutHoldingUpTheScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		serve(Uri.parse(app.getString(R.string.ADURL1)).getPort());
		// From here on the server holds each answer until the latch is released.
		hold = new CountDownLatch(1);
		// the host gives no device id, as many devices don't
		Jigsaw_Game game = Jigsaw_GameTest.start();
		// Builds the game's AdListener inner class by reflection, with the game as its enclosing
		// instance.
		SimpleAdListener listener = ReflectionHelpers.callConstructor(
				(Class<SimpleAdListener>) Class.forName(Jigsaw_Game.class.getName() + "$AdListener"),
				ClassParameter.from(Jigsaw_Game.class, game));
		listener.onReceiveAd(null);
		// the callback is back while the server still holds its answer
		assertFalse(answered);
		// Released only after the check above, so the request that is read next was sent before
		// its answer came.
		hold.countDown();
		Uri request = Uri.parse(requests.poll(10, TimeUnit.SECONDS));
		assertEquals("imp", request.getQueryParameter("task"));
		// The banner id is the adMobBannerId string resource.
		assertEquals(app.getString(R.string.adMobBannerId), request.getQueryParameter("bannerid"));
	}
}
