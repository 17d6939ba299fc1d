// Stand-in for the swipe-menu fork of the PullToRefresh library's
// com.handmark.pulltorefresh.library.PullToRefreshSwipeListView: a pull-to-refresh area around a
// swipemenu.SwipeMenuListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context);
    }
}
