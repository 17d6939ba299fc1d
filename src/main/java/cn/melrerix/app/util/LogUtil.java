/*
 * Wraps android.util.Log so that calls do nothing when DEBUG is false and otherwise carry the
 * calling code's location. The one-argument methods use callerTagAndMessage to make the caller's
 * simple class name the tag. The two-argument methods keep the given tag and prefix the message
 * through withCallerInfo. Both helpers walk a fresh stack trace, using the method names collected
 * in the static block to skip this class's own frames.
 */
package cn.melrerix.app.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 自定义的Log工具类，
 * 实现功能：
 * 1. 一次设置即可屏蔽所有log的输出， {@code DEBUG} 常量在开发调试阶段设置为true, 发布时设置为false.
 * 2. 自动获取调用log所在的类、函数、行数等信息
 */

public class LogUtil {

    /**
     * As a compile-time constant set to false, this lets the compiler drop every guarded logging
     * body.
     */
    public static final boolean DEBUG = true;

    /**
     * Field initializers run before the static block in textual order, so methodNames exists when
     * the block fills it.
     */
    private static String CLASS_NAME = LogUtil.class.getName();

    // 本类的方法名，用于在调用栈中跳过本类的帧
    private static ArrayList<String> methodNames = new ArrayList<String>();

    static {
        // getDeclaredMethods includes private and static methods, so the helpers' own frames match
        // too.
        Method[] methods = LogUtil.class.getDeclaredMethods();
        for (Method method : methods) methodNames.add(method.getName());
    }

    public LogUtil() {

    }

    /* ************************************************ d */

    public static void d(String message) {
        if (DEBUG) {
            String[] part = callerTagAndMessage(message);
            Log.d(part[0], part[1]);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, withCallerInfo(message));
        }
    }

    /* ************************************************ e */

    public static void e(String message) {
        if (DEBUG) {
            String[] part = callerTagAndMessage(message);
            Log.e(part[0], part[1]);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, withCallerInfo(message));
        }
    }

    /* ************************************************ i */

    public static void i(String message) {
        if (DEBUG) {
            String[] part = callerTagAndMessage(message);
            Log.i(part[0], part[1]);
        }
    }

    public static void i(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, withCallerInfo(message));
        }
    }

    /* ************************************************ w */

    public static void w(String message) {
        if (DEBUG) {
            String[] part = callerTagAndMessage(message);
            Log.w(part[0], part[1]);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, withCallerInfo(message));
        }
    }

    /* ************************************************ v */

    public static void v(String message) {
        if (DEBUG) {
            String[] part = callerTagAndMessage(message);
            Log.v(part[0], part[1]);
        }
    }

    public static void v(String tag, String message) {
        if (DEBUG) {
            Log.v(tag, withCallerInfo(message));
        }
    }

    /* ************************************************ helpers */

    public static String withCallerInfo(String message) {
        try {
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            // A frame is skipped when its class is this one or its method name equals any method
            // name declared here. A caller method named, for example, d is skipped as well, and
            // the next frame is used.
            for (StackTraceElement traceElement : trace)
                if (!CLASS_NAME.equals(traceElement.getClassName())
                        && !methodNames.contains(traceElement.getMethodName())) {
                    // Everything after the last dot is kept, so a nested class shows as
                    // Outer$Inner.
                    String simpleClassName = traceElement.getClassName().substring(
                            traceElement.getClassName().lastIndexOf(".") + 1);
                    return simpleClassName + "->" + traceElement.getMethodName() + "():"
                            + traceElement.getLineNumber() + "->" + message;
                }
            return message;
        } catch (Exception e) {
            return message;
        }
    }

    public static String[] callerTagAndMessage(String message) {
        try {
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            for (StackTraceElement traceElement : trace) {
                if (!CLASS_NAME.equals(traceElement.getClassName())
                        && !methodNames.contains(traceElement.getMethodName())) {
                    String simpleClassName = traceElement.getClassName().substring(
                            traceElement.getClassName().lastIndexOf(".") + 1);
                    String newMessage = traceElement.getMethodName() + "():"
                            + traceElement.getLineNumber() + "->" + message;
                    return new String[]{
                    simpleClassName, newMessage
                    };
                }
            }
        } catch (Exception e) {
            // Any failure, or a trace with no frame outside this class, gives the fixed tag with
            // the unchanged message.
            return new String[]{
                    "universal tag", message
            };
        }

        return new String[]{
                "universal tag", message
        };
    }
}
