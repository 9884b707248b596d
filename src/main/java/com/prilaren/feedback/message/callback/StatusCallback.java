/*
 * Reports only whether a status request failed, as resolveQuestion uses it.
 */
package com.prilaren.feedback.message.callback;

public interface StatusCallback {
    void onStatus(boolean failed);
}
