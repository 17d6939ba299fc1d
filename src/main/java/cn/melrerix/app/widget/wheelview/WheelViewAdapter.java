package cn.melrerix.app.widget.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a WheelView reads from its adapter: the number of items and a view for each one.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * convertView is the view this index got last time, or null the first time.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
