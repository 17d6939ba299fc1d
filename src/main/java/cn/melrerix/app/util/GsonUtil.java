/*
 * Wraps Gson to parse JSON into objects and lists. fromJson2 uses the shared static instance and
 * returns null on malformed JSON instead of throwing. fromJsonList parses an array type with a new
 * Gson and wraps the array as a list.
 */
package cn.melrerix.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;

public class GsonUtil {
    private static Gson gson = new Gson();

    /**
     * json字符串转换为Java对象，解析失败时返回null
     */
    public static <T> T fromJson2(String json, Class<T> cls) {
        T result;
        try {
            result = gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * json转换为Java集合对象
     */
    public static <T> List<T> fromJsonList(String json, Class<T[]> cls) {
        Gson gson = new Gson();
        T[] lst = gson.fromJson(json, cls);

        // Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(lst);
    }
}
