package cn.calrilia.check.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one shared preferences file. Writes are committed at once, because
 * some callers exit the process right after writing.
 */
public class PreferencesUtil {

	public static final String PREFERENCES_NAME = "check_preferences";

	private SharedPreferences preferences;

	public PreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never written.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * -1 when the key was never written.
	 */
	public int getInt(String key) {
		return getInt(key, -1);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
