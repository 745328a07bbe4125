/*
 * Supplies the Volley success and error callbacks for an HTTP request.
 */
package cn.calrilia.check.http;

import com.android.volley.Response;

public interface HttpHelper {
	
	public Response.Listener<String> reqSuccessListener();
	
	public Response.ErrorListener reqErrorListener();

}
