package com.mivorio.dev86290.app252526;

/**
 * Receives whether FileDeleteTask deleted its file.
 */
interface DeleteResultListener {
    void onDeleteResult(boolean fileDeleteStatus);
}
