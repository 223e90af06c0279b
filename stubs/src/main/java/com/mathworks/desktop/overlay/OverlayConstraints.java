// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

import java.awt.Component;

/** Where an overlay goes: offset from a corner of the anchor component, with a size and a layer. */
public class OverlayConstraints {
    final Component fAnchor;
    final AnchorPosition fPosition;
    final int fX, fY, fWidth, fHeight, fLayer;
    final Overlay.Mode fMode;

    public OverlayConstraints(Component anchor, AnchorPosition position, int x, int y, int width, int height, int layer, Overlay.Mode mode) {
        fAnchor = anchor;
        fPosition = position;
        fX = x;
        fY = y;
        fWidth = width;
        fHeight = height;
        fLayer = layer;
        fMode = mode;
    }

    public Overlay.Mode getMode() { return fMode; }
}
