// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

/** The layer, mode and focus behaviour of an overlay. */
public class OverlayType {
    private final int fLayer;
    private final Overlay.Mode fMode;
    private final boolean fFocusable;

    public OverlayType(int layer, Overlay.Mode mode, boolean focusable) {
        fLayer = layer;
        fMode = mode;
        fFocusable = focusable;
    }

    public int getLayer() { return fLayer; }
    public Overlay.Mode getMode() { return fMode; }
    public boolean isFocusable() { return fFocusable; }
}
