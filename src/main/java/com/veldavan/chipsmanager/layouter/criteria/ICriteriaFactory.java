/*
 * Supplies finishing criteria for forward and backward layout passes separately.
 */
package com.veldavan.chipsmanager.layouter.criteria;

public interface ICriteriaFactory {
    IFinishingCriteria getForwardFinishingCriteria();

    IFinishingCriteria getBackwardFinishingCriteria();
}
