/*
 * Base for the response classes: it reads the status block nested under a response key and maps
 * the shared status codes to string resources, which subclasses extend with their own codes.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

	public int code = -1;// Status Code
	public String msg = "";

	/**
	 * Reads key.status.code and then key.status.msg. Any JSON error is caught here, so code stays
	 * -1 unless it was read before the failure.
	 */
	public void init(String json, String key) {
		try {
			JSONObject jsonObj = new JSONObject(json).getJSONObject(key);
			this.code = jsonObj.getJSONObject("status").getInt("code");
			this.msg = jsonObj.getJSONObject("status").getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = -1;
		switch (code) {
		case 11:
			resId = R.string.base_response_11;
			break;
		case 12:
			resId = R.string.base_response_12;
			break;
		case 13:
			resId = R.string.base_response_13;
			break;
		case 14:
			resId = R.string.base_response_14;
			break;
		default:
			break;
		}
		return resId;
	}
}
