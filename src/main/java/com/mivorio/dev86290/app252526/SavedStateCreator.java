/*
 * Parcelable.Creator for SlidingPanel.SavedState: createFromParcel passes the parcel to the
 * SavedState constructor, and newArray returns a typed array of null slots.
 */
package com.mivorio.dev86290.app252526;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel.SavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
