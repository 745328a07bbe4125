package cn.calrilia.check.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A string request whose form body is getParams(); subclasses may override it to build the
 * fields when the request is sent. The answer is read as UTF-8.
 */
public class CustomRequest extends Request<String> {

	private Listener<String> listener;
	private Map<String, String> params;

	public CustomRequest(int method, String url, Map<String, String> params,
			Listener<String> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed = new String(response.data, Charset.forName("UTF-8"));
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
