package cn.melrerix.app.widget.wheelview.adapters;

import android.content.Context;

import cn.melrerix.app.widget.wheelview.adapter.AbstractWheelTextAdapter;

/**
 * The region wheels' base: the same text adapter as
 * {@link cn.melrerix.app.widget.wheelview.adapter.AbstractWheelTextAdapter}.
 */
public abstract class AbstractWheelAdapter extends AbstractWheelTextAdapter {

	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource,
			int current, int maxsize, int minsize) {
		super(context, itemResource, itemTextResource, current, maxsize, minsize);
	}
}
