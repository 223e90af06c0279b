// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

import javax.swing.JComponent;

/** A component shown over a window. */
public class Overlay {
    /** How the overlay goes away: on its own when the user clicks elsewhere, or only when removed. */
    public enum Mode { AUTO, MANUAL }

    private final JComponent fComponent;
    private final OverlayConstraints fConstraints;

    Overlay(JComponent component, OverlayConstraints constraints) {
        fComponent = component;
        fConstraints = constraints;
    }

    public JComponent getComponent() { return fComponent; }
    public OverlayConstraints getConstraints() { return fConstraints; }
}
