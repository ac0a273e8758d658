/*
 * Writes debug-log lines for one fill pass of the layout manager, called in order: start, after
 * detaching, before the layouter, per item requested and recycled, after the layouter, after
 * recycling, finished. The only outside state it reads is the size of a view cache its owner
 * fills.
 */
package com.veldavan.chipsmanager.util.log;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.veldavan.chipsmanager.anchor.AnchorViewState;

/**
 * Traces a fill pass in the debug log: the views cached before it, and the items requested and
 * recycled during it.
 */
class FillLogger implements IFillLogger {
    private static final String TAG = "FillLogger";
    private static final LogWrapper LOG = new LogWrapper() {
        @Override public int v(String tag, String msg) { return Log.v(tag, msg); }
        @Override public int d(String tag, String msg) { return Log.d(tag, msg); }
        @Override public int i(String tag, String msg) { return Log.i(tag, msg); }
        @Override public int w(String tag, String msg) { return Log.w(tag, msg); }
        @Override public int e(String tag, String msg) { return Log.e(tag, msg); }
    };

    private final SparseArray<View> viewCache;
    private int requestedItems, recycledItems;

    FillLogger(SparseArray<View> viewCache) {
        this.viewCache = viewCache;
    }

    @Override
    public void onStartLayouter(int itemCount) {
        // Counters restart per call, so a fill that refills itself logs each nested pass
        // separately; at this point the cache still holds the previous pass's views, since the
        // owner clears it afterwards.
        requestedItems = 0;
        recycledItems = 0;
        LOG.d(TAG, "fill started, items: " + itemCount + ", cached views: " + viewCache.size());
    }

    @Override
    public void onAfterRemovingViews() {
        LOG.d(TAG, "views detached: " + viewCache.size());
    }

    @Override
    public void onRemovedAndRecycled(int count) {
        LOG.d(TAG, "unused views recycled: " + count);
    }

    @Override
    public void onBeforeLayouter(AnchorViewState state) {
        LOG.d(TAG, "layouter starts at " + state);
    }

    @Override
    public void onItemRequested() {
        // Only counted here; the totals appear in onAfterLayouter.
        requestedItems++;
    }

    @Override
    public void onItemRecycled() {
        recycledItems++;
    }

    @Override
    public void onAfterLayouter() {
        LOG.d(TAG, "items requested: " + requestedItems + ", recycled: " + recycledItems);
    }

    @Override
    public void onFinishedLayouter() {
        LOG.d(TAG, "fill finished");
    }
}
