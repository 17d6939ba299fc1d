/*
 * Builds a device identifier of a given length in hex. The first call joins the Android ID, device
 * ID, Wi-Fi MAC and serial into one string and caches it in a static field. computeHash takes the
 * MD5 digest of that string, keeps bytes from its end or pads it with zero bytes, hex-encodes them
 * and cuts the text to the requested length.
 */
package cn.melrerix.app.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 根据设备信息生成指定长度的设备哈希字符串。
 */
public class DeviceHash {

    //用于计算哈希的设备信息缓存
    private static String cachedDeviceInfo;

    /**
     * 生成设备的哈希字符串。
     * <br/>
     *
     * @param context 全局Context对象
     * @param length  要求的长度。不指定则按23处理。
     * @return 指定长度的哈希字符串；length小于等于0时返回空字符串
     */
    public static String getDeviceHash(Context context, int... length) {
        int lengthMax = 23;
        // Once the cache is non-empty, later calls reuse it and no longer read device info through
        // the context.
        if (TextUtils.isEmpty(cachedDeviceInfo)) {
            cachedDeviceInfo = DeviceInfo.getAndroidId(context) +
                    DeviceInfo.getDeviceId(context) +
                    DeviceInfo.getWifiMac(context) +
                    DeviceInfo.getSerialProperty();
        }

        int l = lengthMax;
        if (length != null && length.length > 0) {
            l = length[0];
            // A negative length is clamped to 0, which gives the empty string.
            if (l < 0) {
                l = 0;
            }
        }
        return computeHash(cachedDeviceInfo, l);
    }

    /**
     * 使用MD5值作为哈希输入，生成指定长度的哈希。<br/>
     * <ol><li>length<=0	空字符串</li>
     * <li>0<length<=32    md5末尾部分</li><li>length>32 md5+0</li></ol>
     *
     * @param rawStr 用来生成哈希的字符串，调用方应该保证非空性
     * @param length 指定哈希的长度
     * @return 对应的长度的字符串
     */
    private static String computeHash(String rawStr, int length) {
        String result = null;
        if (length <= 0) {
            return "";
        } else {
            // Each byte is two hex digits, so the count rounds up: 23 needs 12 bytes, the last 12
            // of the 16-byte MD5 are used, and the 24 hex digits are cut to 23.
            int aryLen = (length + 1) / 2;
            byte[] bytes = new byte[aryLen];

            byte[] byteMd5 = md5Digest(rawStr);
            int byteMd5Len = byteMd5.length;
            if (aryLen <= byteMd5Len) {
                System.arraycopy(byteMd5, byteMd5Len - aryLen, bytes, 0, aryLen);
            } else {
                // Example: length 40 needs 20 bytes, so the full 16-byte digest is followed by 4
                // zero bytes.
                System.arraycopy(byteMd5, 0, bytes, 0, byteMd5Len);
                for (int i = 0; i < aryLen - byteMd5Len; i++) {
                    bytes[byteMd5Len + i] = 0;
                }
            }

            result = StringUtil.bytesToHex(bytes);
            return result.substring(0, length);
        }
    }

    /**
     * 计算字符串对应的MD5值
     *
     * @return 字节数组表示的MD5，如果异常，返回null
     */
    private static byte[] md5Digest(String str) {
        byte[] base;
        base = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(str.getBytes());
            base = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return base;
    }

}
