// Stand-in for the platform's widget library (com.mathworks.widgets): an indeterminate progress bar with a text, shown while something is busy.
package com.mathworks.widgets;

public class BusyAffordance {
    /** How big the affordance is drawn. */
    public enum AffordanceSize { SIZE_16x16, SIZE_32x32 }

    private final javax.swing.JProgressBar fBar = new javax.swing.JProgressBar();

    public BusyAffordance() { this(AffordanceSize.SIZE_16x16); }
    public BusyAffordance(AffordanceSize size) { fBar.setStringPainted(true); fBar.setString(""); }

    public void start() { fBar.setIndeterminate(true); }
    public void stop() { fBar.setIndeterminate(false); }
    public javax.swing.JComponent getComponent() { return fBar; }
    public void setBusyText(String text) { fBar.setString(text); }

    private static final java.util.Set<BusyAffordance> sAll = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<BusyAffordance, Boolean>());

    {
        synchronized (sAll) { sAll.add(this); }
    }

    /** Stops every busy affordance. */
    public static void stopAll() {
        java.util.List<BusyAffordance> all;
        synchronized (sAll) { all = new java.util.ArrayList<BusyAffordance>(sAll); }
        for (BusyAffordance b : all) b.stop();
    }

    /** Whether the stopped affordance stays visible (still) or is hidden. */
    public void setPaintsWhenStopped(boolean paints) {
        fBar.putClientProperty("paintsWhenStopped", Boolean.valueOf(paints));
        fBar.setVisible(paints || fBar.isIndeterminate());
    }
}
