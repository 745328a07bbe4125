package cn.calrilia.check;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import checkserver.CheckServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Runs each test against a fresh server stand-in, and lets the main looper deliver the answers
 * that Volley's threads post to it. The host's parts that Robolectric leaves out are below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ServerTestBase.ShadowPhone.class, ServerTestBase.ShadowGallery.class })
public abstract class ServerTestBase {
	protected CheckServer server;

	/** A phone in the seed's directory, and the seed's company tag. */
	protected static final String PHONE = "13800000001";
	protected static final String COMPANY_TAG = "calrilia";
	/** 李娜, a colleague in the seed's directory */
	protected static final String COLLEAGUE = "13800000002";

	/** One IMEI for the whole phone: Robolectric gives each context a TelephonyManager of its own. */
	@Implements(TelephonyManager.class)
	public static class ShadowPhone extends ShadowTelephonyManager {
		@Implementation
		protected String getDeviceId() {
			super.getDeviceId(); // its READ_PHONE_STATE check
			return "860000000000001";
		}
	}

	/** The gallery hands over the picked file's own pixels, as on a phone; Robolectric's are blank. */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowGallery {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			try (InputStream in = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		server = serverOf("stubs/server/seed.json");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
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
		return bind(PHONE);
	}

	protected BindActivity bind(String phone) throws Exception {
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		((EditText) bind.findViewById(R.id.mobile_num)).setText(phone);
		((EditText) bind.findViewById(R.id.company_name)).setText(COMPANY_TAG);
		bind.findViewById(R.id.send_captcha).performClick();
		waitFor(() -> server.lastSmsCode(phone) != null);
		((EditText) bind.findViewById(R.id.captcha)).setText(server.lastSmsCode(phone));
		bind.findViewById(R.id.btn_bind).performClick();
		waitFor(bind::isFinishing);
		return bind;
	}

	/** The phone's network is a connected Wi-Fi. */
	protected static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** A w×h PNG file of one colour, as a picture in the gallery. */
	protected static Uri picture(int w, int h, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		File file = File.createTempFile("picked", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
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
