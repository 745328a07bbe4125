package cn.calrilia.check;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import checkserver.CheckServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh server stand-in, and lets the main looper deliver the answers
 * that Volley's threads post to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected CheckServer server;

	/** A phone in the seed's directory, and the seed's company tag. */
	protected static final String PHONE = "13800000001";
	protected static final String COMPANY_TAG = "calrilia";

	@Before
	public void startServer() throws Exception {
		server = serverOf("stubs/server/seed.json");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** A server stand-in from this seed, on the ports the app is pointed at. */
	protected static CheckServer serverOf(String seedPath) throws Exception {
		// The app finds the server through CHECK_SERVER; the file port may be moved the same way.
		String api = System.getenv("CHECK_SERVER");
		String files = System.getenv("CHECK_FILE_PORT");
		return CheckServer.start(api == null ? 18443 : URI.create(api).getPort(),
				files == null ? 18080 : Integer.parseInt(files), seedPath);
	}

	/** Binds this phone to the seed's person through BindActivity, as a user does. */
	protected BindActivity bind() throws Exception {
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		((EditText) bind.findViewById(R.id.mobile_num)).setText(PHONE);
		((EditText) bind.findViewById(R.id.company_name)).setText(COMPANY_TAG);
		bind.findViewById(R.id.send_captcha).performClick();
		waitFor(() -> server.lastSmsCode(PHONE) != null);
		((EditText) bind.findViewById(R.id.captcha)).setText(server.lastSmsCode(PHONE));
		bind.findViewById(R.id.btn_bind).performClick();
		waitFor(bind::isFinishing);
		return bind;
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
