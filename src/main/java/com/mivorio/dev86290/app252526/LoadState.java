/*
 * Stages of loading, expanding and saving, with cancelled and error variants, plus FRESH, STALE,
 * NOT_FOUND and UNKNOWN.
 */
package com.mivorio.dev86290.app252526;

public enum LoadState {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN
}
