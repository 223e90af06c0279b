/*
 * Fades a window in or out by stepping its opacity on a Swing Timer. An InFader starts at opacity
 * 0, registers a window listener and begins rising when the window opens. An OutFader starts at 1
 * and falls only after start is called. It runs its stop action once the fade ends. Each instance
 * fades once. Opacity is set with Window.setOpacity on version 9 and later. On older runtimes it
 * goes through a reflective method, which is cached as a side effect of the translucency check.
 * That check must therefore run before any fader is built, as FaderFactory does.
 */
package com.mathworks.mlwidgets.inspector.guiutils;

import com.mathworks.util.PlatformInfo;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.Timer;

/**
 * <p>Abstract helper class for fade-in/fade-out GUI elements.  It should not be used directly, instead use
 * {@link FaderFactory#newInFader(Window)} and {@link FaderFactory#newOutFader(Window, Action)} in order
 * to handle the case on a system where fading is not supported.</p>
 *
 */
abstract class AbstractFader implements IFader {

    /**
     * The holder's field is computed the first time isTranslucencySupported reads it. On older
     * runtimes this is also what caches setWindowOpacity.
     */
    private static class TranslucencyFieldHolder {
        static final boolean isTranslucencySupported = isTranslucencySupportedImpl();
    }

    /**
     * Only returns {@code true} if the 'com.sun.awt.AWTUtilities$Translucency.TRANSLUCENT' enum is supported.
     *
     * @return {@code true} if window translucency is supported (i.e. the ability to fade-in/fade-out windows).
     */
    public static boolean isTranslucencySupported() {
        return TranslucencyFieldHolder.isTranslucencySupported;
    }

    static final class InFader extends AbstractFader {

        InFader(final Window window) {
            super(window);
        }
    }

    static final class OutFader extends AbstractFader {

        OutFader(final Window window, final Action onStopAction) {
            super(window, onStopAction);
        }
    }

    private final ActionListener timerListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // For an out-fade, opacity falls from 1 by 0.03 per tick. After 33 ticks it is about
            // 0.01, and the 34th tick takes it below 0. The fade therefore lasts roughly 33 × 25
            // ms, about 0.85 s, since the first tick fires at once.
            opacity += opacityIncrement;
            if (opacity < 0 || opacity > 1) {
                if (opacity < 0) {
                    opacity = 0;
                } else if (opacity > 1) {
                    opacity = 1;
                }
                // Nulling the timer matters as well as stopping it, because start treats a
                // non-null timer as a fade still in progress.
                fadeTimer.stop();
                fadeTimer = null;

                if (onStopAction != null) {
                    onStopAction.actionPerformed(null);
                }

                win.removeWindowListener(winAdapter);
                // From here on, start throws instead of fading again.
                ranOnce = true;
            }
            // This also runs on the final tick, after clamping, so the window ends at exactly 0 or
            // 1.
            setWindowOpacityImpl(win, opacity);
        }
    };

    /**
     * Only the in-fade constructor registers this listener. A window opening therefore triggers
     * start, and the listener is removed when the fade ends.
     */
    private final WindowAdapter winAdapter = new WindowAdapter() {
        @Override
        public void windowOpened(WindowEvent e) {
            start();
        }
    };

    // Only used by OutFader.
    private final Action onStopAction;

    // window we're operating on
    private final Window win;

    // timer used to perform opacity steps
    private volatile Timer fadeTimer;
    private volatile float opacity;
    private final float opacityIncrement;
    /**
     * This is set only when a fade completes, so start may be called again while a fade is
     * running. The timer check in start then ignores that call.
     */
    private volatile boolean ranOnce;

    // these static fields, methods, etc. are used to determine
    // if the translucency "AWT Utilities" methods are available
    // or not at runtime
    private static volatile Method setWindowOpacity = null;

    /**
     * This is the out-fade setup. It has no window listener, so the fade begins only when the
     * caller invokes start.
     */
    AbstractFader(final Window win, final Action onStopAction) {
        if (win == null) {
            throw new IllegalArgumentException("Argument win must not be null");
        }
        this.win = win;
        this.onStopAction = onStopAction;
        opacity = 1;
        opacityIncrement = -0.03f;
    }

    /**
     * This is the in-fade setup. The window is made fully transparent right away, so it stays
     * invisible until the fade raises its opacity after it opens.
     */
    AbstractFader(final Window win) {
        if (win == null) {
            throw new IllegalArgumentException("Argument win must not be null");
        }
        this.win = win;
        this.onStopAction = null;
        opacity = 0;
        opacityIncrement = 0.03f;

        win.addWindowListener(winAdapter);

        setWindowOpacityImpl(win, 0f);
    }

    /**
     * Method to actually run the fade effect.
     */
    @Override
    public void start() {
        if (ranOnce) {
            throw new IllegalStateException("Fader can only be run once for a given instance");
        }
        // A fade already in progress keeps its timer.
        if (fadeTimer != null) {
            return;
        }
        // The timer ticks every 25 ms, and an initial delay of 0 makes the first step happen
        // immediately.
        fadeTimer = new Timer(25, timerListener);
        fadeTimer.setInitialDelay(0);
        fadeTimer.start();
    }

    private static void setWindowOpacityImpl(final Window window, final float opacity) {
        if (PlatformInfo.isVersion9AndAbove()) {
            window.setOpacity(opacity);
        } else {
            assert setWindowOpacity != null;
            try {
                // Reflective failures are swallowed, so the window just keeps its current opacity
                // for that step.
                setWindowOpacity.invoke(null, new Object[]{window, opacity});
            } catch (IllegalArgumentException e) {
                // do nothing
            } catch (IllegalAccessException e) {
                // do nothing
            } catch (InvocationTargetException e) {
                // do nothing
            }
        }
    }

    /**
     * On version 9 and later, this asks the default screen device whether it supports translucent
     * windows. On older runtimes, it looks up AWTUtilities by reflection and asks that class
     * instead. Any reflective failure makes the answer false.
     */
    private static boolean isTranslucencySupportedImpl() {
        if (PlatformInfo.isVersion9AndAbove()) {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
                    isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        } else {
            try {
                final Class<?> awtUtilClass = Class.forName("com.sun.awt.AWTUtilities");
                setWindowOpacity = awtUtilClass.getMethod("setWindowOpacity", new Class<?>[]{Window.class, float.class});

                final Class<?> transClass = Class.forName("com.sun.awt.AWTUtilities$Translucency");
                final Field transField = transClass.getField("TRANSLUCENT");
                final Method trans = awtUtilClass.getMethod("isTranslucencySupported", new Class<?>[]{transClass});
                final Object result = trans.invoke(null, new Object[]{transField.get(null)});

                assert result != null;
                return (Boolean) result;
            } catch (NoSuchMethodException e) {
                return false;
            } catch (SecurityException e) {
                return false;
            } catch (ClassNotFoundException e) {
                return false;
            } catch (IllegalArgumentException e) {
                return false;
            } catch (NoSuchFieldException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            }
        }
    }
}
