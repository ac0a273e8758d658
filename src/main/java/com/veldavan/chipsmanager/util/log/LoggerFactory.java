/*
 * Creates a new fill logger bound to the given view cache on each call.
 */
package com.veldavan.chipsmanager.util.log;

import android.util.SparseArray;
import android.view.View;

public class LoggerFactory {
    public IFillLogger getFillLogger(SparseArray<View> viewCache) {
        return new FillLogger(viewCache);
    }
}
