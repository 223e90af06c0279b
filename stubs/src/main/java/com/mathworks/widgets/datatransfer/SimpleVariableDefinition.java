// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;
import java.util.Collections;

/**
 * A variable on its way through the clipboard or a drag: its identifier and, when known, its
 * value as text.
 */
public class SimpleVariableDefinition implements Serializable
{
    private final VariableIdentifier fIdentifier;
    private final transient VariableLiteral fLiteral;

    public SimpleVariableDefinition(VariableIdentifier identifier)
    {
        this(identifier, null);
    }

    public SimpleVariableDefinition(VariableIdentifier identifier, VariableLiteral literal)
    {
        fIdentifier = identifier;
        fLiteral = literal;
    }

    public SimpleVariableDefinition(String name, String expression, VariableLiteral literal)
    {
        this(new VariableIdentifier(name, expression), literal);
    }

    public VariableIdentifier getVariableIdentifier()
    {
        return fIdentifier;
    }

    /** The variable's name (its expression when it has no name). */
    public String getVariable()
    {
        if (fIdentifier == null)
            return null;
        return fIdentifier.getVariable() != null ? fIdentifier.getVariable() : fIdentifier.getExpression();
    }

    /** The expression that yields the value, or null. */
    public String getExpression()
    {
        return fIdentifier == null ? null : fIdentifier.getExpression();
    }

    /** The value as the engine's constructor text, or null when unknown. */
    public String getLiteral()
    {
        return fLiteral == null ? null : fLiteral.getMatlabLiteral();
    }

    public VariableLiteral getVariableLiteral()
    {
        return fLiteral;
    }

    /** Puts this variable on the clipboards, as a variable list and as text. */
    public void populateClipboards()
    {
        populateClipboards(null);
    }

    public void populateClipboards(Object selectionObservable)
    {
        String text = fLiteral != null && fLiteral.getExternalLiteral() != null ? fLiteral.getExternalLiteral() : getVariable();
        Transferable t = MLDataFlavor.encodeSimpleVariableListFlavor(new SimpleVariableDefinition[] { this }, text);
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
        } catch (Exception e) {
            // no system clipboard (headless)
        }
        LOCAL.setContents(t, null);
    }

    /** The clipboard that holds the last variable list even where no system clipboard is. */
    public static final Clipboard LOCAL = new Clipboard("variables");
}
