/*
 * Provides static Android helpers for bitmap sampling and circular cropping, text length and price
 * formatting, a short MD5 hex string, device and network queries, dialogs, runtime permission
 * requests and a process-wide list of open activities. activityStack is shared state: addActivity
 * appends without duplicates, finishActivity and removeActivity drop entries, finishLastOf picks
 * the latest matching entry, and finishAllActivities finishes every entry without emptying the
 * list. calculateSampleSize takes its raw value from computeSampleRatio and only rounds it.
 */
package cn.melrerix.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CommonUtil {

	/**
	 * Insertion order is kept, so later entries are the more recently added activities, which
	 * finishLastOf relies on.
	 */
	public static List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * reqWidth acts as a minimum side length and reqHeight as a maximum pixel count, and either
	 * may be -1 for no limit. Trace: a 4000x3000 source with reqWidth 500 and reqHeight 1,000,000
	 * gets a raw ratio of 6, which is rounded here to 8.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int roundedSize;
		int computeSize = computeSampleRatio(options, reqWidth, reqHeight);

		// 不超过8时取不小于它的2的幂，否则取8的倍数
		if (computeSize <= 8) {
			roundedSize = 1;
			// For example, 3 becomes 4 and 6 becomes 8.
			while (roundedSize < computeSize) {
				roundedSize <<= 1;
			}
		} else {
			// For example, 10 becomes 16 and 17 becomes 24.
			roundedSize = (computeSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeSampleRatio(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerRatio is the smallest ratio that keeps (w/r)*(h/r) within reqHeight pixels, hence
		// the square root. upperRatio is the largest ratio that keeps both sides at least
		// reqWidth.
		int lowerRatio = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
		int upperRatio;
		if (reqWidth == -1) {
			upperRatio = 128;
		} else {
			upperRatio = (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
		}

		// When the two limits conflict, the pixel limit wins.
		if ((upperRatio < lowerRatio)) {
			return lowerRatio;
		}

		if ((reqHeight == -1) && (reqWidth == -1)) {
			return 1;
		} else if (reqWidth == -1) {
			return lowerRatio;
		}

		return upperRatio;
	}

	/**
	 * Swaps the low and high bytes and ignores the top byte, so the result is opaque: 0x00112233
	 * gives red 0x33, green 0x22, blue 0x11.
	 */
	public static int bgrToRgb(int argb) {
		return Color.rgb(argb & 0x000000ff, (argb & 0x0000ff00) >> 8, (argb & 0x00ff0000) >> 16);
	}

	/**
	 * Chars 1 to 126 count as half and all others as one, with the sum rounded half up: "ab" gives
	 * 1, "abc" gives 2.
	 */
	public static long getCharLength(CharSequence cs) {
		double length = 0;
		for (int i = 0; i < cs.length(); i++) {
			char temp = cs.charAt(i);
			if (temp > 0 && temp < 127) {
				length += 0.5;
			} else {
				length++;
			}
		}
		return Math.round(length);
	}

	/**
	 * The dialog can't be cancelled by back or an outside touch, so the caller must dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * 转换bitmap的效果,变成圆形
	 * 
	 * @param bitmap
	 *            bitmap
	 * @return bitmap
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The source is the centred square of the shorter side; for 200x100 it spans x 50 to 150.
		int size = Math.min(width, height);
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width - size) / 2 + size,
				(height - size) / 2 + size);
		Rect dst = new Rect(0, 0, size, size);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, size, size);
		// The oval must be on the canvas before the bitmap, because SRC_IN keeps source pixels
		// only where the destination already has alpha.
		canvas.drawOval(rect, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	// 格式化为2位小数
	public static String formatTwoDecimals(double value) {
		return String.format("%.2f", value);// 2位小数,如：2.35
	}

	/**
	 * Keeps hex digits 8 to 23, the middle 16 of the 32 lowercase digits. The input uses the
	 * platform default charset, and any exception yields "".
	 */
	public static String md5Short(String input) {
		String ret = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			ret = bytesToHex(digest.digest()).substring(8, 24);
		} catch (Exception e) {
		}
		return ret;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xf0 drops the sign-extended bits of negative bytes; the high nibble
			// comes first.
			sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
			sb.append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 关闭所有Activity
	 */
	public static void finishAllActivities() {
		// Entries are finished but stay in the list.
		for (Activity activity : activityStack) {
			if (activity != null) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭一个Activity
	 * 
	 * @param activity
	 *            Activity
	 */
	public static void finishActivity(Activity activity) {
		// Null is ignored, so finishLastOf can pass null when nothing matched.
		if (activity != null) {
			if (activityStack.contains(activity)) {
				activityStack.remove(activity);
			}
			activity.finish();
		}
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static void showAlert(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void finishLastOf(Class<?> activityClass) {
		Activity targetActivity = null; // set a base of null, the result will be
		// this if no one is found
		for (Activity activity : activityStack) {
			// The comparison is by exact class, so subclasses don't match; with several matches,
			// the last one in the list is kept.
			if (activity.getClass().equals(activityClass)) {
				targetActivity = activity;
			}
		}
		finishActivity(targetActivity);
	}

	public static ImageLoaderConfiguration initImageLoader(Context context) {
		return ImageLoaderConfiguration.createDefault(context);
	}

	public static void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		String topPackageName = tasks.get(0).topActivity.getPackageName();
		return !TextUtils.isEmpty(topPackageName) && topPackageName.equals(context.getPackageName());
	}

	public static boolean isTopActivityOwnPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		ComponentName componentName = runningTaskInfo.topActivity;
		String packageName = componentName.getPackageName();
		return packageName.equals(context.getPackageName());
	}

	public static boolean hasOtherActivitiesInTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		// The count drops by one when the task's base activity belongs to another package. For
		// example, 2 activities over a foreign base count as 1 and give false.
		int nNumberOfActivities = info.numActivities;
		if (info.baseActivity != null) {
			if (!info.baseActivity.getPackageName().equals(context.getPackageName())) {
				nNumberOfActivities--;
			}
		}

		return nNumberOfActivities > 1;
	}

	public static void requestCameraPermission(Context context) {
		// Nothing is requested below Android 6.0. The context is cast to Activity, and the result
		// reaches that activity's permission callback with request code 222.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.CAMERA}, 222);
			}
		}
	}

	public static void requestContactsPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) !=
				PackageManager.PERMISSION_GRANTED) {
			// The request is sent only while no rationale is due; otherwise this does nothing.
			if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
					Manifest.permission.READ_CONTACTS)) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.READ_CONTACTS}, 333);
			}
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static int getSystemVolume(Context context) {
		// Reads the ringer stream, not media.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume
				(AudioManager.STREAM_RING);

	}

	/**
	 * @param price
	 *            no formatted price
	 * @return formatted price
	 */
	public static String formatPrice(String price) {
		// "12" and "12." give "12.00", and "12.5" gives "12.50"; "12.345" and "" come back
		// unchanged.
		if (price.contains(".")) {
			if (price.endsWith(".")) {
				price += "00";
			} else if (price.length() == price.indexOf(".") + 2) {
				price += "0";
			}
		} else {
			if (!TextUtils.isEmpty(price)) {
				price += ".00";
			}
		}
		return price;
	}

}
