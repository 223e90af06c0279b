// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The transfer flavors of variables: a list of SimpleVariableDefinition (in this program), a
 * serialized list of them (across programs), and a list of MAT file variable references.
 */
public class MLDataFlavor
{
    public static final DataFlavor simpleVariableListFlavor = flavor("simpleVariableList");
    public static final DataFlavor serializedVariableListFlavor = flavor("serializedVariableList");
    public static final DataFlavor matReferenceListFlavor = flavor("matReferenceList");

    private MLDataFlavor()
    {
    }

    private static DataFlavor flavor(String name)
    {
        return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", name);
    }

    public static Transferable encodeSimpleVariableListFlavor(SimpleVariableDefinition[] definitions)
    {
        StringBuilder sb = new StringBuilder();
        for (SimpleVariableDefinition d : definitions)
            sb.append(sb.length() == 0 ? "" : ", ").append(d.getVariable());
        return encodeSimpleVariableListFlavor(definitions, sb.toString());
    }

    static Transferable encodeSimpleVariableListFlavor(SimpleVariableDefinition[] definitions, String text)
    {
        return new ListTransferable(simpleVariableListFlavor, new ArrayList<Object>(Arrays.asList(definitions)), text);
    }

    public static Transferable encodeSerializedVariableListFlavor(SimpleVariableDefinition[] definitions)
    {
        return new ListTransferable(serializedVariableListFlavor, new ArrayList<Object>(Arrays.asList(definitions)), null);
    }

    public static SimpleVariableDefinition[] decodeSimpleVariableListFlavor(Transferable t)
            throws UnsupportedFlavorException, IOException
    {
        return decode(t, simpleVariableListFlavor, new SimpleVariableDefinition[0]);
    }

    public static SimpleVariableDefinition[] decodeSerializedVariableListFlavor(Transferable t)
            throws UnsupportedFlavorException, IOException
    {
        return decode(t, serializedVariableListFlavor, new SimpleVariableDefinition[0]);
    }

    public static MATFileVariableReference[] decodeMatReferenceListFlavor(Transferable t)
            throws UnsupportedFlavorException, IOException
    {
        return decode(t, matReferenceListFlavor, new MATFileVariableReference[0]);
    }

    private static <T> T[] decode(Transferable t, DataFlavor f, T[] empty)
            throws UnsupportedFlavorException, IOException
    {
        if (t == null || !t.isDataFlavorSupported(f))
            return null;
        return ((List<?>) t.getTransferData(f)).toArray(empty);
    }

    private static class ListTransferable implements Transferable
    {
        private final DataFlavor fFlavor;
        private final List<Object> fList;
        private final String fText;

        ListTransferable(DataFlavor flavor, List<Object> list, String text)
        {
            fFlavor = flavor;
            fList = list;
            fText = text;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            return fText == null ? new DataFlavor[] { fFlavor } : new DataFlavor[] { fFlavor, DataFlavor.stringFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return Arrays.asList(getTransferDataFlavors()).contains(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (flavor.equals(fFlavor))
                return fList;
            if (fText != null && flavor.equals(DataFlavor.stringFlavor))
                return fText;
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /** Command Window text with its prompts removed. */
    public static final DataFlavor cwPromptlessStringFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.String", "cwPromptlessString");

    /** The variable names of a variable list, comma separated. */
    public static String getSimpleVariableStringRepresentation(Transferable t) throws UnsupportedFlavorException, IOException {
        SimpleVariableDefinition[] defs = decodeSimpleVariableListFlavor(t);
        StringBuilder sb = new StringBuilder();
        if (defs != null) for (SimpleVariableDefinition d : defs) sb.append(sb.length() == 0 ? "" : ", ").append(d.getVariable());
        return sb.toString();
    }

    /** Data carrying references to variables in MAT-files. */
    public static Transferable encodeMatReferenceListFlavor(MATFileVariableReference[] references)
    {
        return new ListTransferable(matReferenceListFlavor, new ArrayList<Object>(Arrays.asList(references)), null);
    }
}
