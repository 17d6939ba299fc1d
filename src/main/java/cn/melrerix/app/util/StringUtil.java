package cn.melrerix.app.util;

import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * ipToString
	 */
	public static String ipToString(int ip) {
		int x = 255;
		int y = 8;
		return ((ip >> y * 3) & x) + "." + ((ip >> y * 2) & x) + "." + ((ip >> y) & x) + "."
				+ (ip & x);
	}

	public static String encodeIfNeeded(String nameString, String encodingName) {
		// The byte count differs from the char count only when the default charset needs more than
		// one byte for some char, which means the text has non-ASCII chars.
		if (!StringUtil.isEmpty(nameString) && nameString.getBytes().length != nameString.length()) {
			// contains Chinese
			// use URLEncoder
			String targetName = encodingName;
			// encodingName is not used as a charset. It is returned only if UTF-8 encoding throws.
			try {
				targetName = URLEncoder.encode(nameString, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
			return targetName;
		}
		return nameString;
	}

	/**
	 * join
	 * 
	 * @param separator
	 *            separator
	 * @param os
	 *            os
	 * @return String
	 */
	public static String join(String separator, Object... os) {
		StringBuilder builder = new StringBuilder();
		if (os != null) {
			int size = os.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// Nested arrays and collections are flattened, and nulls and empty strings are
					// dropped, so join(",", "a", null, new String[]{"b","c"}) gives "a,b,c".
					appendValue(builder, separator, os[i]);
				}
			}
		}
		String joined = builder.toString();
		// appendValue leaves a separator after every value, so the last one is cut off here.
		if (joined.endsWith(separator)) {
			joined = joined.substring(0, joined.length() - separator.length());
		}

		return joined;
	}

	/**
	 * stackTraceToString
	 * 
	 * @param throwable
	 *            throwable
	 * @return String
	 */
	public static String stackTraceToString(Throwable throwable) {

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		String traceString = stringWriter.toString();
		printWriter.close();

		return traceString;
	}

	/**
	 * joinList
	 * 
	 * @param list
	 *            list
	 * @param separator
	 *            separator
	 * @return String
	 */
	public static String joinList(ArrayList<String> list, String separator) {
		String joined = "";
		for (int i = 0; i < list.size(); i++) {
			// No separator follows the last element. An empty list gives "".
			if (i < list.size() - 1) {
				joined += list.get(i) + separator;
			} else {
				joined += list.get(i);
			}
		}
		return joined;
	}

	/**
	 * turn the byte[] to string in Hex
	 * 
	 * @param bytes
	 *            byte array
	 * @return the string upper case in Hex
	 */
	public static String bytesToHex(byte[] bytes) {
		String hexStr = "";
		if (bytes == null) {
			hexStr = "";
		} else {
			StringBuffer buff = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				appendHex(buff, bytes[i]);
			}
			hexStr = buff.toString();
		}
		return hexStr;
	}

	/**
	 * get credential from API Response Header
	 * 
	 * @param headers
	 *            headers
	 * @return String
	 */
	public static String getCredentialHeader(Header[] headers) {
		for (Header header : headers) {
			String name = header.getName();
			// The name match ignores case. "" is returned when no credential header is present.
			if (name.toLowerCase().equals("credential")) {
				return header.getValue();
			}
		}
		return "";
	}

	private static final String HEX_CHARS = "0123456789ABCDEF";

	private static void appendHex(StringBuffer buff, byte b) {
		int i = 4;
		int j = 0x0f;
		// A byte is sign-extended before the shift, so the 0x0f mask is needed. For (byte) 0xAB,
		// the shift gives a negative number and the mask turns it into 0xA.
		buff.append(HEX_CHARS.charAt((b >> i) & j)).append(HEX_CHARS.charAt(b & j));
	}

	private static final int BUFFER_SIZE = 0x1000;

	/**
	 * appendArray
	 * 
	 * @param builder
	 *            builder
	 * @param separator
	 *            separator
	 * @param valueArr
	 *            valueArr
	 */
	private static void appendArray(StringBuilder builder, String separator, Object valueArr) {
		int length = Array.getLength(valueArr);
		for (int idx = 0; idx < length; idx++) {
			appendValue(builder, separator, Array.get(valueArr, idx));
		}
	}

	/**
	 * appendCollection
	 * 
	 * @param builder
	 *            builder
	 * @param separator
	 *            separator
	 * @param valueCol
	 *            valueCol
	 */
	private static void appendCollection(StringBuilder builder, String separator,
			Collection<?> valueCol) {
		for (Object object : valueCol) {
			appendValue(builder, separator, object);
		}
	}

	/**
	 * isEmail.
	 * 
	 * @param email
	 *            email
	 * @return is Email address
	 */
	public static boolean isEmail(String email) {
		if (null == email || "".equals(email)) {
			return false;
		}
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * appendValue
	 * 
	 * @param builder
	 *            builder
	 * @param separator
	 *            separator
	 * @param object
	 *            object
	 */
	private static void appendValue(StringBuilder builder, String separator, Object object) {
		if (object != null) {
			if (object.getClass().isArray()) {
				appendArray(builder, separator, object);
			} else if (object instanceof Collection<?>) {
				appendCollection(builder, separator, (Collection<?>) object);
			} else {
				String value = object.toString();
				if (!TextUtils.isEmpty(value)) {
					// A leading separator is dropped when the builder already ends with one, so
					// "a/" followed by "/b" gives "a/b".
					if ((builder.toString().endsWith(separator) && value.startsWith(separator))) {
						builder.append(value.substring(separator.length()));
					} else {
						builder.append(value);
					}
				}
				// No separator is added after a value that already ends with one.
				if (!TextUtils.isEmpty(value) && !value.endsWith(separator)) {
					builder.append(separator);
				}
			}
		}
	}

	/**
	 * 判断是否全为数字（不包括小数）
	 * 
	 * @param str
	 *            字符串
	 * @return true: 全为数字
	 */
	public static boolean isDigits(String str) {
		// "*" also matches the empty string, so "" returns true. A null input throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher mather = pattern.matcher(str);

		return mather.matches();
	}

	/**
	 * 提取字符串
	 * 
	 * @param str
	 *            原本的字符串
	 * @return 第2、3位字符；若为"00"，则返回第8、9位字符
	 */
	public static String extractSegment(String str) {
		// The input needs at least 9 chars, or substring throws. "X12YYYY34" gives "12", and
		// "X00YYYY34" gives "34".
		String firstCode = str.substring(1, 3);
		String secondCode = str.substring(7, 9);

		return firstCode.equals("00") ? (secondCode.equals("00") ? "00" : secondCode) : firstCode;
	}

	/**
	 * 验证有无正确的11位移动电话
	 *
	 * @return 有效性
	 */
	public static boolean isMobilePhone(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		}
		// Eleven digits: a 1, then 3, 5 or 8, then nine more. matches() must match the whole
		// string.
		String reg = "[1][358]\\d{9}";

		return phoneNum.matches(reg);
	}

	/**
	 * 判断是否是空字符（null或者空字符串，或者只有空白字符）？
	 * 
	 * @param str
	 *            字符串
	 * @return 是空字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 判断是否是空字符（null或者空字符串）？
	 * 
	 * @param str
	 *            字符串
	 * @return 是空字符
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 判断是否是null，是null转为空字符串
	 *
	 * @param str
	 *            字符串
	 * @return 转换后的字符串
	 */
	public static String nullToEmpty(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * 标准化，只让字符串的首字母大写，不是字母的，首字母转为大写没用的
	 * 
	 * @param str
	 *            原始字符串
	 * @return 标准化之后的字符串
	 */
	public static String capitalize(String str) {
		if (isEmpty(str)) {
			return str;
		} else {
			char firstChar = str.charAt(0);
			// 首字母是字母而且不是大写的，转大写
			if (Character.isLetter(firstChar) && !Character.isUpperCase(firstChar)) {
				return new StringBuilder(str.length()).append(Character.toUpperCase(firstChar))
						.append(str.substring(1)).toString();
			} else {
				return str;
			}
		}
	}

	/**
	 * 替网址字符串进行URL编码
	 * 
	 * @param webSite
	 *            网址字符串
	 * @return 编码之后的网址字符串
	 */
	public static String urlEncode(String webSite) {
		if (isEmpty(webSite)) {
			return webSite;
		} else {
			if (webSite.getBytes().length != webSite.length()) {
				// contains Chinese
				// use URLEncoder on each run of non-ASCII characters only, so the scheme, slashes
				// and query marks stay as they are
				try {
					// UTF-8 is a charset Java must always support, so this catch is not expected
					// to run.
					Matcher matcher = Pattern.compile("[^\\x00-\\x7F]+").matcher(webSite);
					StringBuffer sb = new StringBuffer();
					while (matcher.find()) {
						matcher.appendReplacement(sb, URLEncoder.encode(matcher.group(), "UTF-8"));
					}
					matcher.appendTail(sb);
					return sb.toString();
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
				}
			} else {
				return webSite;
			}
		}
	}

	/**
	 * 提取出字符串中a标签里面的内容
	 * 
	 * @param str
	 *            过滤的字符串
	 * @return 返回过滤的字符串
	 */
	public static String extractAnchorText(String str) {
		if (isEmpty(str)) {
			return "";
		} else {
			// 正则表达式
			Pattern pattern = Pattern.compile(".*<[\\s]*a[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*",
					Pattern.CASE_INSENSITIVE);

			Matcher matcher = pattern.matcher(str);
			if (matcher.matches()) {
				return matcher.group(1);
			} else {
				return str;
			}
		}
	}

	public static String unescapeHtml(String str) {
		if (isEmpty(str)) {
			return str;
		} else {
			// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
			return str.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
					.replaceAll("&amp;", "&");
		}
	}

	public static String toHalfWidth(String source) {
		if (isEmpty(source)) {
			return source;
		}
		char[] data = source.toCharArray();
		for (int i = 0; i < data.length; i++) {
			// The ideographic space U+3000 becomes a plain space. U+FF01 to U+FF5E move down by
			// 0xFEE0 to U+0021 to U+007E, for example 65281 becomes '!' (33).
			if (data[i] == 12288) {
				data[i] = 32;
			} else if (data[i] >= 65281 && data[i] <= 65374) {
				data[i] = (char) (data[i] - 65248);
			} else {
				data[i] = data[i];

			}
		}
		return new String(data);
	}

	public static String toFullWidth(String source) {
		if (isEmpty(source)) {
			return source;
		}
		char[] data = source.toCharArray();
		for (int i = 0; i < data.length; i++) {
			// This is the reverse of toHalfWidth: a space becomes U+3000, and printable ASCII
			// moves up by 0xFEE0.
			if (data[i] == 32) {
				data[i] = (char) 12288;
			} else if (data[i] >= 33 && data[i] <= 126) {
				data[i] = (char) (data[i] + 65248);

			} else {
				data[i] = data[i];

			}
		}
		return new String(data);
	}

	/**
	 * 根据Url获取文件名称
	 *
	 * @param url
	 *            Url
	 * @return 文件名称
	 */
	public static String fileNameFromUrl(String url) {
		String urlTmp = null;
		// The query starts at the first '?', and a '/' inside it is not part of the path.
		int index = url.indexOf('?');
		if (index > 1) {
			urlTmp = url.substring(url.lastIndexOf('/', index) + 1, index);
		} else {
			urlTmp = url.substring(url.lastIndexOf('/') + 1);
		}

		// An empty name falls back to the current time in milliseconds.
		if (urlTmp == null || "".equals(urlTmp.trim())) {
			urlTmp = "" + System.currentTimeMillis();
		}
		return urlTmp;
	}

	public static String hexEncode(String str) {
		// Both directions use the default charset, so hexDecode(hexEncode(s)) gives s back.
		return bytesToHex(str.getBytes());
	}

	public static String hexDecode(String hexCypher) {
		return new String(hexToBytes(hexCypher));
	}

	/**
	 * 将hex字符串转换成byte数组
	 * 
	 * @param str
	 *            原本的字符串
	 * @return 字节数组
	 */
	public static byte[] hexToBytes(String str) {
		// With odd-length input the last char is ignored. A non-hex pair throws
		// NumberFormatException. "ff" parses to 255, which byteValue turns into -1.
		int bytesLen = str.length() / 2;
		byte[] bytes = new byte[bytesLen];
		for (int i = 0; i < bytesLen; i++) {
			bytes[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bytes;
	}

}
