/*
 * Turns touch events into four swipe callbacks. onTouchEvent feeds a GestureDetector whose
 * listener classifies each fling and calls one of the direction hooks. The hooks are empty here,
 * so subclasses can override them.
 */
package cn.melrerix.app.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 处理滑动手势的类
 */
public class SwipeGestureHandler {
	private final GestureDetector detector = new GestureDetector(
			new SwipeListener());

	/**
	 * 处理滑动手势监听touch事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * 向上的滑动手势
	 */
	public void onSwipeUp() {
	}

	/**
	 * 向下的滑动手势
	 */
	public void onSwipeDown() {
	}

	/**
	 * 向左的滑动手势
	 */
	public void onSwipeLeft() {
	}

	/**
	 * 向右的滑动手势
	 */
	public void onSwipeRight() {
	}

	private final class SwipeListener extends
			GestureDetector.SimpleOnGestureListener {
		private static final int THRESHOLD_X = 100; // 横向阈值
		private static final int THRESHOLD_Y = 100; // 纵向阈值

		/**
		 * 重写onDown方法，否则onFling方法不会被触发
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {

			// A fling counts as vertical when its Y travel is at least its X travel, so ties go
			// vertical. It then needs more than 100 px of travel in one direction and a speed
			// above 100 px/s on that axis. For example, 150 px up and 40 across at 300 px/s calls
			// onSwipeUp.
			try {
				// y)判断纵向滑动
				if (Math.abs(e2.getY() - e1.getY()) >= Math.abs(e2.getX()
						- e1.getX())) {
					// y-1) 判断向上滑动
					if ((e1.getY() - e2.getY()) > THRESHOLD_Y
							&& Math.abs(velocityY) > THRESHOLD_Y) {
						onSwipeUp();
					}
					// y-2) 判断向下滑动
					else if ((e2.getY() - e1.getY()) > THRESHOLD_Y
							&& Math.abs(velocityY) > THRESHOLD_Y) {
						onSwipeDown();
					}
				}
				// x)横向滑动
				else {
					// x-1) 判断往左滑动
					if ((e1.getX() - e2.getX()) > THRESHOLD_X
							&& Math.abs(velocityX) > THRESHOLD_X) {
						onSwipeLeft();
					}
					// x-2) 判断往右滑动
					else if ((e2.getX() - e1.getX()) > THRESHOLD_X
							&& Math.abs(velocityX) > THRESHOLD_X) {
						onSwipeRight();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false leaves the fling unconsumed for other handling.
			return false;
		}
	}
}
