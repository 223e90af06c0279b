// Stand-in for the platform's BusyAffordance (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

/** A spinning busy indicator (with an optional text) that turns while started. */
public class BusyAffordance {
    /** The large (32x32) size of the indicator. */
    public static final BusyAffordance SIZE_32x32 = new BusyAffordance(32);

    private static final Set<BusyAffordance> sRunning = Collections.newSetFromMap(new WeakHashMap<BusyAffordance, Boolean>());

    private final int fSize;
    private final JLabel fLabel = new JLabel();
    private final Timer fTimer;
    private int fStep;
    private boolean fRunning;
    private boolean fPaintsWhenStopped;

    public BusyAffordance() {
        this(16);
    }

    /** An indicator of the size that the given one (e.g. SIZE_32x32) has. */
    public BusyAffordance(BusyAffordance size) {
        this(size == null ? 16 : size.fSize);
    }

    private BusyAffordance(int size) {
        fSize = size;
        fLabel.setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (!fRunning && !fPaintsWhenStopped) {
                    return;
                }
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setStroke(new BasicStroke(Math.max(1f, fSize / 8f)));
                int cx = x + fSize / 2;
                int cy = y + fSize / 2;
                for (int i = 0; i < 8; i++) {
                    int shade = fRunning ? (i + fStep) % 8 : 4;
                    g2.setColor(new Color(80, 80, 80, 40 + shade * 25));
                    double angle = Math.PI * 2 * i / 8;
                    g2.drawLine(cx + (int) (Math.cos(angle) * fSize / 5), cy + (int) (Math.sin(angle) * fSize / 5),
                            cx + (int) (Math.cos(angle) * fSize / 2.3), cy + (int) (Math.sin(angle) * fSize / 2.3));
                }
                g2.dispose();
            }

            public int getIconWidth() {
                return fSize;
            }

            public int getIconHeight() {
                return fSize;
            }
        });
        fLabel.setPreferredSize(new Dimension(fSize, fSize));
        fTimer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fStep = (fStep + 1) % 8;
                fLabel.repaint();
            }
        });
    }

    public JComponent getComponent() {
        return fLabel;
    }

    public void start() {
        fRunning = true;
        synchronized (sRunning) {
            sRunning.add(this);
        }
        fTimer.start();
        fLabel.repaint();
    }

    public void stop() {
        fRunning = false;
        fTimer.stop();
        synchronized (sRunning) {
            sRunning.remove(this);
        }
        fLabel.repaint();
    }

    public boolean isRunning() {
        return fRunning;
    }

    /** Whether the stopped indicator still shows (still), or disappears. */
    public void setPaintsWhenStopped(boolean paints) {
        fPaintsWhenStopped = paints;
        fLabel.repaint();
    }

    public void setBusyText(String text) {
        fLabel.setText(text);
    }

    /** Stops every running indicator (at shutdown). */
    public static void stopAll() {
        BusyAffordance[] running;
        synchronized (sRunning) {
            running = sRunning.toArray(new BusyAffordance[0]);
        }
        for (BusyAffordance affordance : running) {
            affordance.stop();
        }
    }
}
