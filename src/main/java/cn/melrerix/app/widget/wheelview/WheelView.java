package cn.melrerix.app.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel. It draws the adapter's rows with the current item in the middle, between two
 * lines. A drag moves the rows with the finger, a fling keeps them turning, and the wheel always
 * comes to rest with a row in the middle. Each change of the current item is reported to the
 * changing listeners; the scrolling listeners hear when a drag starts and when the wheel rests.
 */
public class WheelView extends View {
	/** 行高的下限 (dp) */
	private static final int MIN_ITEM_HEIGHT = 40;
	/** 回到整行位置的时长 (ms) */
	private static final int SETTLE_DURATION = 200;

	private WheelViewAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/**
	 * How far the rows are drawn below their resting place while the wheel moves, in pixels. It
	 * stays within half a row: past that the current item changes instead.
	 */
	private int scrollingOffset = 0;
	private boolean scrolling = false;
	private int lastTouchY;
	private int lastScrollerY;

	/** The view each index got from the adapter, handed back to it as convertView. */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xffdddddd);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.adapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves straight to the index, clamped to the adapter's range, and reports the change to the
	 * changing listeners if it is a different item.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int oldValue = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, index);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the rows by delta pixels (down is positive, which brings earlier items to the middle).
	 * Every half row crossed changes the current item; the first and last items cannot be dragged
	 * past the middle.
	 */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		int shift = Math.round((float) scrollingOffset / h);
		int index = currentItem - shift;
		if (index <= 0) {
			index = 0;
			shift = currentItem;
			scrollingOffset = Math.min(scrollingOffset, shift * h);
		} else if (index >= count - 1) {
			index = count - 1;
			shift = currentItem - index;
			scrollingOffset = Math.max(scrollingOffset, shift * h);
		}
		scrollingOffset -= shift * h;
		changeCurrentItem(index);
		invalidate();
	}

	/** 滚动回到整行位置 */
	private void settle() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
		postOnAnimation(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				settle();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
				lastTouchY = (int) event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				startScrolling();
				doScroll(y - lastTouchY);
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					startScrolling();
					lastScrollerY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
					postOnAnimation(scrollStep);
				} else {
					settle();
				}
				break;
		}
		return true;
	}

	/**
	 * The row height is the measured height of the first item, but at least MIN_ITEM_HEIGHT dp.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			View view = getItemView(0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			itemHeight = view.getMeasuredHeight();
		}
		return Math.max(itemHeight, (int) (MIN_ITEM_HEIGHT * getResources().getDisplayMetrics().density));
	}

	private View getItemView(int index) {
		View view = adapter.getItem(index, itemViews.get(index), null);
		if (view.getLayoutParams() == null) {
			// A row has no parent, but TextView.setText reads its layout params.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemViews.put(index, view);
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			int half = center / h + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= count) {
					continue;
				}
				View view = getItemView(i);
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, h);
				canvas.save();
				canvas.translate(0, center - h / 2 + (i - currentItem) * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
	}
}
