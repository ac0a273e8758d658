package com.veldavan.chipsmanager.layouter;

import android.graphics.Rect;

import com.veldavan.chipsmanager.layouter.breaker.ILayoutRowBreaker;

/**
 * Places item views one after another in rows, and keeps the state that row breakers and finishing
 * criteria read. Subclasses tell when the current view no longer fits its row.
 */
public abstract class AbstractLayouter {
    final int canvasLeftBorder, canvasRightBorder, canvasBottomBorder;
    int viewTop, viewLeft, rowBottom;
    int currentViewWidth, currentViewPosition;
    private final ILayoutRowBreaker breaker;

    AbstractLayouter(int left, int top, int right, int bottom, ILayoutRowBreaker breaker) {
        canvasLeftBorder = left;
        canvasRightBorder = right;
        canvasBottomBorder = bottom;
        viewLeft = left;
        viewTop = top;
        rowBottom = top;
        this.breaker = breaker;
    }

    /**
     * Gives the bounds of the view at position: at the end of the current row, or at the start of
     * the next one when the breaker ends the row. The first view of a row always stays on it.
     */
    public Rect place(int position, int width, int height) {
        currentViewPosition = position;
        currentViewWidth = width;
        if (viewLeft > canvasLeftBorder && breaker.isRowBroke(this)) {
            viewTop = rowBottom;
            viewLeft = canvasLeftBorder;
        }
        Rect bounds = new Rect(viewLeft, viewTop, viewLeft + width, viewTop + height);
        viewLeft = bounds.right;
        rowBottom = Math.max(rowBottom, bounds.bottom);
        return bounds;
    }

    public abstract boolean isRowFull();

    public int getCurrentViewPosition() {
        return currentViewPosition;
    }

    public int getViewTop() {
        return viewTop;
    }

    public int getRowBottom() {
        return rowBottom;
    }

    public int getCanvasBottomBorder() {
        return canvasBottomBorder;
    }
}
