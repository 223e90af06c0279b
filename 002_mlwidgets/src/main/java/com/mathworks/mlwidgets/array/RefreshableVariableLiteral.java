/*
 * Computes literal text for a variable's value asynchronously and can use it to fill the
 * clipboards. Each refresh builds a fresh value model for the identifier's expression, registers a
 * listener, and asks the model to update. On the first table change, the listener derives a
 * constructor-style literal and a tab-separated literal, unless the model's type is -1. It then
 * notifies the supplied change listener at most once. populateClipboardFromIdentifier wraps the
 * caller's listener so the clipboards are filled from these literals before the caller hears of
 * the change.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableLiteral;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RefreshableVariableLiteral
    implements VariableLiteral
{
    private VariableIdentifier fIdentifier;

    /**
     * Both literals stay empty until a change arrives with a type other than -1, so early readers
     * get empty strings.
     */
    private String fMatlabLiteral = "";  //$NON-NLS-1$
    private String fExternalLiteral = "";  //$NON-NLS-1$

    private RefreshableVariableLiteral(final VariableIdentifier identifier)
    {
        fIdentifier = identifier;
    }

    public static void createFromIdentifier(final VariableIdentifier identifier,
                                            final ChangeListener listener)
    {
        new RefreshableVariableLiteral(identifier).refresh(listener);
    }

    public void refresh(final ChangeListener changeListener)
    {
        // A new model per refresh means earlier refreshes share no listener state with this one.
        final ValueTableModel tml = new ValueTableModel(fIdentifier.getExpression(), false);
        tml.addTableModelListener(new TML(changeListener));
        // Data arrives later through the listener, so the literals are not ready when refresh
        // returns.
        tml.updateData();
    }

    public String getMatlabLiteral()
    {
        return fMatlabLiteral;
    }

    public String getExternalLiteral()
    {
        return fExternalLiteral;
    }

    private class TML
        implements TableModelListener
    {
        private ChangeListener lCL;

        TML(final ChangeListener changeListener)
        {
            lCL = changeListener;
        }

        public void tableChanged(final TableModelEvent evt)
        {
            final ValueTableModel tml = (ValueTableModel)evt.getSource();
            final int type = tml.getType();
            // A type of -1 leaves the previous literals in place, yet the listener below is still
            // notified.
            if (type != -1) {
                // The last argument is true only when the type equals 1, and the same flag is
                // passed to the tabbed form.
                fMatlabLiteral =
                        ArrayUtils.arrayToMatlabConstructor(tml, type, (type == 1));
                fExternalLiteral =
                        ArrayUtils.arrayToTabbedConstructor(tml, (type == 1));
            }
            if (lCL != null) {
                lCL.stateChanged(new ChangeEvent(RefreshableVariableLiteral.this));
            }
            // Later events from the same model still recompute the literals but notify nobody.
            lCL = null; //Only listen once...
        }
    }

    public static void populateClipboardFromIdentifier(final VariableIdentifier identifier,
                                                       final ChangeListener cl)
    {
        RefreshableVariableLiteral.createFromIdentifier(identifier,
                                                        new CopyChangeListener(identifier, cl));
    }

    private static class CopyChangeListener
        implements ChangeListener
    {
        private VariableIdentifier lIdentifier;
        private ChangeListener     lChangeListener;

        CopyChangeListener(final VariableIdentifier identifier,
                           final ChangeListener changeListener)
        {
            lIdentifier     = identifier;
            lChangeListener = changeListener;
        }

        public void stateChanged(final ChangeEvent evt)
        {
            final RefreshableVariableLiteral r = (RefreshableVariableLiteral)evt.getSource();
            // The clipboards are populated before the caller's listener runs, so that listener
            // sees them already filled.
            new SimpleVariableDefinition(lIdentifier, r).populateClipboards();
            if (lChangeListener != null) {
                lChangeListener.stateChanged(evt);
            }
        }
    }

}
