// Stand-in for the PullToRefresh library's (com.handmark.pulltorefresh.library) PullToRefreshBase:
// a vertical LinearLayout holding a label header, the refreshable view and a label footer, without
// animations. Dragging down at the top (PULL_FROM_START) or up at the bottom (PULL_FROM_END) past
// a threshold and releasing, or setRefreshing(), raises the refresh listener; onRefreshComplete()
// resets it. Each state change is reported to the pull-event listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    /**
     * The library's State also has MANUAL_REFRESHING and OVERSCROLLING; this stub has only these
     * four, so no listener here ever sees those two.
     */
    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** One end's labels, shown in a TextView while that end is pulled or refreshing. */
    private static class LoadingLayout implements ILoadingLayout {
        final TextView view;
        CharSequence pull, release, refreshing, lastUpdated;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setVisibility(View.GONE);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
        }

        void show(State state) {
            CharSequence label = state == State.RELEASE_TO_REFRESH ? release
                    : state == State.REFRESHING ? refreshing : pull;
            view.setText(lastUpdated == null ? label : label + "\n" + lastUpdated);
            view.setVisibility(state == State.RESET ? View.GONE : View.VISIBLE);
        }

        public void setLastUpdatedLabel(CharSequence label) { lastUpdated = label; }

        public void setPullLabel(CharSequence label) { pull = label; }

        public void setRefreshingLabel(CharSequence label) { refreshing = label; }

        public void setReleaseLabel(CharSequence label) { release = label; }
    }

    T mRefreshableView;
    FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;
    private final int mTouchSlop;
    private final float mReleaseDistance;
    private float mInitialX, mInitialY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold is a fixed 64 dp of raw finger travel. The library instead divides
        // the pull by a friction factor of 2 and compares the result with the height of the header
        // or footer.
        mReleaseDistance = 64 * getResources().getDisplayMetrics().density;
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mHeaderLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setLastUpdatedLabel(label);
                if (includeEnd) mFooterLayout.setLastUpdatedLabel(label);
                refreshLabels();
            }

            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setPullLabel(label);
                if (includeEnd) mFooterLayout.setPullLabel(label);
                refreshLabels();
            }

            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(label);
                if (includeEnd) mFooterLayout.setRefreshingLabel(label);
                refreshLabels();
            }

            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setReleaseLabel(label);
                if (includeEnd) mFooterLayout.setReleaseLabel(label);
                refreshLabels();
            }
        };
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /** Starts a pull-down refresh (pull-up when the mode allows only that) as if the user pulled. */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            // The library's setRefreshing() moves to MANUAL_REFRESHING. This stub moves straight
            // to REFRESHING, so the pull-event listener gets REFRESHING here, and the refresh
            // listener is called at once, with no scroll before it.
            mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            setState(State.REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty view without buttons).
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                return mIsBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    pull(event.getY() - mInitialY);
                    setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                break;
        }
        return false;
    }

    /** Starts a drag on a mostly vertical move past the touch slop, at an end that may be pulled. */
    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mInitialX)) {
            if (dy > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
                mCurrentMode = Mode.PULL_FROM_START;
                mIsBeingDragged = true;
            } else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
                mCurrentMode = Mode.PULL_FROM_END;
                mIsBeingDragged = true;
            }
        }
        if (mIsBeingDragged) {
            pull(dy);
        }
    }

    private void pull(float dy) {
        float distance = mCurrentMode == Mode.PULL_FROM_START ? dy : -dy;
        State state = distance >= mReleaseDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (state != mState) {
            setState(state);
        }
    }

    private void setState(State state) {
        mState = state;
        refreshLabels();
        if (state == State.REFRESHING && mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void refreshLabels() {
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        mHeaderLayout.show(start ? mState : State.RESET);
        mFooterLayout.show(start ? State.RESET : mState);
    }
}
