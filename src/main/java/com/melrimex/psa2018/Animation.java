package com.melrimex.psa2018;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Cross-fades through the given images in a loop: each shows for showMillis, then fades into the
 * next over fadeMillis. Null entries are skipped.
 */
public class Animation extends Drawable {
	private Drawable[] drawables;
	private int fadeMillis;
	private int showMillis;
	private long startTime;

	public Animation(Drawable[] images) {
		ArrayList<Drawable> list = new ArrayList<Drawable>();
		for (Drawable d : images) {
			if (d != null)
				list.add(d);
		}
		drawables = list.toArray(new Drawable[list.size()]);
	}

	public void startTransition(int fadeMillis, int showMillis) {
		this.fadeMillis = fadeMillis;
		this.showMillis = showMillis;
		startTime = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawables.length == 0)
			return;
		int period = showMillis + fadeMillis;
		if (drawables.length == 1 || period <= 0) {
			drawables[0].setAlpha(255);
			drawables[0].draw(canvas);
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - startTime;
		int index = (int) ((elapsed / period) % drawables.length);
		long inPeriod = elapsed % period;
		drawables[index].setAlpha(255);
		drawables[index].draw(canvas);
		if (inPeriod >= showMillis) {
			// fading: the next image is drawn over the current one with a growing alpha
			Drawable next = drawables[(index + 1) % drawables.length];
			next.setAlpha((int) ((inPeriod - showMillis) * 255 / fadeMillis));
			next.draw(canvas);
		}
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		for (Drawable d : drawables)
			d.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawables.length > 0 ? drawables[0].getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawables.length > 0 ? drawables[0].getIntrinsicHeight() : -1;
	}

	// Required by Drawable; the fade sets the images' own alpha.
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
