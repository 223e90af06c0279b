// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

import javax.swing.event.ListSelectionListener;

/** A view that can name the variable (or selection) it shows, and tell when that changes. */
public interface VariableIdentifierProvider
{
    VariableIdentifier getVariableIdentifier();

    void addVariableIdentifierListener(ListSelectionListener listener);

    void removeVariableIdentifierListener(ListSelectionListener listener);
}
