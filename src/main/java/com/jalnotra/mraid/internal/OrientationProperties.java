/*
 * Holds an orientation setting: whether the orientation may change, and a forced orientation code
 * that getOrientation maps to a name.
 */
package com.jalnotra.mraid.internal;

public final class OrientationProperties {
    public boolean allowOrientationChange;
    public int forceOrientation;

    public OrientationProperties() {
        this.allowOrientationChange = true;
        // The default code 2 maps to "none".
        this.forceOrientation = 2;
    }

    public OrientationProperties(boolean allowOrientationChange, int forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public String getOrientation() {
        switch (this.forceOrientation) {
            case 0:
                return "portrait";
            case 1:
                return "landscape";
            case 2:
                return "none";
            // Any code outside 0 to 2 yields "error".
            default:
                return "error";
        }
    }
}
