/*
 * Delivers a single integer count result to the caller.
 */
package com.prilaren.feedback.message.callback;

public interface CountCallback {
    void onCount(int count);
}
