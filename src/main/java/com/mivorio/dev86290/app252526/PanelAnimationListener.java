/*
 * Animation listener tied to one SlidingPanel that sets the panel GONE when the animation ends;
 * start and repeat events do nothing.
 */
package com.mivorio.dev86290.app252526;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a SlidingPanel when its closing slide ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE also drops the panel from layout.
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
