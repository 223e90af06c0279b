/*
 * Copies an object variable to the clipboards once its literal text has been computed.
 * populateClipboardFromObjectIdentifier starts a refresh and gives it a CopyChangeListener. That
 * listener wraps the finished literal in an ObjectVariableDefinition, fills the clipboards, then
 * passes the same event on to the caller's listener if there is one.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableLiteral;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefreshableObjectVariableLiteral extends RefreshableVariableLiteral
{
    RefreshableObjectVariableLiteral(final ObjectIdentifier objectIdentifier)
    {
        super(objectIdentifier);
    }

    public static void populateClipboardFromObjectIdentifier(final ObjectIdentifier objectIdentifier, final ChangeListener changeListener)
    {
        createFromIdentifier(objectIdentifier, new CopyChangeListener(objectIdentifier, changeListener));
    }

    public static class ObjectVariableDefinition extends SimpleVariableDefinition
    {
        /**
         * Kept with its own type so getObjectIdentifier can return it without a cast.
         */
        private ObjectIdentifier iObjectIdentifier;

        ObjectVariableDefinition(final ObjectIdentifier objectIdentifier, final VariableLiteral variableLiteral)
        {
            super(objectIdentifier, variableLiteral);
            iObjectIdentifier = objectIdentifier;
        }

        public ObjectIdentifier getObjectIdentifier()
        {
            return iObjectIdentifier;
        }
    }

    private static class CopyChangeListener implements ChangeListener
    {
        private ObjectIdentifier fObjectIdentifier;
        private ChangeListener fChangeListener;

        CopyChangeListener(final ObjectIdentifier objectIdentifier, final ChangeListener changeListener)
        {
            fObjectIdentifier = objectIdentifier;
            fChangeListener = changeListener;
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // The event source must be the RefreshableVariableLiteral that finished refreshing;
            // any other source fails this cast.
            final RefreshableVariableLiteral variableLiteral = (RefreshableVariableLiteral)e.getSource();
            final ObjectVariableDefinition variableDefinition = new ObjectVariableDefinition(fObjectIdentifier, variableLiteral);
            // The clipboards are filled before the caller is told, so the caller's listener sees
            // them already populated.
            variableDefinition.populateClipboards();
            if (fChangeListener != null)
            {
                fChangeListener.stateChanged(e);
            }
        }
    }
}
