/*
 * Supplies separate row breakers for forward and backward layout passes.
 */
package com.veldavan.chipsmanager.layouter.breaker;

public interface IBreakerFactory {
    ILayoutRowBreaker createForwardRowBreaker();

    ILayoutRowBreaker createBackwardRowBreaker();
}
