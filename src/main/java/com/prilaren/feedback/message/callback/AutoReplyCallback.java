/*
 * Reports whether fetching auto replies failed, and the response when it succeeded.
 */
package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.http.response.AutoReplyResponse;

public interface AutoReplyCallback {
    void onResult(boolean failed, AutoReplyResponse response);
}
