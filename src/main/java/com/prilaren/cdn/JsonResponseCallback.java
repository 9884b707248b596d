/*
 * Callback interface reporting a success flag together with a JsonWrapper result.
 */
package com.prilaren.cdn;

public interface JsonResponseCallback {
    void onResult(boolean success, JsonWrapper json);
}
