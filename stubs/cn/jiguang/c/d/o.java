// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
package cn.jiguang.c.d;

import android.content.Context;

public class o {
    public static String a(Context context) {
        return "";
    }

    public static String b(Context context) {
        return "";
    }
}
