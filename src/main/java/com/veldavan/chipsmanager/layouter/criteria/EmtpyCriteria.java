/*
 * Finishing criterion that reports layout finished on every call, whatever the layouter state.
 */
package com.veldavan.chipsmanager.layouter.criteria;

import com.veldavan.chipsmanager.layouter.AbstractLayouter;

public class EmtpyCriteria implements IFinishingCriteria {
    @Override
    public boolean isFinishedLayouting(AbstractLayouter layouter) {
        return true;
    }
}
