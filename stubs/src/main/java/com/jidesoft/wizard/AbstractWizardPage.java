// Stand-in for a commercial wizard dialog library (com.jidesoft.wizard), written from its callers.
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;
import javax.swing.JComponent;

/**
 * A page of a wizard: its content is made on first showing; each time it is shown it sets the
 * wizard's buttons (by name: BACK, NEXT, FINISH, CANCEL, HELP) through fireButtonEvent.
 */
public abstract class AbstractWizardPage extends AbstractDialogPage {

    public AbstractWizardPage(String title, String description) {
        super(title, description);
    }

    public abstract JComponent createWizardContent();

    public abstract void setupWizardButtons();

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        JComponent content = createWizardContent();
        if (content != null) add(content, BorderLayout.CENTER);
    }
}
