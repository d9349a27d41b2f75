package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可两指缩放,单指拖动的图片
 */
public class TouchImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private float startX, startY, oldDist;
	private boolean moved;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// On the first touch the view switches to matrix scaling, starting from the current
			// image matrix so the picture does not jump.
			setScaleType(ScaleType.MATRIX);
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Finger spacings of 10 px or less are ignored, as they would give an unstable scale.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mode = ZOOM;
				// A pinch counts as movement, so no click fires when the fingers lift.
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - startX;
				float dy = event.getY() - startY;
				if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
					moved = true;
				}
				// Each move restarts from savedMatrix with the total offset since DOWN, so steps
				// are not added twice.
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					// Scales about the midpoint of the two fingers; spacing going from 100 to 150
					// px gives scale 1.5.
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// A click fires only when the finger stayed within 10 px and no pinch happened.
				performClick();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger of a pinch lifts, the other does not drag until a new DOWN.
			mode = NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
