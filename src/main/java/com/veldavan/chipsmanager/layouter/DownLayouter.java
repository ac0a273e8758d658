package com.veldavan.chipsmanager.layouter;

import com.veldavan.chipsmanager.layouter.breaker.ILayoutRowBreaker;

/**
 * Fills rows left to right, and rows from top to bottom.
 */
public class DownLayouter extends AbstractLayouter {
    public DownLayouter(int left, int top, int right, int bottom, ILayoutRowBreaker breaker) {
        super(left, top, right, bottom, breaker);
    }

    @Override
    public boolean isRowFull() {
        return viewLeft + currentViewWidth > canvasRightBorder;
    }
}
