/*
 * Holds one user's profile, built from a JSON string or from the "user_info" preference, and
 * writes it back there as JSON. getInstance(PreferencesUtil) checks isEmpty first and returns null
 * when nothing is stored. del stores an empty string, so isEmpty reports true afterwards. save
 * rebuilds the JSON from the public fields and keeps that text both in userJson and in
 * preferences. The image field carries base64 text, which getImage decodes into a Bitmap.
 */
package cn.calrilia.check.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.calrilia.check.util.Base64;
import cn.calrilia.check.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	public String user_id = null;
	public String name = null;
	public String company_id = null;
	public String department = null;
	public String image = null;	//base64
	public String user_info_version = null;
	/**
	 * Raw JSON this object was built from, or the text most recently written by save.
	 */
	public String userJson = null;
	
	private User(String json) {
		init(json);
	}
	
	public static User getInstance(PreferencesUtil util) {
		if (User.isEmpty(util))
			return null;
		System.err.println("-------------------->" + util.getString("user_info"));
		return new User(util.getString("user_info"));
	}
	
	public static User getInstance(String json) {
		return new User(json);
	}
	
	private void init(String json) {
		this.userJson = json;
		try {
			JSONObject resultJs = new JSONObject(json);
			// getString throws when a key is missing, so fields read before the missing key keep
			// their values and the rest stay null; the exception is printed, not rethrown.
			user_id = resultJs.getString("user_id");
			name = resultJs.getString("name");
			company_id = resultJs.getString("company_id");
			department = resultJs.getString("department");
			image = resultJs.getString("image");
			user_info_version = resultJs.getString("user_info_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isEmpty(PreferencesUtil util) {
		String json = util.getString("user_info");
		return json == null || "".equals(json);
	}
	
	public void save(PreferencesUtil util) {
		JSONObject jb = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null field is left out, and a
			// later init from this JSON stops at that key.
			jb.put("user_id", user_id);
			jb.put("name", name);
			jb.put("company_id", company_id);
			jb.put("department", department);
			jb.put("image", image);
			jb.put("user_info_version", user_info_version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		userJson = jb.toString();
		util.putString("user_info", userJson);
	}
	
	@Override
	public String toString() {
		return "user_id=" + user_id + "\n"
				+ "name=" + name + "\n"
				+ "company_id=" + company_id + "\n"
				+ "department=" + department + "\n"
				+ "user_info_version=" + user_info_version + "\n"
				+ "image.len=" + (image == null ? 0 : image.length()) + "\n";
	}
	
	public static void del(PreferencesUtil util) {
		util.putString("user_info", "");
	}
	
	/**
	 * Fixed order: image, name, department; any entry may be null.
	 */
	public List<String> getInfoList() {
		List<String> list = new ArrayList<String>();
		list.add(image);
		list.add(name);
		list.add(department);
		return list;
	}
	
	public Bitmap getImage() {
		if (image == null || "".equals(image))
			return null;
		// Decoded by the project's Base64 helper; decodeByteArray returns null when the bytes are
		// not an image it can read.
		byte[] bytes = Base64.decode(image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
	
	public boolean hasImage() {
		return (image == null || "".equals(image)) ? false : true;
	}
	
}
