/*
 * Holds one day's check-in record: a date, a flag, and the record items stored as JSON array text,
 * which getRecordItems parses into a list. JSON input goes through init, which reads date,
 * recorditem and flag in that order.
 */
package cn.calrilia.check.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record {
	public int id = -1;
	public String date = "";
	public String recordItems = "";
	public int flag = -1;

	public Record(int id, String date, String recordItems, int flag) {
		this.id = id;
		this.date = date;
		this.recordItems = recordItems;
		this.flag = flag;
	}

	public Record(String json) {
		try {
			init(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Record(JSONObject json) {
		init(json);
	}

	/**
	 * A missing key stops reading at that point, so the remaining fields keep their defaults; id
	 * stays -1 on this path.
	 */
	private void init(JSONObject json) {
		try {
			date = json.getString("date");
			recordItems = json.getString("recorditem");
			flag = json.getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<String> getRecordItems() {
		List<String> list = new ArrayList<String>();

		try {
			JSONArray arr = new JSONArray(recordItems);
			for (int i = 0; i < arr.length(); i++) {
				String item = arr.getString(i);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public String toString() {
		return "date=" + date + "#flag=" + flag + "#recordItems=" + recordItems;
	}
}
