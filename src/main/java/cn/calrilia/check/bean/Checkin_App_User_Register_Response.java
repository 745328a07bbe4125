/*
 * Wraps the user register response, which holds only the status block. getInstance checks for the
 * wrapper key, the constructor hands the text to BaseResponse.init, and getErrorResId adds the
 * register error codes.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkin_App_User_Register_Response extends BaseResponse {

	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Checkin_App_User_Register_Response(String json) {
		this.json = json;
		// No try block is needed because init catches its own JSON errors; code stays -1 if the
		// status cannot be read.
		super.init(json, "checkin_app_user_register_response");
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_App_User_Register_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Checkin_App_User_Register_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_App_User_Register_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Checkin_App_User_Register_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含checkin_app_user_register_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(String json) {
		// Text that fails to parse keeps isEmpty true, so getInstance returns null for it rather
		// than throwing.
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
	 * 判断JSON返回值是否包含checkin_app_user_register_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("checkin_app_user_register_response");
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		// Reached only when the shared codes 11 to 14 did not match. Codes 3101 to 3104 and 3106
		// each have their own resource; 3105 and every other code return -1.
		if (resId == -1) {
			switch (code) {
			case 3101:
				resId = R.string.app_user_register_3101;
				break;
			case 3102:
				resId = R.string.app_user_register_3102;
				break;
			case 3103:
				resId = R.string.app_user_register_3103;
				break;
			case 3104:
				resId = R.string.app_user_register_3104;
				break;
			case 3106:
				resId = R.string.app_user_register_3106;
				break;
			default:
				break;
			}
		}
		return resId;
	}

}
