package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.RecordlistModelEvent;

/**
 * Abstract WhosRecordlistModel that handles the WhosInformation used for 
 * the basic information not inferred by the names and types of the fields.
 */

public abstract class WhosRecordlistModel extends VariableRecordlistModel {

    // Only keep one reference to the current data, replaced with each
    // query and announced to our listeners with an event.
    private ClassicWhosInformation fWhosInformation;

    protected WhosRecordlistModel() {
        fWhosInformation = ClassicWhosInformation.getInstance();
    }
    
    /**
     * The swap happens under fSemaphore, and the change event is fired after the lock is released.
     */
    protected void setWhosInformation(WhosInformation wi) {
        synchronized (fSemaphore) {
            fWhosInformation = ClassicWhosInformation.getInstance(wi);
        }
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    /**
     * Get the number of records in the model.
     * @return Record count.
     */
    public int getRecordCount() {
        return fWhosInformation.size();
    }

    /**
     * Return the actual value object for the field in the record requested.
     * @param row Record index.
     * @param column Column index.
     */
    public Object getValueAt(int row, int column) {
        Object result = null;
        if (column == NAME()) {
            result = fWhosInformation.getName(row);
        } else if (column == SIZE()) {
            result = fWhosInformation.getSize(row);
        } else if (column == BYTES()) {
            // Boxed as Long to match getFieldClass for BYTES. Columns not handled here return
            // null.
            result = new Long(fWhosInformation.getBytes(row));
        } else if (column == CLASS()) {
            result = fWhosInformation.getClass(row);
        }
        return result;
    }
}
