package cn.melrerix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, with setAutoHeight(true), is as tall as all its rows, so it can sit inside a
 * ScrollView.
 */
public class CutomListView extends ListView {
	private boolean autoHeight = false;

	public CutomListView(Context context) {
		super(context);
	}

	public CutomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (autoHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
