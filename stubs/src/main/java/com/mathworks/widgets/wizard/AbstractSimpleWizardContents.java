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
}
