/*
 * Supplies placers that add views at the start or at the end.
 */
package com.veldavan.chipsmanager.layouter.placer;

public interface IPlacerFactory {
    IPlacer getAtStartPlacer();

    IPlacer getAtEndPlacer();
}
