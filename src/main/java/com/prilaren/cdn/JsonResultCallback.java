/*
 * Callback with the same shape: a success flag and a JsonWrapper.
 */
package com.prilaren.cdn;

public interface JsonResultCallback {

    void onResult(boolean success, JsonWrapper json);

}
