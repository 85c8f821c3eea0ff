/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates arrays of
 * them.
 */
package com.mivorio.dev86290.app252526;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array's elements start as null.
        return new AudioCacheMap[size];
    }
}
