package cn.melrerix.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.melrerix.app.R;

/**
 * use to create empty view
 */
public class EmptyViewFactory {

	/**
	 * view used when there are no data
	 *
	 * @return view
	 */
	public static View createEmptyView(Context context) {
		// With no parent given, the root's layout params are not applied until the view is added
		// to a parent.
		return LayoutInflater.from(context).inflate(R.layout.empty_no_data, null);
	}
}
