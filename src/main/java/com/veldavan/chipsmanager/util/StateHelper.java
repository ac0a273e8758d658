/*
 * Treats a state as infinite when its size mode and end are both zero.
 */
package com.veldavan.chipsmanager.util;

import com.veldavan.chipsmanager.layouter.IStateFactory;

public class StateHelper {
    public static boolean isInfinite(IStateFactory factory) {
        return factory.getSizeMode() == 0 && factory.getEnd() == 0;
    }
}
