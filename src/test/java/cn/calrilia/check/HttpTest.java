package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.calrilia.check.bean.Message;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.NativeUtil;

import checkserver.CheckServer;

import com.android.volley.NetworkDispatcher;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HttpTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A server with a key the truststore does not hold gets nothing; the error listener resets the screen and says the server can't be reached. */
	@Test
	public void aServerOutsideTheTruststoreIsRefused() throws Exception {
		server.stop();
		server = strangerServer();
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		((EditText) bind.findViewById(R.id.mobile_num)).setText(PHONE);
		((EditText) bind.findViewById(R.id.company_name)).setText(COMPANY_TAG);
		Button send = (Button) bind.findViewById(R.id.send_captcha);
		send.performClick();
		waitFor(send::isEnabled);
		assertEquals(app.getString(R.string.connect_server_fail), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastSmsCode(PHONE));
	}

	/** Requests from any screen share the app's one queue: its four network threads, no more. */
	@Test
	public void requestsShareOneQueue() throws Exception {
		int before = networkThreads();
		BindActivity bind = bind(); // two GETs
		server.setUserFlag("1001", 3);
		HomeTest.checkIn(bind, "东门"); // a POST
		assertEquals(4, networkThreads() - before);
	}

	private static int networkThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof NetworkDispatcher && t.isAlive())
				n++;
		return n;
	}

	/** With no network, GET and POST send nothing, say so and return false. */
	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String url = String.format(NativeUtil.getUrl(Const.URL_get_verification_code), PHONE, COMPANY_TAG, bind.getIMEI(), 10);
		assertFalse(bind.sendGetRequest(url, bind));
		assertEquals(app.getString(R.string.neterror1), ShadowToast.getTextOfLatestToast());
		assertFalse(bind.sendPostRequest(NativeUtil.getUrl(Const.URL_upload_advise), bind, new HashMap<String, String>()));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.lastSmsCode(PHONE));
	}

	/** The unread count of the services badge: a read message no longer counts. */
	@Test
	public void aReadMessageLeavesTheUnreadCount() throws Exception {
		MessageDao messages = new MessageDao();
		long first = messages.save(new Message(-1, "通知", "2024-05-06 09:00:00", "a", 1));
		messages.save(new Message(-1, "通知", "2024-05-06 09:01:00", "b", 1));
		messages.readItById((int) first);
		assertEquals(1, messages.getUnreadCount());
	}

	/** The stand-in on the app's port, with a freshly made self-signed key for 127.0.0.1. */
	@SuppressWarnings("deprecation")
	private static CheckServer strangerServer() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair pair = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=127.0.0.1");
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(name);
		gen.setSubjectDN(name);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(pair.getPublic());
		gen.setSignatureAlgorithm("SHA256withECDSA");
		// named as the stand-in's own certificate is, so only the truststore tells them apart
		gen.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		Certificate cert = gen.generate(pair.getPrivate());

		Path dir = Files.createTempDirectory("stranger");
		Files.copy(Paths.get("stubs/server/seed.json"), dir.resolve("seed.json"));
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		ks.load(null, null);
		ks.setKeyEntry("server", pair.getPrivate(), "calrilia-v1".toCharArray(), new Certificate[] { cert });
		try (OutputStream out = new FileOutputStream(dir.resolve("server.p12").toFile())) {
			ks.store(out, "calrilia-v1".toCharArray());
		}
		CheckServer stranger = serverOf(dir.resolve("seed.json").toString());
		// both files are read at the start
		Files.delete(dir.resolve("seed.json"));
		Files.delete(dir.resolve("server.p12"));
		Files.delete(dir);
		return stranger;
	}
}
