// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJToolBar;
import javax.swing.Action;
import javax.swing.JButton;

/** The tool bar of a spreadsheet tool: cut, copy and paste buttons of a clipboard provider. */
public class SpreadsheetToolBar extends MJToolBar {

    private final JButton fCut = new JButton();
    private final JButton fCopy = new JButton();
    private final JButton fPaste = new JButton();
    private boolean fArmed = true;

    public SpreadsheetToolBar(Object delegate, IClipboardOpProvider clipboardProvider) {
        setFloatable(false);
        add(fCut);
        add(fCopy);
        add(fPaste);
        reassociateActions(delegate, clipboardProvider);
    }

    /** Points the buttons at another provider's actions. */
    public void reassociateActions(Object delegate, IClipboardOpProvider clipboardProvider) {
        set(fCut, clipboardProvider == null ? null : clipboardProvider.getCutAction());
        set(fCopy, clipboardProvider == null ? null : clipboardProvider.getCopyAction());
        set(fPaste, clipboardProvider == null ? null : clipboardProvider.getPasteAction());
    }

    private static void set(JButton b, Action a) {
        b.setAction(a);
        b.setVisible(a != null);
    }

    /** An unarmed tool bar's buttons do nothing (its tool is not active). */
    public void setArmed(boolean armed) {
        fArmed = armed;
        for (JButton b : new JButton[] { fCut, fCopy, fPaste })
            b.setEnabled(armed && b.getAction() != null && b.getAction().isEnabled());
    }

    public boolean isArmed() {
        return fArmed;
    }

    public void cleanup() {
        reassociateActions(null, null);
    }

    /** Removes the buttons; the tool bar is not used again. */
    public void dispose() {
        removeAll();
    }
}
