package com.mivorio.dev86290.app252526;

import android.os.AsyncTask;

/**
 * Reads the status page of a stream's server off the main thread and passes it to the callback
 * unless the task is cancelled.
 */
final class LocalInfoTask extends AsyncTask implements CancelableTask {
    private StreamInfoCallback listener;

    LocalInfoTask(StreamInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return StreamInfo.read((String) params[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo((StreamInfo) result);
        }
    }
}
