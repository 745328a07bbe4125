/*
 * Wraps the reply to an advice upload under "checkin_app_upload_advise_response", keeping the raw
 * JSON and the base result. getInstance returns null when that key is missing or the text does not
 * parse, so only wrapped replies reach the constructor.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload_Advise_Response extends BaseResponse {
	public String json = null;

	@Override
	public int getErrorResId() {
		int errorResId = super.getErrorResId();
		// Codes 1904 and 1906 reuse the 1004 and 1006 messages, and apply only when the base
		// mapping returns -1.
		if (errorResId == -1) {
			switch (code) {
				case 1904:
					errorResId = R.string.check_update_response_1004;
					break;
				case 1906:
					errorResId = R.string.check_update_response_1006;
					break;
				default:
					break;
			}
		}
		return errorResId;
	}

	private Upload_Advise_Response(String json) {
		this.json = json;
		super.init(json, "checkin_app_upload_advise_response");

	}

	public static Upload_Advise_Response getInstance(String json) {
		if (isEmpty(json))
			return null;
		else
			return new Upload_Advise_Response(json);
	}

	public static Upload_Advise_Response getInstance(JSONObject jsonObj) {
		if (isEmpty(jsonObj))
			return null;
		else
			return new Upload_Advise_Response(jsonObj.toString());
	}

	public static boolean isEmpty(String json) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
			return isEmpty(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean isEmpty(JSONObject jsonObj) {
		return !jsonObj.has("checkin_app_upload_advise_response");
	}

}
