package com.veldavan.chipsmanager.layouter.criteria;

import com.veldavan.chipsmanager.layouter.AbstractLayouter;

/**
 * Implementations may keep state between calls, as the downward criteria does.
 */
public interface IFinishingCriteria {
    /**
     * Criteria to finish filling viewHolders;
     *
     * @return true if viewHolders was filled
     */
    boolean isFinishedLayouting(AbstractLayouter layouter);
}
