/*
 * Parses an address-list update reply wrapped under "update_addr_list_response" into a version
 * number and a list of Person objects, and maps its error codes to strings. getInstance returns
 * null when the wrapper key is missing or the text is not JSON. saveAddress stores the persons
 * through PersonDao and then records the version, which getAdd_List_Version reads back.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.R;
import cn.calrilia.check.db.PersonDao;
import cn.calrilia.check.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update_Addr_List_Response extends BaseResponse {
	public int addr_list_version = -1;
	public List<Person> persons = null;
	public String json = null;

	@Override
	public int getErrorResId() {
		// Codes 1702, 1703, 1704 and 1706 reuse the 1602, 1603, 1604 and 1606 messages, and apply
		// only when the base mapping returns -1.
		int errorResId = super.getErrorResId();
		if (errorResId == -1) {
			switch (code) {
				case 1702:
					errorResId = R.string.app_get_checkin_record_1602;
					break;
				case 1703:
					errorResId = R.string.app_get_checkin_record_1603;
					break;
				case 1704:
					errorResId = R.string.app_get_checkin_record_1604;
					break;
				case 1706:
					errorResId = R.string.app_get_checkin_record_1606;
					break;
				default:
					break;
			}
		}
		return errorResId;
	}

	private Update_Addr_List_Response(String json) {
		this.json = json;
		try {
			// The list is created before any parsing, so a later failure leaves it empty or partly
			// filled rather than null.
			persons = new ArrayList<Person>();
			super.init(json, "update_addr_list_response");
			JSONObject obj = new JSONObject(json).getJSONObject("update_addr_list_response");
			if (obj.has("addr_list_version")) {
				this.addr_list_version = obj.getInt("addr_list_version");
			}
			// Without a Person key the list stays empty, which makes saveAddress throw.
			if (obj.has("Person")) {
				JSONArray personArr = obj.getJSONArray("Person");
				for (int i = 0; i < personArr.length(); i++) {
					JSONObject person = personArr.getJSONObject(i);
					Person p = new Person(person);
					persons.add(p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Update_Addr_List_Response getInstance(String json) {
		if (isEmpty(json))
			return null;
		else
			return new Update_Addr_List_Response(json);
	}

	public static Update_Addr_List_Response getInstance(JSONObject jsonObj) {
		if (isEmpty(jsonObj))
			return null;
		else
			return new Update_Addr_List_Response(jsonObj.toString());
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
		return !jsonObj.has("update_addr_list_response");
	}

	/**
	 * Persons are saved before the version is written, so an exception while saving leaves the
	 * stored version unchanged.
	 */
	public void saveAddress(PreferencesUtil util) throws Exception {
		if (persons == null || persons.size() <= 0)
			throw new Exception("person list is null");
		PersonDao dao = new PersonDao();
		dao.saveList(persons);
		util.putInt("addr_list_version", addr_list_version);
	}

	public static int getAdd_List_Version(PreferencesUtil util) {
		return util.getInt("addr_list_version");
	}

}
