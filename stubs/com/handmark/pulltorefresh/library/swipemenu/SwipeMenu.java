// Stand-in for the swipe-menu fork of the PullToRefresh library
// (com.handmark.pulltorefresh.library.swipemenu.SwipeMenu): the items of one row's swipe menu.
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
