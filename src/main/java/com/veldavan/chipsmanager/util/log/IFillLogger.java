/*
 * Callbacks marking stages of a layout fill: start, view removal and recycling, before and after
 * layouting, each item request or recycle, and finish.
 */
package com.veldavan.chipsmanager.util.log;

import com.veldavan.chipsmanager.anchor.AnchorViewState;

public interface IFillLogger {
    /**
     * Log when layouter process is start
     */
    void onStartLayouter(int itemCount);

    void onAfterRemovingViews();

    void onRemovedAndRecycled(int count);

    void onBeforeLayouter(AnchorViewState state);

    void onItemRequested();

    void onItemRecycled();

    void onAfterLayouter();

    void onFinishedLayouter();
}
