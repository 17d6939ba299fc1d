// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
// No SDK registers a version here, so c answers the default it is given.
package cn.jiguang.c.d;

public class a {
    public static void a() {
    }

    public static String c(String sdkName, String defaultValue) {
        return defaultValue;
    }
}
