/*
 * Wraps the reply to an image update under "checkin_app_update_image_response", carrying only the
 * base result and the raw JSON. getInstance returns null when that key is missing or the text does
 * not parse. getErrorResId adds messages for codes 1801 to 1804 and 1806, and uses them only when
 * the base mapping returns -1.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Update_Image extends BaseResponse {

	public String json = null;

	@Override
	public int getErrorResId() {
		int errorResId = super.getErrorResId();
		if (errorResId == -1) {
			switch (code) {
				case 1801:
					errorResId = R.string.app_update_image_1801;
					break;
				case 1802:
					errorResId = R.string.app_update_image_1802;
					break;
				case 1803:
					errorResId = R.string.app_update_image_1803;
					break;
				case 1804:
					errorResId = R.string.app_update_image_1804;
					break;
				case 1806:
					errorResId = R.string.app_update_image_1806;
					break;
				default:
					break;
			}
		}
		return errorResId;
	}

	private Update_Image(String json) {
		this.json = json;
		try {
			super.init(json, "checkin_app_update_image_response");
			// The wrapped value is fetched and discarded. If it is not a JSON object, the
			// exception is printed and the object still keeps its json.
			new JSONObject(json)
					.getJSONObject("checkin_app_update_image_response");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Update_Image getInstance(String json) {
		if (isEmpty(json))
			return null;
		else
			return new Update_Image(json);
	}

	public static Update_Image getInstance(JSONObject jsonObj) {
		if (isEmpty(jsonObj))
			return null;
		else
			return new Update_Image(jsonObj.toString());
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
		return !jsonObj.has("checkin_app_update_image_response");
	}

}
