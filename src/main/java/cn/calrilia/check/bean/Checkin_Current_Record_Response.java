/*
 * Parses the day's check-in records from the current record response into TodayRecord objects.
 * getInstance rejects text without the wrapper key. The constructor reads the status through
 * BaseResponse.init and then walks the record array. getErrorResId maps this call's error codes.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;
import cn.calrilia.check.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkin_Current_Record_Response extends BaseResponse {

	/**
	 * 用户当天签到记录，包含check_time、checkin_address、flag
	 */
	public List<TodayRecord> list = null;

	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Checkin_Current_Record_Response(String json) {
		this.json = json;
		// The list is created before parsing, so it is never null. If the record array is missing
		// or broken, it holds whatever was read before the failure.
		list = new ArrayList<TodayRecord>();
		try {
			super.init(json, "checkin_current_record_response");

			JSONObject jsonObj = new JSONObject(json).getJSONObject("checkin_current_record_response");

			// getJSONArray throws when record is absent, which ends parsing with an empty list.
			JSONArray recordArr = jsonObj.getJSONArray("record");
			for (int i = 0; i < recordArr.length(); i++) {
				String check_time = recordArr.getJSONObject(i).getString("check_time");
				String checkin_address = recordArr.getJSONObject(i).getString("checkin_address");
				int flag = recordArr.getJSONObject(i).getInt("flag");
				// Every record gets a date that TimeUtil.getToday computes from the device time at
				// parse time, not from the response. Each record also gets -1 as its first
				// argument.
				TodayRecord r = new TodayRecord(-1, TimeUtil.getToday(new Date()), check_time, checkin_address, flag);
				list.add(r);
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
	public static Checkin_Current_Record_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Checkin_Current_Record_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_Current_Record_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Checkin_Current_Record_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含checkin_current_record_response关键词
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
	 * 判断JSON返回值是否包含checkin_current_record_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("checkin_current_record_response");
	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		if (resId == -1) {
			// 3202 and 3203 reuse the record list resources 1602 and 1603, and 3204 and 3206 reuse
			// the binding resources 1204 and 1206.
			switch (code) {
			case 3202:
				resId = R.string.app_get_checkin_record_1602;
				break;
			case 3203:
				resId = R.string.app_get_checkin_record_1603;
				break;
			case 3204:
				resId = R.string.app_binding_1204;
				break;
			case 3206:
				resId = R.string.app_binding_1206;
				break;
			default:
				break;
			}
		}
		return resId;
	}

}
