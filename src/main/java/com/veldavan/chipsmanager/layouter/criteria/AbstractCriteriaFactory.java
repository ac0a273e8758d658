/*
 * Base for criteria factories, holding an extra length and an extra row count that both start at
 * zero; same-package subclasses read the fields directly.
 */
package com.veldavan.chipsmanager.layouter.criteria;

public abstract class AbstractCriteriaFactory implements ICriteriaFactory {
    int additionalLength;
    int additionalRowCount;

    /**
     * Rejects negative values with IllegalArgumentException; zero is accepted.
     */
    public void setAdditionalLength(int additionalHeight) {
        if (additionalHeight < 0)
            throw new IllegalArgumentException("additional height can't be negative");
        this.additionalLength = additionalHeight;
    }

    public void setAdditionalRowsCount(int additionalRowCount) {
        this.additionalRowCount = additionalRowCount;
    }
}
