package com.mivorio.dev86290.app252526;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for a TouchImageView: scales its matrix about the focus, keeping currentZoom between
 * minZoom and maxZoom, and updates how far the zoomed content can scroll.
 */
final class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final TouchImageView view;

	TouchScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.touchMode = TouchListener.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float zoom = Math.max(view.minZoom, Math.min(view.maxZoom, view.currentZoom * detector.getScaleFactor()));
		float factor = zoom / view.currentZoom;
		view.currentZoom = zoom;
		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		view.minScrollX = view.contentWidth * zoom - view.viewWidth;
		view.minScrollY = view.contentHeight * zoom - view.viewHeight;
		return true;
	}
}
