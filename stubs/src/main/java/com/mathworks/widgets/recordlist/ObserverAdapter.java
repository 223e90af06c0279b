// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import java.awt.Component;
import java.text.MessageFormat;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * An observer of every record operation that can ask before a deletion and report a failed edit
 * in a dialog. The confirmation can be turned off under a preference key.
 */
public class ObserverAdapter implements ICopyingObserver, ICreationObserver, IDeletionObserver,
        IDuplicationObserver, IEditingObserver, IOpeningObserver
{
    private final IGenericNameSupplier fNames;
    private Component fDeletionParent;
    private String fDeletionTitle;
    private String fDeletionPrefKey;
    private String fDeletionMessage;
    private Component fEditingParent;
    private String fEditingTitle;

    public ObserverAdapter(IGenericNameSupplier names)
    {
        fNames = names;
    }

    public void enableDeletionConfirmDialog(Component parent, String title)
    {
        enableDeletionConfirmDialog(parent, title, null, 0);
    }

    public void enableDeletionConfirmDialog(Component parent, String title, String prefKey, int unused)
    {
        fDeletionParent = parent;
        fDeletionTitle = title;
        fDeletionPrefKey = prefKey;
    }

    public void setCustomDeletionDialogMessage(String message)
    {
        fDeletionMessage = message;
    }

    public void enableEditingFailureDialog(Component parent, String title)
    {
        fEditingParent = parent;
        fEditingTitle = title;
    }

    /** Asks before records are deleted, when enabled; true when the deletion may go on. */
    boolean confirmDeletion(int count)
    {
        if (fDeletionTitle == null || (fDeletionPrefKey != null && !com.mathworks.services.Prefs.getBooleanPref(fDeletionPrefKey, true)))
            return true;
        String what = fNames == null ? "" : (count == 1 ? fNames.getGenericNameSingular() : fNames.getGenericNamePlural());
        String message = fDeletionMessage != null ? fDeletionMessage
                : MessageFormat.format(RecordlistResources.getBundle().getString("confirm.delete"), count, what);
        return JOptionPane.showConfirmDialog(fDeletionParent, message, fDeletionTitle, JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    private void fail(final Component parent, final String title, final String message)
    {
        if (message == null || title == null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public int copyingStarted(int[] records) { return 0; }
    public void copyingCompleted(int id, String message) {}
    public int creationStarted() { return 0; }
    public void creationCompleted(int id, String message) {}
    public int deletionStarted(int[] records) { return 0; }
    public void deletionCompleted(int id, String message) {}
    public int duplicationStarted(int[] records) { return 0; }
    public void duplicationCompleted(int id, String message) {}
    public int editingStarted(int[] records) { return 0; }
    /** A non-zero id reports an edit that could not be made; the message says why. */
    public void editingCompleted(int id, String message)
    {
        if (id != 0)
            fail(fEditingParent, fEditingTitle, message);
    }
    public int openingStarted(int[] records) { return 0; }
    public void openingCompleted(int id, String message) {}
}
