/*
 * Factory whose forward and backward criteria never finish; each call returns a fresh instance,
 * and the inherited extra length and row count are not used here.
 */
package com.veldavan.chipsmanager.layouter.criteria;

public class InfiniteCriteriaFactory extends AbstractCriteriaFactory implements ICriteriaFactory {
    @Override
    public IFinishingCriteria getForwardFinishingCriteria() {
        return new InfiniteCriteria();
    }

    @Override
    public IFinishingCriteria getBackwardFinishingCriteria() {
        return new InfiniteCriteria();
    }
}
