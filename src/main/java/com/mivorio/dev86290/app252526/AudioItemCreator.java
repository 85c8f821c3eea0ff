/*
 * Parcelable creator that restores AudioItem objects from a Parcel and allocates AudioItem arrays
 * of the requested size.
 */
package com.mivorio.dev86290.app252526;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
