/*
 * Callback that receives either one string or a pair of strings.
 */
package cn.melrerix.app.callback;

public interface StringCallback {
	void onValue(String value);
    void onValuePair(String item1, String item2);
}
