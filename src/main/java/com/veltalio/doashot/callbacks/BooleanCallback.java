/*
 * Callback that hands a single boolean result back to its caller.
 */
package com.veltalio.doashot.callbacks;

public interface BooleanCallback {
    void callback(boolean bool);
}
