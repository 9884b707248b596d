/*
 * Hands back an asynchronous result; CrashRecorder calls it from its worker thread.
 */
package com.prilaren.crash;

public interface ResultCallback<T> {
    /**
     * 执行结果回写
     */
    public void onResult(T ret);
}
