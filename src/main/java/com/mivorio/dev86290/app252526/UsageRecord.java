package com.mivorio.dev86290.app252526;

import android.content.ComponentName;

/**
 * One past choice of an activity, with its weight.
 */
final class UsageRecord {
    final ComponentName activity;
    final float weight;

    UsageRecord(ComponentName activity, float weight) {
        this.activity = activity;
        this.weight = weight;
    }
}
