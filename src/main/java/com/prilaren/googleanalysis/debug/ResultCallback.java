/*
 * Carries one result from EventRecorder's worker thread back to the caller.
 */
package com.prilaren.googleanalysis.debug;

/**
 * result callback
 */

public interface ResultCallback<T> {
    void onResult(T value);
}
