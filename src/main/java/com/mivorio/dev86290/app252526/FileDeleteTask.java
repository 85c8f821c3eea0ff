package com.mivorio.dev86290.app252526;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and hands the result to the listener
 * on the main thread.
 */
final class FileDeleteTask extends AsyncTask {
    final DeleteResultListener listener;

    FileDeleteTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] paths) {
        return Boolean.valueOf(new File((String) paths[0]).delete());
    }

    @Override
    protected final void onPostExecute(Object result) {
        listener.onDeleteResult(((Boolean) result).booleanValue());
    }
}
