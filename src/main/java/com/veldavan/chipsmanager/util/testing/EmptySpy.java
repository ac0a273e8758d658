/*
 * No-op spy whose layout-children hook does nothing with the recycler or state.
 */
package com.veldavan.chipsmanager.util.testing;

import androidx.recyclerview.widget.RecyclerView;

public class EmptySpy implements ISpy {
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    }
}
