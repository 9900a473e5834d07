/*
 * Wraps a GestureDetector whose fling callback sorts a horizontal fling into right or left and
 * calls the matching hook. Subclasses override the two empty hooks to act on a swipe.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRight() or onSwipeLeft() on a horizontal fling. The events still reach the view,
 * so its own touch handling keeps working.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	private GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				// A fling counts only when it moves and travels more sideways than up or down, by
				// more than 100 pixels and 100 pixels per second. For example, diffX -150, diffY
				// 40 and velocityX -800 give a left swipe.
				if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(velocityX) > Math.abs(velocityY)
						&& Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
				return false;
			}
		});
	}

	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/**
	 * Empty by default; a subclass overrides it to act on a swipe.
	 */
	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
