/*
 * Answers device and build queries: a thread count capped by the number of cores, permission and
 * OS version lookups, whether the app's signing certificate has the standard Android debug
 * subject, and SDK level comparisons. POOL_SIZE is computed once at class load through
 * defaultPoolSize and poolSize.
 */
package cn.melrerix.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SystemUtil {

	/**
	 * This is set once during class initialization, while later calls to defaultPoolSize recompute
	 * from the current processor count.
	 */
	public static final int POOL_SIZE = defaultPoolSize();
	/**
	 * debugSIG
	 */
	private static final X500Principal DEBUG_SIGNATURE =
			new X500Principal("CN=Android Debug,O=Android,C=US");

	public static int defaultPoolSize() {
		return poolSize(8);
	}

	public static int poolSize(int maxPoolSize) {
		// Twice the cores plus one, capped: 2 cores give 5, and 4 cores give 9, which
		// defaultPoolSize caps to 8.
		int defaultPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;

		return defaultPoolSize <= maxPoolSize ? defaultPoolSize : maxPoolSize;
	}

	/**
	 * hasCallPhonePermission
	 */
	public static boolean hasCallPhonePermission(Context context) {
		// Asks the package manager whether this package holds the permission; no runtime request
		// is made.
		return context.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * isDebugSigned
	 * 
	 * @param context
	 *            Context
	 */
	public static boolean isDebugSigned(Context context) {
		boolean debugSigned = false;
		try {
			PackageManager pm = context.getPackageManager();
			// GET_SIGNATURES is what fills info.signatures.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			for (int i = 0; i < signatures.length; i++) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate cert = cf.generateCertificate(new ByteArrayInputStream(
						signatures[i].toByteArray()));
				// Only the certificate subject is compared with the fixed debug subject. The loop
				// stops at the first match, and a lookup or parsing failure returns false.
				debugSigned = ((X509Certificate) cert).getSubjectX500Principal().equals(
						DEBUG_SIGNATURE);
				if (debugSigned) {
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			debugSigned = false;
		} catch (CertificateException e) {
			debugSigned = false;
		}
		return debugSigned;
	}

	/**
	 * Each of these compares the running SDK level with the named version code, so on API 21 every
	 * one returns true.
	 */
	public static boolean isApiAtLeast7() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	public static boolean isApiAtLeast8() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isApiAtLeast9() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isApiAtLeast11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isApiAtLeast12() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean isApiAtLeast13() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean isApiAtLeast14() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isApiAtLeast16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isApiAtLeast17() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isApiAtLeast18() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isApiAtLeast19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isApiAtLeast20() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
	}

	public static boolean isApiAtLeast21() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
