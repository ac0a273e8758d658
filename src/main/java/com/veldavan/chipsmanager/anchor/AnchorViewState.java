package com.veldavan.chipsmanager.anchor;

/**
 * Where a fill starts: the adapter position of the first item laid out and the top of its row.
 */
public class AnchorViewState {
    private final int position;
    private final int offset;

    public AnchorViewState(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "AnchorViewState{position=" + position + ", offset=" + offset + "}";
    }
}
