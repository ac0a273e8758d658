/*
 * Row breaker that never forces a break, whatever the child index.
 */
package com.veldavan.chipsmanager.layouter.breaker;

public class EmptyRowBreaker implements IRowBreaker {
    @Override
    public boolean isItemBreakRow(int childIndex) {
        return false;
    }
}
