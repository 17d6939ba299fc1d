/*
 * Static helpers that read device, operating system, network and app package details from Android
 * system services, Build fields and the package manager. Several methods that reach a
 * permission-guarded platform API first check the grant through hasPermission. They return an
 * empty string or null when the grant is missing or the context is null, instead of calling the
 * platform.
 */
package cn.melrerix.app.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * 获取设备(硬件) / app软件信息
 *
 */
public class DeviceInfo {

    private static String serialCache;
    /**
     * Passed unchanged to DeviceHash.getDeviceHash by getChannel.
     */
    private static int channelCode = 23;

    /**
     * Serial号
     *
     * @return 设备串码
     */

    public static String getSerialProperty() {
        // Reads the ro.serialno system property through the hidden android.os.SystemProperties
        // class by reflection; invoke ignores its receiver argument because get is static. The
        // result is "" when the property is unset and null when any reflective step throws.
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("rawtypes")
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, "ro.serialno", ""));
        } catch (Exception ignored) {
        }
        return serial;
    }

    public static String getChannel(Context context) {
        return DeviceHash.getDeviceHash(context, channelCode);
    }

    /**
     * 检查当前app是否已经授权XX权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks the grant recorded by the package manager for this app's own package name.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 操作系统版本
     *
     * @return
     */
    public static String getOsRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * app软件版本号
     */
    public static String getVersionName(Context c) {
        PackageManager manager = c.getPackageManager();
        // Stays "0.0.0" if the package lookup throws; any exception is caught and printed.
        String versionName = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public static int getVersionCode(Context c) {
        // Stays 0 when the lookup throws.
        int versionCode = 0;
        PackageManager manager = c.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Serial号
     *
     * @return
     */
    public static String getSerial() {
        return android.os.Build.SERIAL;
    }

    /**
     * 设备型号，如 HTC Desire
     *
     * @return 设备型号
     */

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 判断当前网络是否是连接状态
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo netWorkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // Counts as connected only when the active network reports isConnected and its
                // state is CONNECTED. No active network, or any exception, gives false.
                if (netWorkInfo != null && netWorkInfo.isConnected() &&
                        netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * SDK版本
     *
     * @return
     */
    public static String getSdkVersion() {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * SIM卡串码
     *
     * @return
     */
    @SuppressWarnings("ConstantConditions")
    public static String getSubscriberId(Context context) {
        String subscriberId = null;
        // Without the READ_PHONE_STATE grant the platform throws, so it is not asked.
        if (DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            subscriberId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        // Callers never receive null from this method.
        if (subscriberId == null) subscriberId = "";
        return subscriberId;
    }

    public static Hashtable getPackageInfoMap(Context context) {
        // Holds package_name, version_code as an Integer, and version_name. If the lookup throws,
        // the table stays empty. Hashtable rejects null values, so a null versionName throws at
        // the last put; the catch absorbs it and leaves the first two entries.
        Hashtable infoTable = new Hashtable();
        PackageManager manager = context.getPackageManager();
        try {
            String packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(
                    packageName, 0);
            String _packageName = info.packageName;
            int _versionCode = info.versionCode;
            String _versionName = info.versionName;

            infoTable.put("package_name", _packageName);
            infoTable.put("version_code", _versionCode);
            infoTable.put("version_name", _versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoTable;
    }
    public static String getOsAndSdkVersion() {
        // Joins release and SDK level with a comma, for example "9,28".
        return getOsVersion() + "," + getSdkVersion();
    }

    /**
     * Unlike getWifiMac, checks no permission; a null MAC address becomes "".
     */
    public static String getWifiMacAddress(Context ctx) {
        WifiManager wm = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
        WifiInfo wi = wm.getConnectionInfo();
        String mac = wi.getMacAddress();
        return mac != null ? mac : "";
    }

    /**
     * Prefixes the manufacturer only when the model does not already start with it. Maker "Acme"
     * with model "Acme Z1" stays "Acme Z1", while model "Z1" becomes "Acme Z1". If either field is
     * null, the result is "unknow".
     */
    public static String getDeviceName() {
        String manu = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (manu == null || model == null) {
            model = "unknow";
        } else {
            if (!model.startsWith(manu)) {
                model = manu + " " + model;
            }
        }
        return model;
    }

    public static String getAndroidId(Context context) {
        // A null context gives "" without touching the settings provider.
        return context != null ? android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID) : "";
    }

    public static String getWifiMac(Context context) {
        if (context != null) {
            if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // Returns "" when the context is null, ACCESS_WIFI_STATE is not granted or the
                    // service is absent. Otherwise it passes through whatever getMacAddress
                    // returns, null included.
                    return wifiManager.getConnectionInfo().getMacAddress();
                }
            }
        }
        return "";
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    public static boolean isRooted() {
        boolean rooted = false;
        // Looks for a file named su in each directory of the PATH variable. The assignment inside
        // the condition records canExecute, so a non-executable su leaves rooted false and the
        // scan goes on; the first executable one ends it.
        String[] array = System.getenv("PATH").split(":");
        for (int i = 0; i < array.length; i++) {
            String su = array[i] + File.separator + "su";
            File file = new File(su);
            if (file != null && file.exists()) {
                if (rooted = file.canExecute()) {
                    break;
                }
            }
        }
        return rooted;
    }

    public static String getBluetoothAddress(Context context) {
        // Stays empty when the context is null, BLUETOOTH is not granted or the device has no
        // default adapter.
        String address = "";
        if (context != null) {
            if (DeviceInfo.hasPermission(context, Manifest.permission.BLUETOOTH)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    address = bluetoothAdapter.getAddress();
                }
            }
        }
        return address;
    }

    public static String getDeviceId(Context context) {
        if (context != null) {
            // Returns "" when the context is null, READ_PHONE_STATE is missing or the service is
            // absent; otherwise it returns getDeviceId's result, which may be null.
            if (DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    return telephonyManager.getDeviceId();
                }
            }
        }
        return "";
    }

    /**
     * Reports only whether getSystemService returned a location manager, not whether any provider
     * is enabled; hasSensor and hasWifi follow the same rule for their services.
     */
    public static boolean hasLocationService(Context context) {
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                return true;
        }
        return false;
    }

    public static boolean hasBluetooth(Context context) {
        // Depends on the default adapter alone; context is not read.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean hasSensor(Context context) {
        if (context != null) {
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasWifi(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return true;
            }
        }
        return false;
    }

    public static Location getLastKnownLocation(Context context) {
        // Requires fine location, internet and coarse location permissions all granted. Without
        // them, or when no manager or provider is found, the method returns null.
        if (context != null
                && DeviceInfo.hasPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                && DeviceInfo.hasPermission(context,
                Manifest.permission.INTERNET)
                && DeviceInfo
                .hasPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Asks for a coarse, low-power provider that need not report altitude, bearing or
                // speed and must not incur cost.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(false);
                // Passing false lets getBestProvider pick a provider even if it is disabled;
                // getLastKnownLocation can still return null when that provider has no fix.
                String provider = locationManager
                        .getBestProvider(criteria, false);
                if (provider != null) {
                    Location location = locationManager
                            .getLastKnownLocation(provider);
                    return location;
                }
            }
        }
        return null;
    }
}
