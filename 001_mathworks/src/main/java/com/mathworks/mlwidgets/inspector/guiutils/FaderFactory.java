package com.mathworks.mlwidgets.inspector.guiutils;

import java.awt.Window;

import javax.swing.Action;

/**
 * <p>Factory for producing {@link IFader} instances depending on whether or not
 * translucency is supported.</p>
 */
public final class FaderFactory {

    /**
     * Create a new fader that represents a fade-in effect, or a no-op instance
     * if translucency is not supported on the current system.
     *
     * @param window the {@code Window} to use for the fade effect, not null.
     * @return an instance of {@link IFader}, not null.
     */
    public static IFader newInFader(final Window window) {
        // With no translucency support the window is ignored and may be null; on supported systems
        // a null window throws IllegalArgumentException.
        if (!AbstractFader.isTranslucencySupported()) {
            return new NoOpFader(null);
        } else {
            return new AbstractFader.InFader(window);
        }
    }

    /**
     * Create a new fader that represents a fade-out effect, or a no-op instance
     * if translucency is not supported on the current system.  Optionally, the
     * 'action' parameter can be set in order to execute some code after
     * the fade-out is complete.
     *
     * @param window the {@code Window} to use for the fade effect, not null.
     * @param action an {@code Action} that can be executed after this fade-out
     * is complete, can be {@code null}.
     * @return an instance of {@link IFader}, not null.
     */
    public static IFader newOutFader(final Window window, final Action action) {
        if (!AbstractFader.isTranslucencySupported()) {
            // The no-op fader still calls the action on start, so callers get their completion
            // callback either way.
            return new NoOpFader(action);
        } else {
            return new AbstractFader.OutFader(window, action);
        }
    }
}
