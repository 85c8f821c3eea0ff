package com.mivorio.dev86290.app252526;

import android.os.Handler;

/**
 * Runs a task every delay milliseconds while running is set; a screen posts runnable on handler
 * to start it and removes it to stop it.
 */
final class ItemHolder {
    final Handler handler = new Handler();
    final long delay = 500;
    boolean running;
    final Runnable runnable;

    ItemHolder(final Runnable task) {
        runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
                if (running) {
                    handler.postDelayed(this, delay);
                }
            }
        };
    }
}
