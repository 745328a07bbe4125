/*
 * Copies the app version details out of a JSON object into public fields. Keys are read in a fixed
 * order, and the first missing or mistyped key stops reading, so that field and every one after it
 * keep their defaults.
 */
package cn.calrilia.check.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class App_Json_Obj {

	// {"must_upgrade":true,"new_feature_info":"提升识别能力","app_url":"...","app_version_code":10,"app_version_name":"1.0"}
	public boolean must_upgrade = false;
	public String app_url = "";
	public int app_version_code = -1;
	public String app_version_name = "";
	public String new_feature_info = "";

	public App_Json_Obj(JSONObject json) {
		try {
			this.must_upgrade = json.getBoolean("must_upgrade");
			this.new_feature_info = json.getString("new_feature_info");
			this.app_url = json.getString("app_url");
			this.app_version_code = json.getInt("app_version_code");
			this.app_version_name = json.getString("app_version_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
