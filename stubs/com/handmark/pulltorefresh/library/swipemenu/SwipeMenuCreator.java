// Stand-in for the swipe-menu fork of the PullToRefresh library
// (com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator): fills each row's menu.
package com.handmark.pulltorefresh.library.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
