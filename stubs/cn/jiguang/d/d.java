// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
// A logger.
package cn.jiguang.d;

import android.util.Log;

public class d {
    public static void h(String tag, String message) {
        Log.w(tag, message);
    }
}
