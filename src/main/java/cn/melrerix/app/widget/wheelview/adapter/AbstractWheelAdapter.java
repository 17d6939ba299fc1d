/*
 * Sends the wheel's getItem through getItemView, which a subclass can override; by default it
 * builds the row as the text adapter does.
 */
package cn.melrerix.app.widget.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The text adapter for subclasses that supply their rows through getItemView.
 */
public abstract class AbstractWheelAdapter extends AbstractWheelTextAdapter {

	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource,
			int current, int maxsize, int minsize) {
		super(context, itemResource, itemTextResource, current, maxsize, minsize);
	}

	public View getItemView(int index, View convertView, ViewGroup parent) {
		// Calls super, since this class's getItem calls back here and would recurse endlessly.
		return super.getItem(index, convertView, parent);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return getItemView(index, convertView, parent);
	}
}
