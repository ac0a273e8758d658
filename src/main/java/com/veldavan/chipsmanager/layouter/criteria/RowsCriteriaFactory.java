package com.veldavan.chipsmanager.layouter.criteria;

/**
 * A forward fill ends at the canvas bottom; rows are never filled backward, so that ends at once.
 */
public class RowsCriteriaFactory extends AbstractCriteriaFactory {
    @Override
    public IFinishingCriteria getForwardFinishingCriteria() {
        return new CriteriaDownLayouterFinished();
    }

    @Override
    public IFinishingCriteria getBackwardFinishingCriteria() {
        return new EmtpyCriteria();
    }
}
