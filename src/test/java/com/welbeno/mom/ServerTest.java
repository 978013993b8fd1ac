package com.welbeno.mom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.mb.pulltorefresh.PullToRefreshBase;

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

	/**
	 * The endpoint's next call answers with the body, or with HTTP 500 when it is null (as when the
	 * network is down); returns once the app has had that answer.
	 */
	protected static void answerNext(final String path, final Object body, Runnable step) throws Exception {
		final MaBaoServer.Api api = server.routes.get(path);
		final AtomicInteger calls = new AtomicInteger();
		server.routes.put(path, r -> {
			server.routes.put(path, api);
			calls.incrementAndGet();
			if (body == null) {
				throw new Exception("network down");
			}
			return body;
		});
		step.run();
		await(() -> calls.get() > 0);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolling stops at the end of the list: the next page is asked for. */
	protected static void loadMore(View pull) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		PullToRefreshBase<?> p = (PullToRefreshBase<?>) pull;
		AbsListView v = (AbsListView) p.getRefreshableView();
		for (int i = 0; i < 20 && v.canScrollVertically(1); i++) {
			v.scrollListBy(v.getHeight());
		}
		p.onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
