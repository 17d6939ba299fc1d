// Stand-in for the swipe-menu fork of the PullToRefresh library
// (com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView): a ListView whose rows show
// the menu built by the SwipeMenuCreator at their right end when swiped left (swiping right or
// touching another row hides it again). A menu button's click goes to the OnMenuItemClickListener
// with the row's adapter position; the menu closes unless the listener returns true.
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mOpenPosition = -1;
    private int mTouchPosition = -1;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private final int mTouchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = -1;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            mTouchPosition = position == INVALID_POSITION ? -1 : position - getHeaderViewsCount();
            if (mOpenPosition != -1 && mTouchPosition != mOpenPosition) {
                showMenu(-1);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchPosition >= 0 && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // The list stops tracking this touch, so it neither scrolls nor clicks the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // The menu appears or hides at once as the finger crosses the slop, with no
                    // slide; the library's list instead scrolls the row along with the finger and
                    // settles it open or shut on release.
                    showMenu(dx < 0 ? mTouchPosition : -1);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Shows the menu of the row at this adapter position and hides the others; -1 hides all. */
    private void showMenu(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).bindMenu();
            }
        }
    }

    /** A row: the adapter's own view, then the menu buttons, hidden until the row is swiped. */
    private class MenuRow extends LinearLayout {
        final View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        MenuRow(Context context, View content) {
            super(context);
            setOrientation(HORIZONTAL);
            this.content = content;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(0, params == null ? LayoutParams.WRAP_CONTENT : params.height, 1f));
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void buildMenu() {
            menu = new SwipeMenu(getContext());
            mMenuCreator.create(menu);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            showMenu(-1);
                        }
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
        }

        void bindMenu() {
            menuView.setVisibility(position == mOpenPosition ? VISIBLE : GONE);
        }
    }

    /** Wraps the caller's adapter so that each row carries its menu; all else is the caller's. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(getContext(), content);
            }
            row.position = position;
            if (row.menu == null && mMenuCreator != null) {
                row.buildMenu();
            }
            row.bindMenu();
            return row;
        }

        @Override
        public int getCount() { return mAdapter.getCount(); }

        @Override
        public Object getItem(int position) { return mAdapter.getItem(position); }

        @Override
        public long getItemId(int position) { return mAdapter.getItemId(position); }

        @Override
        public boolean hasStableIds() { return mAdapter.hasStableIds(); }

        @Override
        public int getItemViewType(int position) { return mAdapter.getItemViewType(position); }

        @Override
        public int getViewTypeCount() { return mAdapter.getViewTypeCount(); }

        @Override
        public boolean areAllItemsEnabled() { return mAdapter.areAllItemsEnabled(); }

        @Override
        public boolean isEnabled(int position) { return mAdapter.isEnabled(position); }

        @Override
        public boolean isEmpty() { return mAdapter.isEmpty(); }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) { mAdapter.registerDataSetObserver(observer); }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) { mAdapter.unregisterDataSetObserver(observer); }
    }
}
