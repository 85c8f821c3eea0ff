package com.mivorio.dev86290.app252526;

import android.content.pm.ResolveInfo;

/**
 * A resolved activity and its weight; sorts with the highest weight first.
 */
final class ResolveScore implements Comparable {
    final ResolveInfo resolveInfo;
    float weight;

    ResolveScore(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object another) {
        return Float.compare(((ResolveScore) another).weight, weight);
    }
}
