/*
 * Computes two text forms of a workspace variable's value: a MATLAB constructor literal and a
 * tab-separated external literal. refresh attaches a one-shot listener to a new ValueTableModel.
 * When that model first reports data, the listener fills both literal fields and notifies the
 * caller, with this object as the event source. The static populateClipboardFromIdentifier entry
 * points put a CopyChangeListener behind that listener, which copies the literals to the
 * clipboards before forwarding the event.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableLiteral;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.SpreadsheetResultObservable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RefreshableVariableLiteral implements VariableLiteral
{
    private VariableIdentifier fIdentifier;
    /**
     * Both literals start empty and are returned as they stand until a refresh completes; after an
     * out-of-memory failure they are null.
     */
    private String fMatlabLiteral =  "";
    private String fExternalLiteral =  "";

    protected RefreshableVariableLiteral(VariableIdentifier variableIdentifier)
    {
        fIdentifier = variableIdentifier;
    }

    public static void createFromIdentifier(final VariableIdentifier variableIdentifier, final ChangeListener changeListener)
    {
        new RefreshableVariableLiteral(variableIdentifier).refresh(changeListener);
    }

    public void refresh(final ChangeListener changeListener)
    {
        if (!Matlab.isMatlabAvailable())
        {
            // Without MATLAB the listener is notified right away with the empty literals.
            changeListener.stateChanged(new ChangeEvent(this));
        }
        else
        {
            // The model is only created and listened to here; the literals are filled later, when
            // the model fires its first table event.
            final ValueTableModel tableModel = new ValueTableModel(new WorkspaceVariable(fIdentifier.getExpression(),
                                                                                         fIdentifier.getWorkspaceID()),
                                                                   false);
            tableModel.addTableModelListener(new TableModelListenerImple(changeListener));
        }
    }

    @Override
    public String getMatlabLiteral()
    {
        return fMatlabLiteral;
    }

    @Override
    public String getExternalLiteral()
    {
        return fExternalLiteral;
    }

    private class TableModelListenerImple implements TableModelListener
    {
        private ChangeListener fChangeListener;

        TableModelListenerImple(final ChangeListener changeListener)
        {
            fChangeListener = changeListener;
        }

        @Override
        public void tableChanged(final TableModelEvent e)
        {

            // The source is cast to ValueTableModel, so this listener only works on the model
            // registered in refresh.
            final ValueTableModel tableModel = (ValueTableModel)e.getSource();
            final int type = tableModel.getType();
            // A type of -1 skips the computation and the caller is never notified, but the
            // listener is still cleared below.
            if (type != -1)
            {
                try
                {
                    // Types 1, 4 and 0 pass true as the third argument to both conversions; every
                    // other type passes false.
                    fMatlabLiteral = ArrayUtils.arrayToMatlabConstructor(tableModel,
                                                                         type,
                                                                         (type == 1
                                                                          ||
                                                                          type == 4
                                                                          ||
                                                                          type == 0),
                                                                         tableModel.getClassName());
                    fExternalLiteral = ArrayUtils.arrayToTabbedConstructor(tableModel,
                                                                           type,
                                                                           (type == 1
                                                                            ||
                                                                            type == 4
                                                                            ||
                                                                            type == 0));
                    // Later table events still recompute the literals, but by then the listener
                    // has been cleared, so only the first completed refresh is reported.
                    if (fChangeListener != null)
                    {
                        fChangeListener.stateChanged(new AbstractSpreadsheetTable.TableModelChangeEvent(RefreshableVariableLiteral.this));
                    }
                }
                catch (OutOfMemoryError oome)
                {
                    // On OutOfMemoryError both literals become null, and the caller gets an event
                    // that carries the error instead.
                    fMatlabLiteral = fExternalLiteral = null;
                    if (fChangeListener != null)
                    {
                        fChangeListener.stateChanged(new AbstractSpreadsheetTable.TableModelChangeEvent(RefreshableVariableLiteral.this, oome));
                    }
                }
            }
            //Callback only required once.
            fChangeListener = null;
        }
    }

    /**
     * Copies without a selection observable, passing null through to populateClipboards.
     */
    public static void populateClipboardFromIdentifier(final VariableIdentifier variableIdentifier, final ChangeListener changeListener)
    {
        createFromIdentifier(variableIdentifier, new CopyChangeListener(variableIdentifier, changeListener, null));
    }

    /**
     * Same as the overload above, but the clipboard copy is given selectionObservable.
     */
    public static void populateClipboardFromIdentifier(final VariableIdentifier variableIdentifier, final ChangeListener changeListener, final SpreadsheetResultObservable selectionObservable)
    {
        createFromIdentifier(variableIdentifier, new CopyChangeListener(variableIdentifier, changeListener, selectionObservable));
    }

    private static class CopyChangeListener implements ChangeListener
    {
        private VariableIdentifier fIdentifier;
        private ChangeListener fChangeListener;
        private SpreadsheetResultObservable fObservable;

        CopyChangeListener(final VariableIdentifier identifier, final ChangeListener changeListener, final SpreadsheetResultObservable observable)
        {
            fIdentifier = identifier;
            fChangeListener = changeListener;
            fObservable = observable;
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            final RefreshableVariableLiteral variableLiteral = (RefreshableVariableLiteral)e.getSource();
            // Pairs the requested identifier with the computed literal; the clipboards are filled
            // before the caller's listener runs.
            final SimpleVariableDefinition variableDefinition = new SimpleVariableDefinition(fIdentifier, variableLiteral);
            variableDefinition.populateClipboards(fObservable);
            if (fChangeListener != null)
            {
                fChangeListener.stateChanged(e);
            }

        }
    }
}
