package com.welbeno.mom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import android.os.Looper;

import com.welbeno.server.MaBaoServer;

/** Base of the tests that run the app's screens against the server replacement on the net setting's port. */
public abstract class ServerTest {

	protected static MaBaoServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MaBaoServer.start(MaBaoServer.configuredPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where HTTP callbacks land) until the condition holds, 10 s at most. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
