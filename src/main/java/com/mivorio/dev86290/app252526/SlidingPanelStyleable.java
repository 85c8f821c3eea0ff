package com.mivorio.dev86290.app252526;

/**
 * The styled attributes a SlidingPanel reads: index 0 is its animationDuration in milliseconds.
 */
final class SlidingPanelStyleable {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private SlidingPanelStyleable() {
	}
}
