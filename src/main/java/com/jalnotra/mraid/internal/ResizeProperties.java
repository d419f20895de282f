/*
 * Mutable holder for resize settings: size, offsets, a close-button position code and whether a
 * custom close is used. It has an all-arguments constructor and a defaults constructor.
 */
package com.jalnotra.mraid.internal;

public final class ResizeProperties {
    public int closePosition;
    public int height;
    public int offsetX;
    public int offsetY;
    public boolean useCustomClose;
    public int width;

    /**
     * The defaults give zero size and offsets, close position code 2 and custom close turned on.
     */
    public ResizeProperties() {
        this.width = 0;
        this.height = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.closePosition = 2;
        this.useCustomClose = true;
    }

    public ResizeProperties(int width, int height, int offsetX, int offsetY, int closePosition, boolean useCustomClose) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.closePosition = closePosition;
        this.useCustomClose = useCustomClose;
    }
}
