/*
 * Provides the running BridgeService with its binder registered, a launched MainActivity with its
 * pages added, and a local HTTP server over files on disk that can be made to cut its answers
 * short. It also provides a polling wait that keeps the main looper running.
 */
package com.alranix.cam.iCamsApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The host's part in tests: what Android and the vendor's servers do for the app.
final class AppHost {
	// Android creates the service and hands its binder to whoever binds it.
	static BridgeService startService() {
		BridgeService service = Robolectric.setupService(BridgeService.class);
		// Each call builds a new service, so mSelf points at the newest one.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BridgeService.class), service.onBind(null));
		return service;
	}

	static MainActivity launch() {
		// The service must exist first so the activity's bind is answered with its binder. Idling
		// the main looper then runs the connection callback and the fragment commit.
		startService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// The vendor and firmware servers: the files under stubs/server on 127.0.0.1:9090, once a run.
	// While the property stubs.cut is set, each answer breaks off after its headers: the link drops.
	static void serveStubs() throws IOException {
		// The port can be bound only once per JVM, so a system property marks that the server is
		// already up, including for later test classes.
		if (System.getProperty("stubs.served") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/server", exchange.getRequestURI().getPath());
			if (file.isFile()) {
				// With stubs.cut set, the header still promises the full length but no body
				// follows, so the client sees the stream end early.
				exchange.sendResponseHeaders(200, file.length());
				if (System.getProperty("stubs.cut") == null) {
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("stubs.served", "yes");
	}

	// Runs job with every answer of the servers cut short.
	static void withLinkDropping(Callable<?> job) throws Exception {
		System.setProperty("stubs.cut", "yes");
		try {
			job.call();
		} finally {
			// Cleared in finally, so a failing job cannot leave later tests with cut answers.
			System.clearProperty("stubs.cut");
		}
	}

	// Runs the main looper until done holds, while the app's threads work.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before the final assert fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
