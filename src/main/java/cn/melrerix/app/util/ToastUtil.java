package cn.melrerix.app.util;

import android.content.Context;
import android.widget.Toast;

import cn.melrerix.app.widget.CustomToast;

public class ToastUtil {

	/**
	 *
	 * @param context Context
	 * @param type toast type
	 * @param message message
	 */
	public static void showToast(Context context, int type, String message) {
		// The duration is always short. type is passed to CustomToast as it is.
		CustomToast.createToast(context, type, message, Toast.LENGTH_SHORT).show();
	}
}
