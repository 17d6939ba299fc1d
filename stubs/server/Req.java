// Part of the stand-in for the app's backend server (see StubServer): one HTTP request as
// android-async-http sends it (query string, form body, multipart upload, or a JSON / XML body),
// read into a flat parameter map plus any uploaded file parts.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    /** An uploaded file part. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    /** Request path with repeated slashes collapsed ("/api//sns/auth" -> "/api/sns/auth"). */
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final String body;
    final String credential;
    /** Headers to send back (e.g. the Credential a login issues). */
    final Map<String, String> outHeaders = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        String cred = ex.getRequestHeaders().getFirst("Credential");
        credential = cred == null ? "" : cred.trim();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            parseMultipart(raw, boundary(type));
            body = "";
        } else {
            body = new String(raw, StandardCharsets.UTF_8);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            } else if (lower.contains("json") && body.trim().startsWith("{")) {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    /** The parameter's value, "" when missing (missing and empty mean the same). */
    String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    boolean has(String key) {
        return !get(key).isEmpty();
    }

    int getInt(String key, int def) {
        try {
            return has(key) ? (int) Double.parseDouble(get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** NaN when missing or not a number. */
    double getDouble(String key) {
        try {
            return has(key) ? Double.parseDouble(get(key)) : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    boolean getBool(String key) {
        String v = get(key);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] raw, String boundary) {
        if (boundary.isEmpty()) return;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= raw.length && !(raw[pos] == '-' && raw[pos + 1] == '-')) {
            int start = pos + 2; // skip CRLF after the boundary line
            int end = indexOf(raw, next, start);
            if (end < 0) break;
            int h = indexOf(raw, headEnd, start);
            if (h < 0 || h > end) break;
            String head = new String(raw, start, h - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(raw, h + 4, end);
            String name = null, fileName = null, ctype = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.put(name, new Part(fileName, ctype, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
