/*
 * Reads values from this app's own package record (manifest application meta-data entries, the
 * version code, the package name) and reports whether external storage is mounted. Both meta-data
 * getters go through getMetaData, which returns null when the context is null or the package
 * lookup fails, and each caller turns that null into its own fallback.
 */
package cn.melrerix.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

public class AppInfoUtil {
	public static String getChannel(Context context) {
		String channel = "";
		try {
			// If the entry is absent, channel becomes null and replaceAll throws; the empty catch
			// swallows that, so the default below is used.
			channel = getMetaData(context, "UMENG_CHANNEL");
			// Braces are stripped, so a value written as "{name}" yields "name".
			channel = channel.replaceAll("\\{", "");
			channel = channel.replaceAll("\\}", "");
		} catch (Exception e) {

		}
		if (channel == null || channel.length() == 0) {
			channel = "examplevendor";
		}

		return channel;
	}

	private static String getMetaData(Context context, String metaKey) {
		String metaData = null;
		if (null != context) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
						Context.MODE_PRIVATE | PackageManager.GET_META_DATA);
				// Passing GET_META_DATA in the flags is what fills metaData on the returned
				// ApplicationInfo.
				metaData = (String) appInfo.metaData.get(metaKey);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return metaData;
	}

	public static boolean isSdCardMounted() {
		// Only the read-write mounted state counts; a read-only mount gives false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState());
	}

	/**
	 * get the broadcast value used for upgrade.
	 */

	public static String getUpgradeBroadcast(Context context) {
		String broadCastValue = getMetaData(context, "VERSION_UPGRADE_BROADCAST");
		if (TextUtils.isEmpty(broadCastValue)) {
			broadCastValue = "";
		}

		return broadCastValue;
	}

	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 0 means the package lookup failed.
		return pi != null ? pi.versionCode : 0;
	}

	/**
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getApkFileName(Context context) {
		String apkFileName = "";
		if (context != null) {
			apkFileName = context.getPackageName() + ".apk";
		}
		return apkFileName;
	}
}
