/*
 * Reports only whether an asynchronous send or batch operation failed.
 */
package com.prilaren.feedback.message.callback;

public interface CompletionCallback {
    void onComplete(boolean failed);
}
