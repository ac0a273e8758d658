package com.veltalio.doashot.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltalio.doashot.callbacks.BooleanCallback;

/**
 * Tells the callback, on each connectivity broadcast, whether the device is now connected.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private final BooleanCallback callback;

    public ConnectionReceiver(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.callback(NetworkUtils.getConnectivityStatus(context) != NetworkUtils.TYPE_NOT_CONNECTED);
    }
}
