// Stand-in for a JPush core (JCore) internal class that src/main/java/cn/jiguang/c/f/b.java
// calls (not served here); only the members b calls.
package cn.jiguang.api;

public enum SdkType {
    JPUSH, JANALYTICS, JSHARE
}
