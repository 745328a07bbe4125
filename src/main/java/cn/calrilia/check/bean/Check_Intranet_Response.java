/*
 * Wraps the intranet check response. getInstance first confirms that the wrapper key is present.
 * The private constructor then reads the status through BaseResponse.init and reads the optional
 * intranet flag. getErrorResId adds this call's codes after the shared ones.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Check_Intranet_Response extends BaseResponse {

	public boolean intranet = false;

	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Check_Intranet_Response(String json) {
		this.json = json;
		try {
			super.init(json, "app_check_intranet_response");

			// The text is parsed a second time here because init keeps only code and msg;
			// getInstance has already ruled out a missing wrapper.
			JSONObject jsonObj = new JSONObject(json).getJSONObject("app_check_intranet_response");

			// intranet stays false when the key is absent.
			if (jsonObj.has("intranet")) {
				this.intranet = jsonObj.getBoolean("intranet");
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
	public static Check_Intranet_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Check_Intranet_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Check_Intranet_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Check_Intranet_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含app_check_intranet_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(String json) {
		// Starts as true, so text that is not valid JSON counts as empty and getInstance returns
		// null for it.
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
	 * 判断JSON返回值是否包含app_check_intranet_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("app_check_intranet_response");
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		// Only codes the base class does not map reach this switch. For example, 1303 maps to the
		// app_binding_1203 resource, and any other code returns -1.
		if (resId == -1) {
			switch (code) {
			case 1302:
				resId = R.string.app_binding_1202;
				break;
			case 1303:
				resId = R.string.app_binding_1203;
				break;
			case 1304:
				resId = R.string.app_binding_1204;
				break;
			case 1306:
				resId = R.string.app_binding_1206;
				break;
			default:
				break;
			}
		}
		return resId;
	}
}
