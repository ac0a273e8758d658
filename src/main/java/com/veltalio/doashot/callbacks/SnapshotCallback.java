/*
 * Callback with no arguments, used to signal that something has happened.
 */
package com.veltalio.doashot.callbacks;

public interface SnapshotCallback {
    void callback();
}
