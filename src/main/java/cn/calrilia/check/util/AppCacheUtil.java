package cn.calrilia.check.util;

import android.content.Context;

import java.io.File;

/**
 * Wipes what the app keeps on the device: cache folders, databases and the shared preferences.
 */
public class AppCacheUtil {

	public static void cleanApplicationData(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
		// Cleared through the API so the copy held in memory is emptied as well as the file.
		context.getSharedPreferences(PreferencesUtil.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().clear().commit();
		MyLog.i("application data cleaned");
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			deleteChildren(f);
			f.delete();
		}
	}
}
