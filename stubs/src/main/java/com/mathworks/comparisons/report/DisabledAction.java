// Stand-in for the comparison framework's disabled action (com.mathworks.comparisons.report), written from its callers.
package com.mathworks.comparisons.report;

import java.awt.event.ActionEvent;
import com.mathworks.mwswing.MJAbstractAction;

/** An action that stays disabled (optionally named after a key binding of a context). */
public class DisabledAction extends MJAbstractAction {
    public DisabledAction() {
        setEnabled(false);
    }

    public DisabledAction(String context, String name) {
        super(name);
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) { }
}
