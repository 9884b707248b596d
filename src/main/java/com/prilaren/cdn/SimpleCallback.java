/*
 * Callback taking no arguments, called to signal that work has finished.
 */
package com.prilaren.cdn;

public interface SimpleCallback {

    void onComplete();

}
