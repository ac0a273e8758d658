/*
 * Decides by child index alone whether that item forces a row break.
 */
package com.veldavan.chipsmanager.layouter.breaker;

public interface IRowBreaker {
    boolean isItemBreakRow(int childIndex);
}
