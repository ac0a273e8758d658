package com.veldavan.chipsmanager.layouter;

/**
 * The measure state of the list: its height's measure mode and the bottom edge of its canvas.
 */
public interface IStateFactory {
    int getSizeMode();

    int getEnd();
}
