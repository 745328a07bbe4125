/*
 * Represents one address-book contact, built either from separate values or from a JSON object
 * whose phone fields hold JSON array text. init copies the fields and derives the full and initial
 * pinyin of the name. searchThePerson matches against those pinyin forms as well as the name,
 * department and mobile number. getInfoList and getTelInfoList parse the stored phone strings back
 * into lists, and toShareString writes each non-empty field as a labeled line.
 */
package cn.calrilia.check.bean;

import cn.calrilia.check.util.PinYinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public int id = -1;
	public String name = "";
	public String department = "";
	public String email = "";
	public String mobilephone = "";
	public String image = "";
	public String pinyin = "";
	public String pinyin_head = "";
	public String phone_tel = "";

	public Person(int id, String name, String department, String mobilephone,
			String email, String image, String pinyin, String pin_head,
			String phone_tel) {
		this.id = id;
		this.name = name;
		this.department = department;
		this.email = email;
		this.mobilephone = mobilephone;
		this.image = image;
		this.pinyin = pinyin;
		this.pinyin_head = pin_head;
		this.phone_tel = phone_tel;
	}

	/**
	 * A string that is not a JSON object is printed and leaves every field at its default, with id
	 * -1.
	 */
	public Person(String json) {
		try {
			init(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Person(JSONObject json) {
		init(json);
	}

	/**
	 * Keys are read in order, and a missing required key throws on its own line. Fields read
	 * before it keep their new values, while later ones, including both pinyin fields, keep their
	 * old values. Only image is optional, and id is not read from JSON.
	 */
	public void init(JSONObject json) {
		try {
			name = json.getString("name");
			department = json.getString("department");
			mobilephone = json.getString("phone_number");
			phone_tel = json.getString("phone_tel");
			email = json.getString("email");
			if (json.has("image"))
				image = json.getString("image");
			pinyin = PinYinUtil.getFullSpell(name);
			pinyin_head = PinYinUtil.getFirstSpell(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A plain case-sensitive substring match; an empty txt matches every person, because indexOf
	 * of "" is 0.
	 */
	public boolean searchThePerson(String txt) {
		return (name.indexOf(txt) >= 0 || pinyin.indexOf(txt) >= 0
				|| department.indexOf(txt) >= 0 || mobilephone.indexOf(txt) >= 0 || pinyin_head
					.indexOf(txt) >= 0);
	}

	public String getImageUrl(User user) {
		return image;
	}

	public boolean hasImage() {
		return (image != null && !"".equals(image));
	}

	/**
	 * mobilephone must hold JSON array text: a value of ["a","b"] yields two entries, and text
	 * that is not an array is printed and yields an empty list.
	 */
	public List<String> getInfoList() {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray mobileObj = new JSONArray(mobilephone);
			for (int i = 0; i < mobileObj.length(); i++) {
				list.add(mobileObj.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<String> getTelInfoList() {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray telObj = new JSONArray(phone_tel);
			for (int i = 0; i < telObj.length(); i++) {
				list.add(telObj.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		}

		return list;
	}

	@Override
	public String toString() {
		return "id=" + id + "#name=" + name + "#department=" + department
				+ "#mobilephone=" + mobilephone + "#phone_tel=" + phone_tel 
				+ "#email=" + email + "#pinyin=" + pinyin + "#pinyin_head=" + pinyin_head;
	}

	public String toShareString() {
		StringBuilder sb = new StringBuilder();
		if (name != null && !"".equals(name))
			sb.append("姓名:" + name + "\n");
		if (department != null && !"".equals(department))
			sb.append("部门:" + department + "\n");
		if (mobilephone != null && !"".equals(mobilephone))
			sb.append("手机:" + mobilephone + "\n");
		if (phone_tel != null && !"".equals(phone_tel))
			sb.append("联系电话:" + phone_tel + "\n");
		if (email != null && !"".equals(email))
			sb.append("email:" + email + "\n");
		return sb.toString();
	}

}
