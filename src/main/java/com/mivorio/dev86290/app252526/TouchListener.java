package com.mivorio.dev86290.app252526;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a TouchImageView: feeds its pinch detector, pans with one finger, keeps the content
 * within its scroll range (centred where it is smaller than the view), and a touch that does not
 * move is a click.
 */
final class TouchListener implements View.OnTouchListener {
	static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		float x = event.getX(), y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.lastTouch.set(x, y);
			view.startTouch.set(x, y);
			view.touchMode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.touchMode == DRAG) {
				view.matrix.postTranslate(x - view.lastTouch.x, y - view.lastTouch.y);
				view.lastTouch.set(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.touchMode = NONE;
			if (Math.abs(x - view.startTouch.x) < 3 && Math.abs(y - view.startTouch.y) < 3)
				view.performClick();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			view.touchMode = NONE;
			break;
		}

		view.matrix.getValues(view.matrixValues);
		float dx = fix(view.matrixValues[Matrix.MTRANS_X], view.minScrollX);
		float dy = fix(view.matrixValues[Matrix.MTRANS_Y], view.minScrollY);
		view.matrix.postTranslate(dx, dy);
		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}

	/** The shift that brings the translation into [-scroll, 0], or centres it when scroll < 0. */
	private static float fix(float trans, float scroll) {
		if (scroll < 0)
			return -scroll / 2 - trans;
		if (trans > 0)
			return -trans;
		return trans < -scroll ? -scroll - trans : 0;
	}
}
