package com.mivorio.dev86290.app252526;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	int openState;

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		// openState is read after the superclass state, in the same order writeToParcel writes it;
		// the two orders must stay matched.
		this.openState = in.readInt();
	}

	SlidingPanel$SavedState(Parcelable superState) {
		super(superState);
	}

	/**
	 * The byte argument only selects this constructor.
	 */
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.openState);
	}

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
