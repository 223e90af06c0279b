// Stand-in for the commercial animation component (com.jidesoft.animation), a plain stand-in written from its callers: it keeps its settings, and the popups it is given show and hide at once.
package com.jidesoft.animation;

/**
 * Settings are kept, but nothing animates, unlike JIDE's.
 */
public class CustomAnimation {
    private final int fType, fEffect, fSpeed, fSmoothness;
    private java.awt.Rectangle fVisibleBounds;
    private int fDirection;

    public CustomAnimation(int type, int effect, int speed, int smoothness) {
        fType = type; fEffect = effect; fSpeed = speed; fSmoothness = smoothness;
    }

    public void setVisibleBounds(java.awt.Rectangle bounds) { fVisibleBounds = bounds; }
    public void setDirection(int direction) { fDirection = direction; }
}
