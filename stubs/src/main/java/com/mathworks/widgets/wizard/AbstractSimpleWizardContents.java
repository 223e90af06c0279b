// Stand-in for the platform's wizard framework (com.mathworks.widgets.wizard), written from its callers.
package com.mathworks.widgets.wizard;

import javax.swing.JPanel;

/**
 * The pages of a simple wizard and the state of its Back, Next, Finish and Help buttons; the
 * wizard dialog asks the contents for each.
 */
public abstract class AbstractSimpleWizardContents {
    public abstract JPanel getStartupPanel();

    public abstract JPanel getNextPanel();

    public abstract JPanel getPreviousPanel();

    public abstract boolean isNextAvailable();

    public abstract boolean isBackAvailable();

    public abstract boolean isFinishAvailable();

    public abstract boolean finish();

    public abstract void cancel();

    public abstract String getName();

    private final java.util.List<javax.swing.event.ChangeListener> fNavigationListeners =
            new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

    /** The wizard dialog listens here to refresh its Back, Next and Finish buttons. */
    public void addNavigationListener(javax.swing.event.ChangeListener l) { fNavigationListeners.add(l); }

    /** Tells the listeners that the availability of Back, Next or Finish may have changed. */
    protected void notifyNavigationListeners() {
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
        for (javax.swing.event.ChangeListener l : fNavigationListeners) l.stateChanged(e);
    }
}
