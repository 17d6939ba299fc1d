// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
package cn.jiguang.f;

public class h {
    /** True for a null or empty string. */
    public static boolean a(String value) {
        return value == null || value.length() == 0;
    }
}
