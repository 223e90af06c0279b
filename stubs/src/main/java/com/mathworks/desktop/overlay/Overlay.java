// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

import java.awt.Rectangle;
import java.awt.Window;
import javax.swing.JComponent;

/** A component shown over a window. */
public class Overlay {
    /** How the overlay goes away: on its own when the user clicks elsewhere, or only when removed. */
    public enum Mode { AUTO, MANUAL, HEAVY_WEIGHT }

    private final JComponent fComponent;
    private final OverlayConstraints fConstraints;

    Overlay(JComponent component, OverlayConstraints constraints) {
        fComponent = component;
        fConstraints = constraints;
    }

    public JComponent getComponent() { return fComponent; }
    public OverlayConstraints getConstraints() { return fConstraints; }
    /** For overlays that supply their component, bounds and type themselves (they override the methods below); removed only on request. */
    protected Overlay() {
        this(null, new OverlayConstraints(null, null, 0, 0, 0, 0, 0, Mode.MANUAL));
    }

    /** The bounds of the overlay in the window's coordinates; null keeps the component's own size at the origin. */
    public Rectangle layout(Window window) { return null; }

    /** What kind of overlay this is. */
    public OverlayType getType() { return new OverlayType(0, fConstraints.getMode(), false); }

    /** Called when the manager removes the overlay. */
    public void dispose() { }
}
