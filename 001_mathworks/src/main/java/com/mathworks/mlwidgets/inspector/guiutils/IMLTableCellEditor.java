package com.mathworks.mlwidgets.inspector.guiutils;

/**
 * <p>Custom cell editors intended for use in {@link MLTable} must implement this interface.</p>
 */
public interface IMLTableCellEditor {

    /**
     * <p>Stop any editing that happens in the GUI.</p>
     *
     * @param approve determine whether to accept or abort the editing.
     */
    public abstract void stopCellEditing(boolean approve);
}
