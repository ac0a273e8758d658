/*
 * Finishes downward layout once the view top reaches the canvas bottom border.
 */
package com.veldavan.chipsmanager.layouter.criteria;

import com.veldavan.chipsmanager.layouter.AbstractLayouter;

class CriteriaDownLayouterFinished implements IFinishingCriteria {
    private boolean isFinished;

    @Override
    public boolean isFinishedLayouting(AbstractLayouter layouter) {
        // Latched: once true it stays true for this instance, even if the view top later moves
        // back above the border.
        isFinished = isFinished || layouter.getViewTop() >= layouter.getCanvasBottomBorder();
        return isFinished;
    }
}
