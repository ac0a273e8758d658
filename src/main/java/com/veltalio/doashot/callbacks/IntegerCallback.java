/*
 * Callback that hands a single Integer result, possibly null, back to its caller.
 */
package com.veltalio.doashot.callbacks;

public interface IntegerCallback {
    void callback(Integer integer);
}
