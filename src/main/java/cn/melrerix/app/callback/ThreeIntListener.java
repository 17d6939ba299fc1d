package cn.melrerix.app.callback;

/**
 * Callback that receives three int values in a single call.
 */
public interface ThreeIntListener {
	public abstract void onValues(int year, int month, int day);
}
