package cn.calrilia.check;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import checkserver.CheckServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh server stand-in, and lets the main looper deliver the answers
 * that Volley's threads post to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected CheckServer server;

	@Before
	public void startServer() throws Exception {
		server = CheckServer.start(18443, 18080, "stubs/server/seed.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity the app started, waiting for it as for an answer. */
	protected static Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
