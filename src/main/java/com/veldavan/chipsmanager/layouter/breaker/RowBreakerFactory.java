package com.veldavan.chipsmanager.layouter.breaker;

/**
 * A row ends when the view does not fit it, or when the row breaker says the item breaks it.
 */
public class RowBreakerFactory implements IBreakerFactory {
    private final IRowBreaker rowBreaker;

    public RowBreakerFactory(IRowBreaker rowBreaker) {
        this.rowBreaker = rowBreaker;
    }

    @Override
    public ILayoutRowBreaker createForwardRowBreaker() {
        return layouter -> layouter.isRowFull() || rowBreaker.isItemBreakRow(layouter.getCurrentViewPosition());
    }

    @Override
    public ILayoutRowBreaker createBackwardRowBreaker() {
        return createForwardRowBreaker();
    }
}
