/*
 * Provides a four-column record list of workspace variables: name, size, bytes and class. Headings
 * come from the workspace resource bundle, and each row's icon comes from its class text.
 * Subclasses supply getValueAt and can move columns by overriding the NAME(), SIZE(), BYTES() and
 * CLASS() accessors. Copying formats the selected cells with a shared editing formatter, joins
 * them with ", " and puts the text on the clipboard. A name-column copy also adds a serialized
 * variable-list flavor and starts a MATLAB worker that reports back to the observer;
 * WorkspaceClipboardOwner sends a clearstoredworkspacevariables call when ownership is lost.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableLiteral;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.recordlist.IVirtualRecordContainer;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * VariableRecordlistModel is a RecordlistModel that contains functionality
 * common to record lists of MATLAB workspace variables.
 */
public abstract class VariableRecordlistModel extends AbstractRecordlistModel
    implements IRecordIconProvider, IGenericNameSupplier, IVirtualRecordContainer
{

    /**
     * Headings are stored at the fixed private slots 0 to 3 of fFieldNames, not at the positions
     * the overridable accessors return.
     */
    protected VariableRecordlistModel()
    {
        super();
        ResourceBundle bundle = WorkspaceResources.getBundle();
        fFieldNames[NAME] = bundle.getString("fieldname.name");
        fFieldNames[SIZE] = bundle.getString("fieldname.size");
        fFieldNames[BYTES] = bundle.getString("fieldname.bytes");
        fFieldNames[CLASS] = bundle.getString("fieldname.class");
    }

    /**
     * Only the column at BYTES() is typed Long, matching the Long that WhosRecordlistModel returns
     * for bytes; every other index, including ones out of range, reports String.
     */
    public Class getFieldClass(int index)
    {
        if (index == BYTES()) {
            return Long.class;
        } else {
            return String.class;
        }
    }

    /**
     * Stays four even when a subclass remaps the column accessors.
     */
    public int getFieldCount()
    {
        return 4;
    }

    /**
     * Matching goes through the accessors, so a moved column still gets its heading from the fixed
     * slot; an index that matches none gives an empty string.
     */
    public String getFieldName(int index)
    {
        if (index == NAME()) {
            return fFieldNames[NAME];
        } else if (index == SIZE()) {
            return fFieldNames[SIZE];
        } else if (index == BYTES()) {
            return fFieldNames[BYTES];
        } else if (index == CLASS()) {
            return fFieldNames[CLASS];
        } else {
            return "";
        }
    }

    public int getPrimaryFieldIndex()
    {
        return NAME();
    }

    /**
     * WhosRecordlistModel holds this lock while it swaps in new workspace data.
     */
    public Object getSemaphore()
    {
        return fSemaphore;
    }

    public int getPresortFieldIndex()
    {
        return NAME();
    }

    public int getPresortFieldOrder()
    {
        return 0;
    }

    /**
     * The row's class text picks the icon, so a row whose class column reads "double" gets
     * WorkspaceIcon's icon for "double".
     */
    public Icon getRecordIcon(int row)
    {
        String className = (String)getValueAt(row, CLASS());
        return WorkspaceIcon.getIcon(className);
    }

    public int getMaxIconHeight()
    {
        return WorkspaceIcon.getMaxIconHeight();
    }

    public String getGenericNameSingular()
    {
        ResourceBundle bundle = WorkspaceResources.getBundle();
        return bundle.getString("variable.singular");
    }

    public String getGenericNamePlural()
    {
        ResourceBundle bundle = WorkspaceResources.getBundle();
        return bundle.getString("variable.plural");
    }

    /**
     * Any nonempty selection counts as copyable; the rows themselves are not inspected.
     */
    public boolean areRecordsCopyable(int[] recordNumbers)
    {
        return recordNumbers.length > 0;
    }

    public void copyRecords(int[] recordNumbers, ICopyingObserver observer)
    {
        copyRecords(recordNumbers, NAME(), observer);
    }

    public void copyRecords(int[] recordNumbers, final int columnNumber,
                            final ICopyingObserver observer)
    {
        // The token from copyingStarted is kept for copyingCompleted, which only the name-column
        // path calls.
        final int start = observer.copyingStarted(recordNumbers);
        final StringBuilder buffer = new StringBuilder();
        // In the first pass each cell goes through the shared editing formatter, and a null result
        // becomes "", so neither the joined text nor the definitions hold null.
        String[] stringyValues = new String[recordNumbers.length];
        for (int i = 0; i < recordNumbers.length; i++) {
            Object value = sEditingFormatter.format(getValueAt(recordNumbers[i], columnNumber));
            if (value != null) {
                stringyValues[i] = value.toString();
            } else {
                stringyValues[i] = "";
            }
        }
        // In the second pass the values are joined with ", " and one definition is built per
        // value, using the same text as identifier and as both literals; names a and b give "a,
        // b".
        SimpleVariableDefinition[] varDefs = new SimpleVariableDefinition[recordNumbers.length];
        for (int i = 0; i < stringyValues.length; i++) {
            buffer.append(stringyValues[i]);
            if ( i + 1 < stringyValues.length) {
                buffer.append(", ");
            }
            varDefs[i] = new SimpleVariableDefinition(new VariableIdentifier(stringyValues[i],
                                                                             stringyValues[i],
                                                                             0),
                                                      new WorkspaceVariableLiteral(stringyValues[i],
                                                                                   stringyValues[i]));
        }

        WorkspaceClipboardOwner defaultClipboardOwner = new WorkspaceClipboardOwner();
        // For the name column, a combined transferable offers both the serialized variable-list
        // flavor and plain text.
        if(columnNumber == NAME()) {
            String simpleString = buffer.toString();
            Transferable[] allFlavors = new Transferable[3];
            allFlavors[0] = MLDataFlavor.encodeSerializedVariableListFlavor(varDefs);
            allFlavors[1] = new StringSelection(simpleString);
            Transferable editorModeTransferable = MJTransferable.getCombinedTransferable(allFlavors);

            // When MATLAB is unavailable this returns before the clipboard is touched, so nothing
            // is copied and copyingCompleted is not called.
            if (!Matlab.isMatlabAvailable()) {
                return;
            }

            // On X Windows the text also goes into the X selection, alongside the regular
            // clipboard.
            if(PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(simpleString);
            }
            MJClipboard.getMJClipboard().setContents(editorModeTransferable,
                                                     editorModeTransferable,
                                                     defaultClipboardOwner);
            // The names are recovered by splitting the joined text and passed twice; "a, b" gives
            // {"a", "b"} for both arguments.
            WorkspaceCommands.SerializingMatlabWorker worker =
                new WorkspaceCommands.SerializingMatlabWorker(
                    new Object[]{ WorkspaceCommands.WhichCall.copyworkspacevariables,
                                  simpleString.split(", "),
                                  simpleString.split(", ")}) {
                    // When the worker finishes, this runs on the event dispatch thread and hands
                    // the observer the start token together with the bundle's "error.copy" text.
                    public void runOnAWTEventDispatchThread(Object evt)
                    {
                        observer.copyingCompleted(start,
                                                  WorkspaceResources.getBundle().getString("error.copy"));
                    }};
            worker.start();
        } else {
            // For any other column only plain text is set: no worker runs and copyingCompleted is
            // not called.
            if(PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(buffer.toString());
            }
            MJClipboard.getMJClipboard().setContents(buffer.toString(), defaultClipboardOwner);
        }
    }

    /**
     * Calculation is blocked for rows whose class text begins with "(unassigned)".
     */
    public boolean blockCalculation(int row)
    {
        return isUnassignedClass(row);
    }

    protected boolean isUnassignedClass(int row)
    {
        String className = (String)getValueAt(row, CLASS());
        return className.startsWith("(unassigned)");
    }

    /**
     * Orders size strings such as "3x4" by comparing each dimension as an integer.
     */
    public static class SizeStringComparator implements Comparator<String>
    {
        public int compare(String s1, String s2)
        {
            // Null sorts before any string, and two nulls are equal.
            if (s1 == null && s2 == null) {
                return 0;
            } else if (s1 == null) {
                return -1;
            } else if (s2 == null) {
                return 1;
            }

            // "2x10" against "2x9" has equal first parts and 10 > 9, so it gives 1 where plain
            // string order would give -1. "2x3" against "2x3x4" has an equal common prefix, so the
            // shorter one comes first with -1.
            int comp;
            try {
                String[] arr1 = s1.split("x");
                String[] arr2 = s2.split("x");
                int count = arr1.length < arr2.length ? arr1.length : arr2.length;
                comp = 0;
                for(int i = 0; i < count; i++) {
                    if(Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                        comp = -1;
                        break;
                    } else if(Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                        comp = 1;
                        break;
                    }
                }
                if(comp == 0) {
                    if(arr1.length < arr2.length) {
                        comp = -1;
                    } else if(arr2.length < arr1.length) {
                        comp = 1;
                    }
                }
            } catch (Exception e) {
                // If any part is not an integer, parseInt throws and the strings fall back to
                // plain string order, reduced to -1, 0 or 1.
                comp = Integer.signum(s1.compareTo(s2));
            }

            return comp;
        }

        public boolean equals(Object obj)
        {
            // The comparator has no state, so every instance equals every other.
            return obj instanceof SizeStringComparator;
        }
    }

    public static class WorkspaceClipboardOwner implements ClipboardOwner
    {

        /**
         * If the clipboard now offers the serialized variable-list flavor, each old-content flavor
         * of that MIME type collects the variable names from the clipboard's current contents and
         * sends them with clearstoredworkspacevariables. Otherwise the call is sent with no names.
         * Any exception is swallowed.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents)
        {
            try {
                if(clipboard.isDataFlavorAvailable(MLDataFlavor.serializedVariableListFlavor)) {
                    String mineType = "application/x-matlab-serialized-variable-list";
                    Transferable tr = contents;
                    DataFlavor[] ad = tr.getTransferDataFlavors();
                    DataFlavor[] flavors = ad;
                    int flavorCount = flavors.length;
                    for(int flavorIndex = 0; flavorIndex < flavorCount; flavorIndex++) {
                        DataFlavor d = flavors[flavorIndex];
                        if(d.isMimeTypeEqual(mineType)) {
                            StringBuilder varList = new StringBuilder();
                            DataFlavor[] sfs = clipboard.getAvailableDataFlavors();
                            DataFlavor[] availableFlavors = sfs;
                            int availableCount = availableFlavors.length;
                            int availableIndex = 0;
                            // A plain loop over the available flavors: each one with the matching
                            // MIME type decodes the current clipboard contents and appends every
                            // variable followed by ", ".
                            do {
                                if(availableIndex >= availableCount) {
                                    break;
                                }
                                DataFlavor d2 = availableFlavors[availableIndex];
                                if(d2.isMimeTypeEqual(mineType)) {
                                    SimpleVariableDefinition[] svl = MLDataFlavor.decodeSerializedVariableListFlavor(clipboard.getContents(null));
                                    if(svl != null) {
                                        SimpleVariableDefinition[] definitions = svl;
                                        int definitionCount = definitions.length;
                                        for(int definitionIndex = 0; definitionIndex < definitionCount; definitionIndex++) {
                                            SimpleVariableDefinition var = definitions[definitionIndex];
                                            varList.append(var.getVariable());
                                            varList.append(", ");
                                        }
                                    }
                                }
                                availableIndex++;
                            } while(true);
                            // split drops trailing empty strings, so the collected "a, b, "
                            // becomes {"a", "b"}.
                            WorkspaceCommands.SerializingMatlabWorker.callSerializedWorker(new Object[] {
                                WorkspaceCommands.WhichCall.clearstoredworkspacevariables,
                                varList.toString().split(", ")});
                        }
                    }
                } else {
                    WorkspaceCommands.SerializingMatlabWorker.callSerializedWorker(new Object[] {
                        WorkspaceCommands.WhichCall.clearstoredworkspacevariables});
                }
            } catch(Exception ignore) {
            }
        }
    }

    /**
     * Holds a MATLAB literal and an external literal; copyRecords passes the same cell text for
     * both.
     */
    public static class WorkspaceVariableLiteral implements VariableLiteral
    {

        public WorkspaceVariableLiteral(String matlabLiteral, String externalLiteral)
        {
            fMatlabLiteral = matlabLiteral;
            fExternalLiteral = externalLiteral;
        }

        public String getMatlabLiteral()
        {
            return fMatlabLiteral;
        }

        public String getExternalLiteral()
        {
            return fExternalLiteral;
        }

        private String fMatlabLiteral;
        private String fExternalLiteral;
    }

    /**
     * These accessors are public and overridable, so subclasses can insert columns; the names in
     * fFieldNames stay at the fixed positions below.
     */
    public int NAME()
    {
        return NAME;
    }

    public int SIZE()
    {
        return SIZE;
    }

    public int BYTES()
    {
        return BYTES;
    }

    public int CLASS()
    {
        return CLASS;
    }

    /**
     * Sized to match getFieldCount and indexed only by the private constants below.
     */
    private String fFieldNames[] = new String[4];
    private static final int NAME = 0;
    private static final int SIZE = 1;
    private static final int BYTES = 2;
    private static final int CLASS = 3;
    
    protected Object fSemaphore = new Object();
    /**
     * Built once when the class loads and shared by every instance; copyRecords runs every copied
     * cell through it.
     */
    protected static final Formatter sEditingFormatter = FormatIdentifier.getDefaultInstance().getEditorIdentifier().getFormatter();
}
