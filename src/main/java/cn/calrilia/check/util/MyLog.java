/*
 * Wraps android.util.Log. The one-argument overloads log under a fixed tag and the two-argument
 * ones under the caller's tag. Every call catches RuntimeException, so a failing log call prints a
 * stack trace instead of propagating.
 */
package cn.calrilia.check.util;

import android.util.Log;

public class MyLog {
	private static final String tag = "facecheckin_v2";
	
	public static void d(String msg){
		try {
			Log.d(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public static void i(String msg){
		try {
			Log.i(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public static void e(String msg){
		try {
			Log.e(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tag parameter shadows the class field, so these overloads never use the fixed tag.
	 */
	public static void d(String tag, String msg){
		try {
			Log.d(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public static void i(String tag, String msg){
		try {
			Log.i(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public static void e(String tag, String msg){
		try {
			Log.e(tag, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
