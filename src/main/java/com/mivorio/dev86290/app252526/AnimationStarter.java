/*
 * Runnable that starts a stored animation on a view when it is run.
 */
package com.mivorio.dev86290.app252526;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    /**
     * Held weakly, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        final View view = (View) viewRef.get();
        // Nothing happens if the view was collected, no animation was given, or the view is GONE.
        if (view == null || animation == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.startAnimation(animation);
    }
}
