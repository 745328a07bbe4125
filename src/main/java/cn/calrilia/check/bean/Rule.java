/*
 * Parses the attendance rule, which is stored as raw JSON under the preference key "rule".
 * getInstance either reads that preference, returning null when it is blank, or takes JSON
 * directly. init fills either fixed time ranges or one elastic time object, depending on the shape
 * of time_info, and then the locations. save writes the original text back, and del blanks the key
 * so that isEmpty then reports true.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Rule {

	public int rule_version_code = -1;
	public String rule_type = null;
	/**
	 * After parsing, at most one of time_info and elasticTimeInfo is non-null; which one depends
	 * on whether time_info is a JSON array.
	 */
	public TimeInfo[] time_info = null;
	public Location[] locations = null;
	public ElasticTimeInfo elasticTimeInfo = null;
	public String ruleJson = null;

	public class TimeInfo {
		public String startTime = "";
		public String endTime = "";
	}

	public class ElasticTimeInfo {
		public String startTime = "";
		public String elasticTime = "";
		public String workTime = "";
		public String delayTime = "";
	}
	
	/**
	 * lat, lon and distance come from positions 0, 1 and 2 of each location array.
	 */
	public class Location {
		public double lat = 0;
		public double lon = 0;
		public int distance = 0;

	}

	private Rule(String json) {
		init(json);
	}

	public static Rule getInstance(PreferencesUtil util) {
		if (isEmpty(util))
			return null;
		else
			return new Rule(util.getString("rule"));
	}

	public static Rule getInstance(String json) {
		return new Rule(json);
	}

	private void init(String json) {
		// The raw text is kept before parsing, so save stores it even when parsing fails.
		ruleJson = json;
		try {
			JSONObject rule = new JSONObject(json);
			rule_version_code = rule.getInt("rule_version_code");
			rule_type = rule.getString("rule_type");

			// time_info is an array of time ranges, or an object for elastic rules
			JSONArray timeInfoArr = null;
			// For elastic rules this read fails, so the exception is dropped and the object branch
			// below runs instead.
			try {
				timeInfoArr = rule.getJSONArray("time_info");
			} catch (JSONException e) {

			}
			if (timeInfoArr != null) {

				time_info = new TimeInfo[timeInfoArr.length()];
				for (int i = 0; i < timeInfoArr.length(); i++) {
					JSONArray timeInfoObj = timeInfoArr.getJSONArray(i);
					time_info[i] = new TimeInfo();
					// Each range is an array of up to two strings; a range such as ["09:00"]
					// leaves endTime empty.
					if (timeInfoObj.length() > 0)
						time_info[i].startTime = timeInfoObj.getString(0);
					if (timeInfoObj.length() > 1)
						time_info[i].endTime = timeInfoObj.getString(1);
				}
			} else {
				elasticTimeInfo = new ElasticTimeInfo();
				// The value is read as text and parsed again. All four elastic keys are required,
				// and a missing one stops parsing, so locations are not read either.
				String timeInfo = rule.getString("time_info");
				JSONTokener jsonParser = new JSONTokener(timeInfo);
				JSONObject elasticTimeInfoJson = (JSONObject) jsonParser
						.nextValue();
				elasticTimeInfo.elasticTime = elasticTimeInfoJson.getString("elastictime");
				elasticTimeInfo.delayTime = elasticTimeInfoJson.getString("delaytime");
				elasticTimeInfo.startTime = elasticTimeInfoJson.getString("starttime");
				elasticTimeInfo.workTime = elasticTimeInfoJson.getString("worktime");
				
				
			}

			// location is required; an entry with fewer than three elements stops parsing at that
			// entry.
			JSONArray locationsArr = rule.getJSONArray("location");
			locations = new Location[locationsArr.length()];
			for (int i = 0; i < locationsArr.length(); i++) {
				JSONArray locationsObj = locationsArr.getJSONArray(i);
				locations[i] = new Location();
				locations[i].lat = locationsObj.getDouble(0);
				locations[i].lon = locationsObj.getDouble(1);
				locations[i].distance = locationsObj.getInt(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmpty(PreferencesUtil util) {
		String ruleJson = util.getString("rule");
		if (ruleJson == null || "".equals(ruleJson))
			return true;
		return false;
	}

	public void save(PreferencesUtil util) {
		util.putString("rule", ruleJson);
	}

	@Override
	public String toString() {
		String s = "rule_version_code=" + rule_version_code + "\n";
		s += ("rule_type=" + rule_type + "\n");
		if (time_info != null) {
			for (int i = 0; i < time_info.length; i++) {
				s += ("time_info[" + i + "]=" + time_info[i].startTime + "#" + time_info[i].endTime + "\n");
			}
		}

		for (int i = 0; locations != null && i < locations.length; i++) {
			s += ("locations[" + i + "]=" + locations[i].lat + "#" + locations[i].lon + "#" + locations[i].distance + "\n");
		}
		return s;
	}

	public ElasticTimeInfo getElasticTimeInfo() {
		return elasticTimeInfo;
	}

	

	/**
	 * Only fixed ranges are listed, each as "start-end", e.g. 09:00-18:00; an elastic rule yields
	 * an empty list.
	 */
	public List<String> getTimeInfoList() {
		List<String> list = new ArrayList<String>();
		if (time_info != null) {
			if (time_info.length > 0) {
				for (TimeInfo timeInfo : time_info) {
					list.add(timeInfo.startTime + "-" + timeInfo.endTime);
				}
			}
		}
		return list;
	}

	public static void del(PreferencesUtil util) {
		util.putString("rule", "");
	}

}
