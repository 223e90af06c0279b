/*
 * Backs the variable record list with a ClassicWhosInformation snapshot built from a
 * WhosInformation. The snapshot is swapped under fSemaphore and a change event follows, and the
 * row getters read the current snapshot. getValueAt maps each column accessor to the matching
 * getter, boxing bytes as Long; an unmatched column gives null.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.RecordlistModelEvent;

/**
 * WhosRecordlistModel is a RecordlistModel that contains information about
 * the MATLAB workspace.
 */
public abstract class WhosRecordlistModel extends VariableRecordlistModel
{

    protected WhosRecordlistModel()
    {
        super();
    }
    
    /**
     * The event fires after the lock is released, so listeners run without holding fSemaphore.
     */
    protected void setWhosInformation(final WhosInformation workspaceInformation)
    {
        synchronized (fSemaphore) {
            fWhosInformation = ClassicWhosInformation.getInstance(workspaceInformation);
        }
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }
    
    public int getRecordCount()
    {
        return fWhosInformation.size();
    }
    
    public long[] getDimensions(int row) 
    {
        return fWhosInformation.getDimensions(row);
    }
    
    public boolean isSparse(int row) {
        return fWhosInformation.isSparse(row);
    }
    
    public boolean isComplex(int row) {
        return fWhosInformation.isComplex(row);
    }
    
    public Object getValueAt(int rowNumber, int columnNumber)
    {
        Object value = null;
        
        if (columnNumber == NAME()) {
            value = fWhosInformation.getName(rowNumber);
        } else if (columnNumber == SIZE()) {
            value = fWhosInformation.getSize(rowNumber);
        } else if (columnNumber == BYTES()) {
            value = new Long(fWhosInformation.getBytes(rowNumber));
        } else if (columnNumber == CLASS()) {
            value = fWhosInformation.getClass(rowNumber);
        }

        return value;
    }

    /**
     * Being volatile lets readers that take no lock see the newest snapshot reference.
     */
    private volatile ClassicWhosInformation fWhosInformation = ClassicWhosInformation.getInstance();

}
