/*
 * Lets a ViewPager's swipe paging be switched off. While noScroll is true, both touch hooks return
 * false without calling the pager, so it neither takes nor handles a drag.
 */
package cn.melrerix.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages, with setNoScroll(true), change only through setCurrentItem (the tabs),
 * not by swiping.
 */
public class NoScrollViewPager extends ViewPager {
	/**
	 * false by default, so the pager swipes like a plain ViewPager.
	 */
	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Short-circuits so the pager never sees the event while noScroll is set.
		return !noScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !noScroll && super.onTouchEvent(event);
	}
}
