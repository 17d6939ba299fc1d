/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package cn.melrerix.app;

public final class AppPermissions {

    public static final class JPushPermission {
        public static final String jpushMessage = "cn.melrerix.app.permission.JPUSH_MESSAGE";
    }
}
