/*
 * Builds an undecorated window owned by the given frame, and fills it with one label per variable
 * through setVariableContent. show then runs a Swing timer that waits at full opacity and lowers
 * the opacity on each later tick until cleanup hides and disposes the window. show, stopTimer and
 * cleanup share the one timer field, so a second show restarts the cycle at full opacity.
 */
package com.mathworks.mlwidgets.importtool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A window that shows, just under the import button, the variables that an import created, and
 * then fades away.
 */
class FadingAcknowledgementWindow {
    /**
     * Time at full opacity before the fade starts. After that the same timer ticks every
     * FADE_STEP_MILLIS and takes 0.1 off each time, so the fade lasts about ten ticks, roughly 500
     * ms.
     */
    private static final int SHOW_MILLIS = 2500;
    private static final int FADE_STEP_MILLIS = 50;

    private final JWindow fWindow;
    private final JPanel fContent = new JPanel(new GridLayout(0, 1));
    private Timer fTimer;

    FadingAcknowledgementWindow(Frame owner) {
        fWindow = new JWindow(owner);
        fWindow.setName("FadingAcknowledgementWindow");
        // Not focusable, so showing it leaves keyboard focus with the owner.
        fWindow.setFocusableWindowState(false);
        JPanel border = new JPanel(new BorderLayout());
        border.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        border.setBackground(new Color(255, 255, 225));
        fContent.setOpaque(false);
        border.add(fContent, BorderLayout.CENTER);
        fWindow.setContentPane(border);
    }

    /**
     * One line per created variable: its name and a short text of its value.
     */
    void setVariableContent(String[] names, Object[] values) {
        fContent.removeAll();
        for (int i = 0; i < names.length; i++) {
            // A null or short values array, or a null entry, gives an empty text, and the label
            // then shows the name alone. For example, names {a, b} with values {5} give the lines
            // "a  5" and "b".
            String value = (values != null && i < values.length && values[i] != null) ? values[i].toString() : "";
            fContent.add(new JLabel(value.isEmpty() ? names[i] : names[i] + "  " + value));
        }
        // Resizes the window to fit the new number of lines.
        fWindow.pack();
    }

    void setLocation(java.awt.Point location) {
        fWindow.setLocation(location);
    }

    /**
     * Shows the window, and after a while fades it out and closes it.
     */
    void show() {
        stopTimer();
        fWindow.setOpacity(1f);
        fWindow.setVisible(true);
        fTimer = new Timer(SHOW_MILLIS, null);
        fTimer.addActionListener(e -> {
            // The first tick comes after SHOW_MILLIS. Changing the delay here makes every later
            // tick a fade step.
            fTimer.setDelay(FADE_STEP_MILLIS);
            float opacity = fWindow.getOpacity() - 0.1f;
            if (opacity <= 0f) {
                cleanup();
            } else {
                fWindow.setOpacity(opacity);
            }
        });
        fTimer.start();
    }

    private void stopTimer() {
        if (fTimer != null) {
            fTimer.stop();
            // Cleared so that a later show always starts a fresh timer.
            fTimer = null;
        }
    }

    void cleanup() {
        stopTimer();
        fWindow.setVisible(false);
        fWindow.dispose();
    }
}
