/*
 * Lays adapter items out in wrapped rows that scroll vertically, redoing the layout from item 0 on
 * each pass. onLayoutChildren and scrollVerticallyBy both lead into fill, which scraps the
 * attached views and walks the items with a DownLayouter whose first row starts at the top padding
 * minus scrollOffset. It attaches only the items the finishing criteria has not ended and whose
 * rows reach below the top padding. scrollToPosition only stores a pending position; fill then
 * corrects scrollOffset and refills itself to bring that item into view, or to close empty space
 * under the last row.
 */
package com.veldavan.chipsmanager;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavan.chipsmanager.anchor.AnchorViewState;
import com.veldavan.chipsmanager.layouter.AbstractLayouter;
import com.veldavan.chipsmanager.layouter.DownLayouter;
import com.veldavan.chipsmanager.layouter.IStateFactory;
import com.veldavan.chipsmanager.layouter.breaker.EmptyRowBreaker;
import com.veldavan.chipsmanager.layouter.breaker.IBreakerFactory;
import com.veldavan.chipsmanager.layouter.breaker.RowBreakerFactory;
import com.veldavan.chipsmanager.layouter.criteria.IFinishingCriteria;
import com.veldavan.chipsmanager.layouter.criteria.InfiniteCriteriaFactory;
import com.veldavan.chipsmanager.layouter.criteria.RowsCriteriaFactory;
import com.veldavan.chipsmanager.layouter.placer.IPlacer;
import com.veldavan.chipsmanager.layouter.placer.IPlacerFactory;
import com.veldavan.chipsmanager.util.StateHelper;
import com.veldavan.chipsmanager.util.log.IFillLogger;
import com.veldavan.chipsmanager.util.log.LoggerFactory;
import com.veldavan.chipsmanager.util.testing.EmptySpy;
import com.veldavan.chipsmanager.util.testing.ISpy;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays item views out left to right in rows, like chips, and scrolls the rows vertically.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager implements IStateFactory, IPlacerFactory {
    private final IBreakerFactory breakerFactory = new RowBreakerFactory(new EmptyRowBreaker());
    private final ISpy spy = new EmptySpy();
    /**
     * Attached views keyed by adapter position, refilled at the start of each fill; the logger
     * holds the same array and reads its size.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();
    private final IFillLogger logger = new LoggerFactory().getFillLogger(viewCache);
    /**
     * Pixels the content is scrolled up past the top padding, clamped at zero.
     */
    private int scrollOffset;
    /**
     * Cleared by the fill that places this item; while it is NO_POSITION (-1), finishing breaks
     * the walk at once.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        spy.onLayoutChildren(recycler, state);
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) return 0;
        int oldOffset = scrollOffset;
        // Only the top is clamped here; fill pulls back overscroll at the bottom, and the return
        // is taken after it. E.g. offset 100, dy 50: offset 150, fill finds 20 px empty under the
        // last row and sets 130, so 30 is returned.
        scrollOffset = Math.max(0, scrollOffset + dy);
        fill(recycler);
        return scrollOffset - oldOffset;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /**
     * Lays out the rows that the canvas shows at the current scroll offset. Items above it are
     * measured and recycled; past its bottom only the pending position is measured, to scroll to it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        logger.onStartLayouter(getItemCount());
        viewCache.clear();
        for (int i = 0; i < getChildCount(); i++) viewCache.put(getPosition(getChildAt(i)), getChildAt(i));
        detachAndScrapAttachedViews(recycler);
        logger.onAfterRemovingViews();

        // Every pass starts at position 0; e.g. top padding 8 and offset 100 put the first row's
        // top at -92.
        AnchorViewState anchor = new AnchorViewState(0, getPaddingTop() - scrollOffset);
        logger.onBeforeLayouter(anchor);
        AbstractLayouter layouter = new DownLayouter(getPaddingLeft(), anchor.getOffset(),
                getWidth() - getPaddingRight(), getEnd(), breakerFactory.createForwardRowBreaker());
        IFinishingCriteria criteria = (StateHelper.isInfinite(this) ? new InfiniteCriteriaFactory() : new RowsCriteriaFactory())
                .getForwardFinishingCriteria();
        IPlacer placer = getAtEndPlacer();
        Rect target = null;
        int position = anchor.getPosition();
        for (; position < getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            logger.onItemRequested();
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            Rect bounds = layouter.place(position, getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin,
                    getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin);
            // Kept even when the item is then recycled, so a target outside the canvas still
            // yields bounds to scroll by.
            if (position == pendingPosition) target = bounds;
            boolean finished = criteria.isFinishedLayouting(layouter);
            // Items after finishing, or whose rows end above the top padding, are only measured to
            // advance the layouter. After finishing, the walk goes on to the pending position:
            // pending 40, finished at 12, so items 13 to 40 are measured and recycled.
            if (finished || bounds.bottom <= getPaddingTop()) {
                recycler.recycleView(view);
                logger.onItemRecycled();
                if (finished && position >= pendingPosition) break;
            } else {
                placer.addView(view);
                layoutDecoratedWithMargins(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
        logger.onAfterLayouter();

        // Copied because recycling a scrapped view removes it from the list being walked.
        List<RecyclerView.ViewHolder> unused = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : unused) recycler.recycleView(holder.itemView);
        logger.onRemovedAndRecycled(unused.size());
        logger.onFinishedLayouter();

        if (target != null) {
            pendingPosition = RecyclerView.NO_POSITION;
            // A positive shift scrolls a target below the canvas up into view, a negative one
            // brings a target above the top padding down: end 1000, target bottom 1150, shift 150.
            // Pending was cleared first, so the refill ends.
            int shift = target.bottom > getEnd() ? target.bottom - getEnd() : Math.min(0, target.top - getPaddingTop());
            if (shift != 0) {
                scrollOffset += shift;
                fill(recycler);
            }
        } else if (position == getItemCount() && scrollOffset > 0 && layouter.getRowBottom() < getEnd()) {
            // Scrolled past the last row: take back the empty space below it.
            scrollOffset = Math.max(0, scrollOffset - (getEnd() - layouter.getRowBottom()));
            // This refill ends the correction: the last row now reaches getEnd(), or the offset is
            // 0.
            fill(recycler);
        }
    }

    @Override
    public int getSizeMode() {
        return getHeightMode();
    }

    @Override
    public int getEnd() {
        return getHeight() - getPaddingBottom();
    }

    @Override
    public IPlacer getAtStartPlacer() {
        return view -> addView(view, 0);
    }

    @Override
    public IPlacer getAtEndPlacer() {
        return this::addView;
    }
}
