/*
 * Parses a complaint reply that the server wraps under "mobile_complaint_response" and maps its
 * result code to a string resource. getInstance returns null unless that key is present, so every
 * object it builds has passed isEmpty. The constructor passes the text to the base init, then
 * reads the optional complaint_time. A parse failure is printed and leaves the fields at their
 * defaults, such as complaint_time -1.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Mobile_Complaint_Response extends BaseResponse {

	public long complaint_time = -1;
	public String json = null;

	@Override
	public int getErrorResId() {
		// Codes 1504 to 1507 are looked up only when the base mapping returns -1, so a base
		// mapping takes precedence.
		int errorResId = super.getErrorResId();
		if (errorResId == -1) {
			switch (code) {
				case 1504:
					errorResId = R.string.app_complaint_1504;
					break;
				case 1505:
					errorResId = R.string.app_complaint_1505;
					break;
				case 1506:
					errorResId = R.string.app_complaint_1506;
					break;
				case 1507:
					errorResId = R.string.app_complaint_1507;
					break;
				default:
					break;
			}
		}
		return errorResId;
	}

	private Mobile_Complaint_Response(String json) {
		this.json = json;
		try {
			super.init(json, "mobile_complaint_response");
			JSONObject obj = new JSONObject(json).getJSONObject("mobile_complaint_response");
			if (obj.has("complaint_time")) {
				this.complaint_time = obj.getLong("complaint_time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Mobile_Complaint_Response getInstance(String json) {
		if (isEmpty(json))
			return null;
		else
			return new Mobile_Complaint_Response(json);
	}

	public static Mobile_Complaint_Response getInstance(JSONObject jsonObj) {
		if (isEmpty(jsonObj))
			return null;
		else
			return new Mobile_Complaint_Response(jsonObj.toString());
	}

	/**
	 * Text that does not parse as a JSON object counts as empty, so getInstance returns null
	 * instead of throwing.
	 */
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
		return !jsonObj.has("mobile_complaint_response");
	}

	/**
	 * Unlike getErrorResId, this switch overrides the base result for codes 11 to 14 and the
	 * complaint codes, and 1405 shares the 1504 message; every other code keeps the base result.
	 */
	public int getErrorCode() {
		int errorResId = super.getErrorResId();
		switch (code) {

			case 11:
				errorResId = R.string.base_response_11;
				break;
			case 12:
				errorResId = R.string.base_response_12;
				break;
			case 13:
				errorResId = R.string.base_response_13;
				break;
			case 14:
				errorResId = R.string.base_response_14;
				break;

			case 1405:
			case 1504:
				errorResId = R.string.app_complaint_1504;
				break;
			case 1505:
				errorResId = R.string.app_complaint_1505;
				break;
			case 1506:
				errorResId = R.string.app_complaint_1506;
				break;
			case 1507:
				errorResId = R.string.app_complaint_1507;
				break;
			default:
				break;
		}
		return errorResId;
	}

}
