// Stand-in for the PullToRefresh library's (com.handmark.pulltorefresh.library) ILoadingLayout:
// the labels of the pull-down header and the pull-up footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
