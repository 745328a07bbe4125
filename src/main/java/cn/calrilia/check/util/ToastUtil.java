package cn.calrilia.check.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one short toast at a time: a new one cancels the one before it.
 */
public class ToastUtil {

	private static Toast toast = null;

	public static void showShortToast(Context context, String msg) {
		cancelToast();
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
