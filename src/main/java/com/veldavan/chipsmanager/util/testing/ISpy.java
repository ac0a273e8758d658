package com.veldavan.chipsmanager.util.testing;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to inject/hook/spy method calls.
 */
public interface ISpy {
    /**
     * Hook for onLayoutChildren method of the layout manager
     *
     * @param recycler - recycler
     * @param state    - state of RecyclerView
     */
    void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state);
}
