/*
 * Base record-list model for variable tables with four fields: name, size, bytes and class. Their
 * localized titles are read once in the constructor. Field indices come from overridable methods,
 * so getFieldName and getFieldClass follow a subclass that shifts them. It also supplies a
 * per-record icon chosen by the class field, singular and plural names for variables, and copying
 * of one field of the selected records to the system clipboard as comma-separated text.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Abstract class that updates descriptions from the resource bundle and
 * implements some behaviors of recordlists for display in the workspace.
 */
public abstract class VariableRecordlistModel extends AbstractRecordlistModel
                                              implements IRecordIconProvider,
                                                         IGenericNameSupplier
    {
    
    /**
     * These are methods rather than constants so subclasses can insert fields;
     * MatlabWorkspaceModel shifts every index after NAME by one.
     */
    public int NAME()   { return 0; }
    public int SIZE()   { return 1; }
    public int BYTES()  { return 2; }
    public int CLASS()  { return 3; }
    
    /**
     * Slots follow the fixed order name, size, bytes, class, whatever values the index methods
     * return.
     */
    private String[] fFieldNames = new String[4];
    
    
    /**
     * Handed out by getSemaphore; nothing in this class locks on it.
     */
    protected Object fSemaphore = new Object();
    
    /**
     * Shared by all instances and used to turn cell values into their edit-string form for
     * copying.
     */
    protected static final Formatter sEditingFormatter =
                FormatIdentifier.getDefaultInstance().getEditorIdentifier().getFormatter();
    
    /**
     * Loads the localized field names from the resource bundle.
     */
    protected VariableRecordlistModel()
        {
        super();
        ResourceBundle bundle = WorkspaceResources.getBundle();
        fFieldNames[0] = bundle.getString("fieldname.name");
        fFieldNames[1] = bundle.getString("fieldname.size");
        fFieldNames[2] = bundle.getString("fieldname.bytes");
        fFieldNames[3] = bundle.getString("fieldname.class");
        }
    
    /**
     * Only BYTES() reports Long, matching the long byte counts in WhosInformation; every other
     * index reports String.
     */
    public Class getFieldClass(final int field)
        {
        if(field == BYTES())
            {
            return(Long.class);
            }
        return(String.class);
        }
    
    public int getFieldCount()
        {
        return(4);
        }
    
    /**
     * Compares against the overridable index methods, so in a subclass the titles land on the
     * shifted indices. An index matching none returns an empty string.
     */
    public String getFieldName(final int column)
        {
        if(column == NAME())
            {
            return(fFieldNames[0]);
            }
        if(column == SIZE())
            {
            return(fFieldNames[1]);
            }
        if(column == BYTES())
            {
            return(fFieldNames[2]);
            }
        if(column == CLASS())
            {
            return(fFieldNames[3]);
            }
        return("");
        }
    
    public int getPrimaryFieldIndex()
        {
        return NAME();
        }
    
    public Object getSemaphore()
        {
        return(fSemaphore);
        }
    
    public int getPresortFieldIndex()
        {
        return NAME();
        }
    
    public int getPresortFieldOrder()
        {
        return 0;
        }
    
    //
    // IRecordIconProvider methods
    //
    
    public Icon getRecordIcon(int recordID)
        {
        // Assumes the class cell holds a String, which is passed to WorkspaceIcon to pick the
        // icon.
        return(WorkspaceIcon.getIcon((String) getValueAt(recordID, CLASS())));
        }
    
    public int getMaxIconHeight()
        {
        return(WorkspaceIcon.getMaxIconHeight());
        }
    
    public String getGenericNameSingular()
        {
        return WorkspaceResources.getBundle().getString("variable.singular");
        }
    
    public String getGenericNamePlural()
        {
        return WorkspaceResources.getBundle().getString("variable.plural");
        }
    
    public boolean areRecordsCopyable(final int[] recordIds)
        {
        return recordIds.length > 0;
        }
    public void copyRecords(final int[] recordIds, final ICopyingObserver observer)
        {
        copyRecords(recordIds, NAME(), observer);
        }
    
    /**
     * Builds the text from the given field of each record, in the order of recordIds. For example,
     * three records whose name cells are a, b and c give "a, b, c".
     */
    public void copyRecords(final int[] recordIds, final int field, final ICopyingObserver observer)
        {
        // Start the copy; call the observer to approve:
        int response = observer.copyingStarted(recordIds);
        
        // Turn the values into their string representation, separated by commas,
        // then copy into the system clipboard.  Just copy the edit string.
        StringBuilder sb = new StringBuilder();
        String[] tmp = new String[recordIds.length];
        for(int i=0; i<recordIds.length; i++)
            {
            final Object val = getValueAt(recordIds[i], field);
            final CharSequence seq = sEditingFormatter.format(val);
            // A value the formatter turns into null becomes an empty string, keeping its place
            // between separators.
            if(seq != null)
                {
                tmp[i] = seq.toString();
                }
            else
                {
                tmp[i] = "";
                }
            }
        for(int i=0; i<tmp.length; i++)
            {
            sb.append(tmp[i]);
            // The separator goes only between entries, so there is no trailing comma, and an empty
            // selection copies an empty string.
            if(i+1 < tmp.length)
                {
                sb.append(", ");
                }
            }
        
        // Copy to the system clipboard, without a clipboard owner.
        Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection str = new StringSelection(sb.toString());
        // With a null owner, nothing is notified when the clipboard is later overwritten.
        board.setContents(str, null);
        
        // Then report completion to the observer:
        observer.copyingCompleted(response, WorkspaceResources.getBundle().getString("error.copy"));
        }
    }
