/*
 * Parses the update check response, which carries the rule, user info, app version, server time
 * and user type under one wrapper key. Nested parts are built by Rule.getInstance,
 * User.getInstance and App_Json_Obj. Reading server_time also overwrites the shared time fields in
 * App. saveUpdate and delUpdate then write or clear those parts through PreferencesUtil.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.App;
import cn.calrilia.check.R;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Check_Update_Response extends BaseResponse {

	/**
	 * 服务器本次请求时间（秒）
	 */
	public long server_time = 0;
	/**
	 * 用户考勤规则信息
	 */
	public Rule rule = null;
	/**
	 * 用户信息
	 */
	public User user = null;

	/**
	 * 客户端版本信息
	 */
	public App_Json_Obj app_obj = null;

	/**
	 * 用户类型
	 */
	public int user_flag = -1;

	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Check_Update_Response(String json) {
		this.json = json;
		try {
			super.init(json, "app_check_update_response");

			JSONObject jsonObj = new JSONObject(json).getJSONObject("app_check_update_response");

			// Each part is read only when its key exists, so absent parts stay null or keep their
			// defaults. A mistyped value throws and skips every later step.
			if (jsonObj.has("rule")) {
				this.rule = Rule.getInstance(jsonObj.getString("rule"));
			}

			if (jsonObj.has("user_info")) {
				this.user = User.getInstance(jsonObj.getString("user_info"));
			}

			if (jsonObj.has("app")) {
				this.app_obj = new App_Json_Obj(jsonObj.getJSONObject("app"));
			}

			if (jsonObj.has("server_time")) {
				this.server_time = jsonObj.getLong("server_time");
				// 程序对服务器时间进行更新--同步时间
				App.server_time = this.server_time * 1000;
				App.client_time = System.currentTimeMillis();
			}

			if (jsonObj.has("user_flag")) {
				this.user_flag = jsonObj.getInt("user_flag");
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
	public static Check_Update_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Check_Update_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Check_Update_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Check_Update_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含app_check_update_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(String json) {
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
	 * 判断JSON返回值是否包含app_check_update_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("app_check_update_response");
	}

	/**
	 * 保存数据
	 * 
	 * @param util
	 */
	public void saveUpdate(PreferencesUtil util) {
		if (this.rule != null) {
			this.rule.save(util);
		}
		if (this.user != null) {
			this.user.save(util);
		}
		// -1 means the field was not received, so a response without user_flag leaves the stored
		// value as it was.
		if (this.user_flag != -1) {
			util.putInt("user_flag", this.user_flag);
		}
	}

	/**
	 * 删除掉用户信息
	 * 
	 * @param util
	 */
	public void delUpdate(PreferencesUtil util) {
		// Clears the saved rule and user whatever this response held, then sets the verification
		// code entry to -1.
		Rule.del(util);
		User.del(util);
		util.putInt("PRE_KEY_verification_code", -1);
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		if (resId == -1) {
			switch (code) {
			// 手机号码未绑定
			case 1006:
				resId = R.string.check_update_response_1006;
				break;
			case 1004:
				resId = R.string.check_update_response_1004;
				break;
			default:
				break;
			}
		}
		return resId;
	}

	/**
	 * 判断用户是否未绑定，基于最后的code在做判断
	 * 
	 * @return true 未绑定(code 1006)
	 */
	public boolean isUnBind() {
		// Logs the comparison before returning it; the result is true only for code 1006.
		MyLog.e("asdf=" + (code == 1006));
		return code == 1006;
	}

}
