package cn.calrilia.check.http;

import com.android.volley.toolbox.HurlStack;

/**
 * Volley stack whose HTTPS connections use the SslHttpClient's truststore.
 */
public class ExtHttpClientStack extends HurlStack {

	public ExtHttpClientStack(SslHttpClient client) {
		super(null, client.getSocketFactory());
	}
}
