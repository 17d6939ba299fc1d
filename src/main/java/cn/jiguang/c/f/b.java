/*
 * Collects device and SDK identifiers into string fields of one lazily created instance.
 * a(Context) runs b(Context) once, guarded by an AtomicBoolean, and b(Context) fills the fields
 * from cn.jiguang helpers, a secure setting and Build.SERIAL; the getters then hand those fields
 * out. The setting name, a comparison value and the separator come from the table z, which the
 * static block builds before any of this runs.
 */
package cn.jiguang.c.f;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jiguang.api.SdkType;
import cn.jiguang.c.d.o;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b {
    /**
     * Filled by the static block: z[0] and z[3] go to cn.jiguang.d.d.h on a null context, z[1] is
     * matched against the serial, z[2] names the secure setting, and z[4] separates the parts of
     * f.
     */
    private static final String[] z;
    private static b h;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    private String g;
    private transient AtomicBoolean a = new AtomicBoolean(false);

    private b() {
    }

    /**
     * Creates the instance on its first call and returns that same object afterwards.
     */
    public static b e() {
        if (h == null) {
            h = new b();
        }
        return h;
    }

    public final String a() {
        return this.d;
    }

    /**
     * The flag is set only after b(Context) returns, so an exception inside it leaves the flag
     * unset and the next call tries again.
     */
    public final void a(Context context) {
        if (!this.a.get() && context != null) {
            b(context);
            this.a.set(true);
        }
    }

    public final String b() {
        return this.e;
    }

    /**
     * A null context returns early with every field unchanged; calling this directly refreshes the
     * fields even after a(Context) has set its flag.
     */
    public final void b(Context context) {
        if (context == null) {
            cn.jiguang.d.d.h(z[3], z[0]);
            return;
        }
        this.c = cn.jiguang.f.a.e(context, this.c);
        try {
            // A failed lookup is swallowed; on a first run it leaves b null, which the check below
            // turns into an empty string.
            this.b = Settings.Secure.getString(context.getContentResolver(), z[2]);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(this.b)) {
            this.b = "";
        }
        this.d = o.a(context);
        this.g = o.b(context);
        cn.jiguang.c.d.a.a();
        // The three SDK lookups are joined without separators, and string concatenation writes any
        // null lookup as the text null.
        String sdkInfo = cn.jiguang.c.d.a.c(SdkType.JPUSH.name(), " ") + "";
        sdkInfo = sdkInfo + cn.jiguang.c.d.a.c(SdkType.JANALYTICS.name(), " ") + "";
        this.e = cn.jiguang.f.a.a(context, sdkInfo + cn.jiguang.c.d.a.c(SdkType.JSHARE.name(), " "));
        String baseInfo = cn.jiguang.f.a.g(context);
        String extraInfo = cn.jiguang.f.a.f(context);
        String localInfo = cn.jiguang.f.a.c(context, " ");
        String storedId = cn.jiguang.f.a.e(context, " ");
        String serial = Build.SERIAL;
        // A value that cn.jiguang.f.h.a accepts is replaced by a single space, so no slot of f is
        // left empty.
        if (cn.jiguang.f.h.a(baseInfo)) {
            baseInfo = " ";
        }
        if (cn.jiguang.f.h.a(extraInfo)) {
            extraInfo = " ";
        }
        if (cn.jiguang.f.h.a(localInfo)) {
            localInfo = " ";
        }
        if (cn.jiguang.f.h.a(storedId)) {
            storedId = " ";
        }
        if (cn.jiguang.f.h.a(serial) || z[1].equalsIgnoreCase(serial)) {
            serial = " ";
        }
        cn.jiguang.c.a.a.j(storedId);
        cn.jiguang.c.a.a.k(extraInfo);
        cn.jiguang.c.a.a.l(localInfo);
        // Six parts joined by z[4]: cn.jiguang.f.a.a, baseInfo, storedId, extraInfo, localInfo and
        // serial.
        this.f = cn.jiguang.f.a.a + z[4] + baseInfo + z[4] + storedId + z[4] + extraInfo + z[4] + localInfo + z[4] + serial;
    }

    public final String c() {
        return this.f;
    }

    public final String d() {
        return this.g;
    }

    // Decodes the XOR-obfuscated string table.
    static {
        String[] values = new String[5];
        String encoded = "";
        int step = -1;
        String[] results = values;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        // Each character is XORed with a key picked by its position modulo 5, so
                        // position 7 uses the key of case 2.
                        switch (keyPos % 5) {
                            case 0:
                                key = 108;
                                break;
                            case 1:
                                key = 107;
                                break;
                            case 2:
                                key = 70;
                                break;
                            case 3:
                                key = 115;
                                break;
                            default:
                                key = 9;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // step starts at -1, so the default branch stores index 0 first; steps 0 to 3
                    // then store indexes 1 to 4, and step 3 ends the loop.
                    switch (step) {
                        case 0:
                            values[index] = decoded;
                            encoded = "";
                            index = 2;
                            values = results;
                            step = 1;
                            continue decode;
                        case 1:
                            values[index] = decoded;
                            encoded = "";
                            index = 3;
                            values = results;
                            step = 2;
                            continue decode;
                        case 2:
                            values[index] = decoded;
                            index = 4;
                            values = results;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            values[index] = decoded;
                            break decode;
                        default:
                            values[index] = decoded;
                            encoded = "";
                            index = 1;
                            values = results;
                            step = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
        z = results;
    }
}
