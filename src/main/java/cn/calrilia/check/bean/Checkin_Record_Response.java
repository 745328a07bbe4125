/*
 * Parses the check-in history response into a list of Record objects and can store that list
 * through RecordDao. getInstance checks for the wrapper key. The constructor reads the status
 * through BaseResponse.init and then each record entry. getErrorResId maps the history error
 * codes.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;
import cn.calrilia.check.db.RecordDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkin_Record_Response extends BaseResponse {

	/**
	 * 用户考勤记录
	 */
	public List<Record> records = null;

	/**
	 * 请求返回的json
	 */
	public String json = null;

	private Checkin_Record_Response(String json) {
		this.json = json;
		try {
			super.init(json, "checkin_record_response");
			JSONObject jsonObj = new JSONObject(json).getJSONObject("checkin_record_response");

			// records stays null when the response has no record array. It ends up partial if an
			// entry fails to parse partway through.
			if (jsonObj.has("record")) {
				JSONArray recordArr = jsonObj.getJSONArray("record");

				records = new ArrayList<Record>();
				for (int i = 0; i < recordArr.length(); i++) {
					JSONObject record_json_Obj = recordArr.getJSONObject(i);

					Record recordObj = new Record(record_json_Obj);

					records.add(recordObj);
				}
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
	public static Checkin_Record_Response getInstance(String json) {
		return (isEmpty(json)) ? null : new Checkin_Record_Response(json);
	}

	/**
	 * 返回一个实例对象，如果json是无效的，那么将返回一个null对象
	 * 
	 * @param json
	 * @return
	 */
	public static Checkin_Record_Response getInstance(JSONObject json) {
		return (isEmpty(json)) ? null : new Checkin_Record_Response(json.toString());
	}

	/**
	 * 判断JSON返回值是否包含checkin_record_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(String json) {
		// Returns true both for text that is not valid JSON and for JSON without the wrapper key.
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
	 * 判断JSON返回值是否包含checkin_record_response关键词
	 * 
	 * @param json
	 * @return true：无效
	 */
	public static boolean isEmpty(JSONObject json) {
		return !json.has("checkin_record_response");
	}

	/**
	 * 保存数据
	 */
	public void saveRecordItem() {

		// A new RecordDao is created on each call and given records as it is, which is null when
		// no array was received.
		RecordDao dao = new RecordDao();
		dao.saveList(this.records);

	}

	/**
	 * 返回接口异常code对应的提示信息资源id
	 * 
	 * @return 如果未包含该异常，返回-1
	 */
	public int getErrorResId() {
		int resId = super.getErrorResId();
		if (resId == -1) {
			// Reached only when the base codes 11 to 14 did not match. Codes 1602, 1603, 1604 and
			// 1606 map to record resources; others give -1.
			switch (code) {
			case 1602:
				resId = R.string.app_get_checkin_record_1602;
				break;

			case 1603:
				resId = R.string.app_get_checkin_record_1603;
				break;
			case 1604:
				resId = R.string.app_get_checkin_record_1604;
				break;
			case 1606:
				resId = R.string.app_get_checkin_record_1606;
				break;
			default:
				break;
			}
		}
		return resId;
	}

}
