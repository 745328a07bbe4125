/*
 * Builds an SSL socket factory whose trust managers come only from the given PKCS12 store, for
 * ExtHttpClientStack to hand to Volley. Any failure to load or initialise is logged and rethrown
 * unchecked, so construction either yields a usable factory or fails.
 */
package cn.calrilia.check.http;

import cn.calrilia.check.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS settings that trust the certificates of a PKCS12 truststore (res/raw/faceapp_v1) and no
 * others. The stream is read and closed here.
 */
public class SslHttpClient {

	private SSLSocketFactory socketFactory;

	public SslHttpClient(InputStream keyStore, String password) {
		try {
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			trustStore.load(keyStore, password.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; a null random uses the
			// default source.
			context.init(null, tmf.getTrustManagers(), null);
			socketFactory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			MyLog.e("truststore: " + e);
			throw new IllegalStateException("cannot load truststore", e);
		} catch (IOException e) {
			MyLog.e("truststore: " + e);
			throw new IllegalStateException("cannot load truststore", e);
		} finally {
			try {
				// Closed on success and failure alike; an error while closing is only printed.
				keyStore.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}
}
