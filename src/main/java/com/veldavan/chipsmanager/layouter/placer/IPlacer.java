/*
 * Adds a view to the layout at a position the implementation chooses.
 */
package com.veldavan.chipsmanager.layouter.placer;

import android.view.View;

public interface IPlacer {
    void addView(View view);
}
