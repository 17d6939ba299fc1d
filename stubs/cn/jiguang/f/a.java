// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
// The lookups that take a default answer it; the others answer "".
package cn.jiguang.f;

import android.content.Context;

public class a {
    public static String a = "";

    public static String a(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String c(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String e(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String f(Context context) {
        return "";
    }

    public static String g(Context context) {
        return "";
    }
}
