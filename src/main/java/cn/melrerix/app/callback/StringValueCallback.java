/*
 * Callback that receives a single string value, named status here.
 */
package cn.melrerix.app.callback;

public interface StringValueCallback {
    void onValue(String status);
}
