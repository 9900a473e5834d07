/*
 * Zooms the image by pinching. A ScaleGestureDetector receives every touch, and each scale step
 * updates a running zoom factor and a matrix that starts from the image's fitted matrix. When the
 * zoom falls back to 1x, the view returns to its original scale type.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView with pinch zoom between 1x and 4x of the fitted image.
 */
public class TouchImageView extends ImageView {
	private ScaleGestureDetector scaleDetector;
	private Matrix matrix = new Matrix();
	/**
	 * The running zoom relative to the fitted image; exactly 1f means unzoomed, and the next pinch
	 * then starts over from the current image matrix.
	 */
	private float scale = 1f;
	private ScaleType fitType;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The scale type from construction or layout attributes, restored whenever the zoom
		// reaches 1x.
		fitType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (scale == 1f) {
					// start from the fitted image
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Clamps the product to 1–4. For example, scale 3.5 and a factor of 1.5 give 5.25,
				// clamped to 4, and the matrix is post-scaled by 4/3.5 ≈ 1.14 around the pinch
				// centre.
				float newScale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				// Math.max returns exactly 1f at the lower bound, so this comparison is reliable;
				// the fit scale type then replaces the matrix.
				if (scale == 1f)
					setScaleType(fitType);
				else
					setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps delivering the rest of each gesture's events to this view.
		return true;
	}
}
