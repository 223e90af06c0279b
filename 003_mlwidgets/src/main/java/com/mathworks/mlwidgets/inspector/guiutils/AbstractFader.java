package com.mathworks.mlwidgets.inspector.guiutils;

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
 * The class {@code AbstractFader} implements the minimum functionality to
 * fade a window in and out.
 */
abstract class AbstractFader implements IFader
{
    /**
     * Filled as a side effect of isTranslucencySupportedImpl(); it stays null until
     * TranslucencyFieldHolder is first loaded, so setWindowOpacityImpl depends on
     * isTranslucencySupported() having been called.
     */
    private static volatile Method setWindowOpacity;
    /** A reference to the window to be transitioned. */
    private final Window win;
    /** The timer used to transition the window between quanta of opacity. */
    private volatile Timer fadeTimer;
    /**
     * The action to run when the fading process is complete and the timer is
     * stopped. May be {@code null}.
     */
    private final Action onStopAction;
    /**
     * The opacity increment to apply to the window on every invocation of the
     * timer.
     */
    private final float opacityIncrement;
    /** The last known opacity. */
    private volatile float opacity;
    /** The listener to the timer. */
    private final ActionListener timerListener = new ActionListener() {
        // Runs on the Swing event thread on every timer tick; each tick moves opacity by
        // opacityIncrement until it leaves [0, 1].
        @Override
        public void actionPerformed(final ActionEvent actionEvent)
        {
            // Compute the new opacity level
            opacity += opacityIncrement;

            // Reached limit of transition
            if ((opacity < 0.0f) || (opacity > 1.0f)) {
                // Clamp before the final set so the window ends exactly fully opaque or fully
                // transparent, never slightly outside the range.
                if (opacity < 0.0f) {
                    opacity = 0.0f;
                } else if (opacity > 1.0f) {
                    opacity = 1.0f;
                }
                // Stop timer
                fadeTimer.stop();
                // Forget about the timer
                fadeTimer = null;
                // Run onStop action, if available
                if (onStopAction != null) {
                    // The action is given a null event, so an onStopAction must not read its
                    // ActionEvent argument.
                    onStopAction.actionPerformed(null);
                }
                // Stop listening for the window being opened
                win.removeWindowListener(winAdapter);

                // Set only after completion, so a start() call during a running fade is not
                // rejected by the run-once check.
                ranOnce = true;
            }
            // Set window opacity
            setWindowOpacityImpl(win, opacity);
        }
    };
    /**
     * Fade-in starts only when the window is first opened; the listener is removed when the fade
     * finishes, so reopening the window does not restart it.
     */
    private final WindowAdapter winAdapter = new WindowAdapter() {
        @Override
        public void windowOpened(final WindowEvent we)
        {
            start();
        }
    };
    /**
     * Internal flag signalling whether this fader instance was already run or
     * not. The assumption is that a given instance can be run only once.
     */
    private volatile boolean ranOnce;

    /**
     * Holder class for the translucency flag field, which will be
     * lazy-initialized.
     */
    private static class TranslucencyFieldHolder
    {
        /**
         * Holder idiom: the reflective lookup runs once, lazily and thread-safely, on first
         * access.
         */
        static final boolean isTranslucencySupported;

        static {
            isTranslucencySupported = isTranslucencySupportedImpl();
        }
    }

    /**
     * Checks if translucency is supported.
     * <p>
     * Reflectively invokes {@code AWTUtilities.isTranslucencySupported()} to
     * avoid hard-linking this call.
     * 
     * @return {@code true} iff translucency is supported.
     */
    public static boolean isTranslucencySupported()
    {
        // The first call also resolves setWindowOpacity, which every opacity change needs.
        return TranslucencyFieldHolder.isTranslucencySupported;
    }

    /**
     * Constructs a new {@code AbstractFader} instance <em>ready to fade-in</em>
     * this window.
     * <P>
     * For this to work, this also makes the window subtree invisible.
     * 
     * @throws java.lang.IllegalArgumentException
     *             if {@code win} is {@code null}
     * @param win
     *            The window to fade in. Must not be {@code null}.
     */
    AbstractFader(final Window win)
    {
        if (win == null) {
            throw new IllegalArgumentException("Argument win must not be null"); //$NON-NLS-1$
        }
        this.win = win;
        // 0.03 per 25 ms tick; from 0.0 the value first exceeds 1.0 after 34 ticks, about 850 ms,
        // and is then clamped.
        opacityIncrement = 0.03f; // 25ms * 33 ticks = 825ms
        onStopAction = null;
        opacity = 0.0f;
        // Force the frame to be invisible
        win.addWindowListener(winAdapter);
        // Sets opacity 0 before the window is shown, so it never flashes fully opaque before the
        // fade-in begins.
        setWindowOpacityImpl(win, opacity);
    }

    /**
     * Constructs a new {@code AbstractFader} instance with an optional action
     * to run on completion.
     * 
     * @throws java.lang.IllegalArgumentException
     *             if {@code win} is {@code null}
     * @param win
     *            The window to fade out. Must not be {@code null}.
     * @param onStopAction
     *            The action to run when the fading process is complete and the
     *            timer is stopped. May be {@code null}.
     */
    AbstractFader(final Window win, final Action onStopAction)
    {
        if (win == null) {
            throw new IllegalArgumentException("Argument win must not be null"); //$NON-NLS-1$
        }
        this.win = win;
        // Negative step fades from 1.0 down to 0.0 with the same timing as the fade-in.
        opacityIncrement = -0.03f; // 25ms * 33 ticks = 825ms
        this.onStopAction = onStopAction;
        // The fade-out constructor neither registers the window listener nor sets opacity; the
        // fade begins only when start() is called explicitly.
        opacity = 1.0f;
    }

    /**
     * Starts the fade-out/fade-in transition.
     */
    @Override
    public void start()
    {
        // A finished fader has no timer and has removed its listener, so it cannot be reused.
        if (ranOnce) {
            throw new IllegalStateException("Fader can only be run once for a given instance"); //$NON-NLS-1$
        }
        // A fade already in progress keeps its timer.
        if (fadeTimer != null) {
            return;
        }
        // Tick every 25ms, i.e. 40 frame changes per second.
        fadeTimer = new Timer(1000 / 40, timerListener);
        // Zero initial delay makes the first opacity step happen immediately instead of after 25
        // ms.
        fadeTimer.setInitialDelay(0);
        fadeTimer.start();
    }

    /**
     * Method that invokes
     * {@code com.sun.awt.AWTUtilities.setWindowOpacity(Window, float)}
     * reflectively. Failures of the invocation are ignored.
     * 
     * @param window
     *            the window on which to set the opacity. Must not be
     *            {@code null}.
     * @param opacity
     *            the value of the opacity to apply to the window. Must be in the
     *            range {@code [0..1]}.
     */
    private static void setWindowOpacityImpl(final Window window, final float opacity)
    {
        assert setWindowOpacity != null;
        try {
            // Static method, so the target is null; the float is autoboxed for Method.invoke.
            setWindowOpacity.invoke(null, window, opacity);
        } catch (final IllegalArgumentException ex) {
        } catch (final IllegalAccessException ex) {
        } catch (final InvocationTargetException ex) {
        }
    }

    /**
     * Internal implementation of support test using the classpath-version
     * independent {@code AWTUtilities} class.
     * 
     * @return {@code true} iff {@code setWindowOpacity()} is supported.
     */
    private static boolean isTranslucencySupportedImpl()
    {
        try {
            final Class awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities"); //$NON-NLS-1$
            // Assigned before the later lookups, so the opacity method may be set even when this
            // method returns false.
            setWindowOpacity = awtUtilitiesClass.getMethod("setWindowOpacity", Window.class, //$NON-NLS-1$
                    float.class);
            final Class translucencyClass = Class.forName("com.sun.awt.AWTUtilities$Translucency"); //$NON-NLS-1$
            final Field field = translucencyClass.getField("TRANSLUCENT"); //$NON-NLS-1$
            final Method method = awtUtilitiesClass.getMethod("isTranslucencySupported", //$NON-NLS-1$
                    translucencyClass);
            final Object translucent = field.get(null);
            final Object val = method.invoke(null, translucent);
            assert val != null;
            // Translucency means TRANSLUCENT mode, i.e. uniform per-window opacity, which is what
            // setWindowOpacity needs.
            return ((Boolean) val).booleanValue();
        } catch (final NoSuchMethodException |
                SecurityException |
                ClassNotFoundException |
                IllegalArgumentException |
                NoSuchFieldException |
                InvocationTargetException |
                IllegalAccessException ex) {
            // Any reflective failure, such as the class missing on this runtime, is treated as
            // unsupported rather than propagated.
            return false;
        }
    }

    /**
     * The class {@code AbstractFader.InFader} represents an internal fader
     * whose purpose is to fade in the window passed to the constructor.
     */
    static final class InFader extends AbstractFader
    {
        /**
         * Constructs a new {@code AbstractFader.InFader} instance <em>ready to fade-in</em>
         * this window.
         * 
         * @throws java.lang.IllegalArgumentException
         *             if {@code win} is {@code null}
         * @param win
         *            The window to fade in. Must not be {@code null}.
         */
        InFader(final Window win)
        {
            super(win);
        }
    }

    /**
     * The class {@code AbstractFader.OutFader} represents an internal fader
     * whose purpose is to fade out the window passed to the constructor.
     */
    static final class OutFader extends AbstractFader
    {
        /**
         * Constructs a new {@code AbstractFader.OutFader} instance with an optional action
         * to run on completion.
         * 
         * @throws java.lang.IllegalArgumentException
         *             if {@code win} is {@code null}
         * @param win
         *            The window to fade out. Must not be {@code null}.
         * @param onStopAction
         *            The action to run when the fading process is complete and the
         *            timer is stopped. May be {@code null}.
         */
        OutFader(final Window win, final Action onStopAction)
        {
            super(win, onStopAction);
        }
    }
}
