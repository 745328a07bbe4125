package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service (not the vendor's code). There is no analytics server on
 * this machine, so the page session calls are no-ops.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
