/*
 * Parses the recognition check-in response: check-in time, info text, person count, flag and an
 * optional rule. getInstance confirms the wrapper key before the private constructor reads the
 * status through BaseResponse.init and then each optional field. getErrorResId maps the
 * recognition error codes.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkin_Recognition_Response extends BaseResponse {

	/**
	 * 考勤时间
	 */
	public long checkin_time = -1;
	/**
	 * 返回信息
	 */
	public String checkin_info = "";
	/**
	 * 用户个数
	 */
	public String total_person = "";
	/**
	 * 标志位
	 */
	public int flag = 0;

	/**
	 * Built by Rule.getInstance from the text of the rule value; stays null when the response has
	 * no rule.
	 */
	public Rule rule = null;
	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Checkin_Recognition_Response(String json) {
		this.json = json;
		try {
			// init catches its own errors, so a missing status block leaves code at -1 while the
			// fields below are still read.
			super.init(json, "checkin_app_recognition_response");
			JSONObject jsonObj = new JSONObject(json).getJSONObject("checkin_app_recognition_response");

			// Each field is read only when present, so missing keys keep the defaults of -1, empty
			// text or 0. A value of the wrong type throws and skips all later fields.
			if (jsonObj.has("checkin_time")) {
				this.checkin_time = jsonObj.getLong("checkin_time");
			}

			if (jsonObj.has("checkin_info")) {
				this.checkin_info = jsonObj.getString("checkin_info");
			}

			if (jsonObj.has("total_person")) {
				this.total_person = jsonObj.getString("total_person");
			}

			if (jsonObj.has("flag")) {
				this.flag = jsonObj.getInt("flag");
			}

			if (jsonObj.has("rule")) {
				this.rule = Rule.getInstance(jsonObj.getString("rule"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_Recognition_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Checkin_Recognition_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_Recognition_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Checkin_Recognition_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含checkin_app_recognition_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(String json) {
		// Invalid JSON leaves isEmpty true, so getInstance yields null instead of an object.
		boolean isEmpty = true;
		try {
			JSONObject jsonObj = new JSONObject(json);
			isEmpty = isEmpty(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isEmpty;
	}

	/**
	 * 判断JSON返回值是否包含checkin_app_recognition_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("checkin_app_recognition_response");
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		if (resId == -1) {
			// Codes 1402 to 1407 each map to their own recognition resource; anything else,
			// including the initial -1, returns -1.
			switch (code) {
			case 1402:
				resId = R.string.app_recognition_1402;
				break;
			case 1403:
				resId = R.string.app_recognition_1403;
				break;
			case 1404:
				resId = R.string.app_recognition_1404;
				break;
			case 1405:
				resId = R.string.app_recognition_1405;
				break;
			case 1406:
				resId = R.string.app_recognition_1406;
				break;
			case 1407:
				resId = R.string.app_recognition_1407;
				break;
			default:
				break;
			}
		}
		return resId;
	}

}
