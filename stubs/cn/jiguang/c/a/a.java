// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
// Keeps the values it is handed.
package cn.jiguang.c.a;

public class a {
    static String j;
    static String k;
    static String l;

    public static void j(String value) {
        j = value;
    }

    public static void k(String value) {
        k = value;
    }

    public static void l(String value) {
        l = value;
    }
}
