/*
 * Compile-time constants for this release build: package name, build type, an empty flavor, debug
 * off, and version code and name.
 */
package cn.melrerix.app;

public final class AppConfig {
    public static final String packageName = "cn.melrerix.app";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final boolean isDebug = false;
    public static final int versionCode = 4;
    public static final String versionName = "1.0.0";
}
