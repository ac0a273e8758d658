/*
 * Finishing criterion that never reports finished, whatever the layouter's position.
 */
package com.veldavan.chipsmanager.layouter.criteria;

import com.veldavan.chipsmanager.layouter.AbstractLayouter;

class InfiniteCriteria implements IFinishingCriteria {
    @Override
    public boolean isFinishedLayouting(AbstractLayouter layouter) {
        return false;
    }
}
