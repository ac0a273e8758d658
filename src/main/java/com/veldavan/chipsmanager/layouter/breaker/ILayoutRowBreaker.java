/*
 * Decides from a layouter's current state whether its row must break.
 */
package com.veldavan.chipsmanager.layouter.breaker;

import com.veldavan.chipsmanager.layouter.AbstractLayouter;

public interface ILayoutRowBreaker {
    boolean isRowBroke(AbstractLayouter layouter);
}
