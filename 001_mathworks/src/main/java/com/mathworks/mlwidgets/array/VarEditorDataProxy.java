package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

import java.util.List;

/**
 * Interface to define the contract for VarEditor data source proxies
 */
public interface VarEditorDataProxy {

    /**
     * gets the column names and metadata for this Variable
     * @param variable the variable name
     * @return the column names and metadata
     */
    Object getColumnNamesAndMetaData(String variable);

    /**
     * renames a column in a dataset
     * @param variable the variable to change
     * @param column column number in the dataset (0 indexed)
     * @param name String containing the new name
     * @param fUndoManager the WorkspaceUndoManager to use
     */
    void renameColumn(WorkspaceVariable variable, int column, String name, WorkspaceUndoManager fUndoManager);

    /**
     * renames a row in a dataset
     * @param variable the variable to change
     * @param row row number in the dataset (0 indexed)
     * @param name String containing the new name
     * @param fUndoManager the WorkspaceUndoManager to use
     */
    void renameRow(WorkspaceVariable variable, int row, String name, WorkspaceUndoManager fUndoManager);

    /**
     * set a metadata value in a dataset
     * @param variable the variable to change
     * @param column column number in the dataset (0 indexed)
     * @param indexInMetadataList index into the metadata list in Matlab
     * @param metaDataEntry String to place into the metadata
     * @param fUndoManager the WorkspaceUndoManager to use
     */
    void setMetadata(WorkspaceVariable variable, int column, String indexInMetadataList,
                     String metaDataEntry, WorkspaceUndoManager fUndoManager);

    /**
     * Each int array in ranges is one span of columns to delete; all the spans are removed in one
     * call with the given undo manager.
     */
    void deleteTableObjectColumns(WorkspaceVariable tablevar, List<int[]> ranges, WorkspaceUndoManager undoManager);

    void deleteTableObjectRows(WorkspaceVariable tablevar, List<int[]> ranges, WorkspaceUndoManager undoManager);

    /**
     * Moves the column at the given index to the given position as one undoable change.
     */
    void moveColumn(WorkspaceVariable variable, int column, int position, WorkspaceUndoManager undoManager);

    /**
     * sortDirections gives one direction per sort key; sortRowNames also orders by the row names.
     */
    void sort(WorkspaceVariable variable, String[] sortDirections, boolean sortRowNames, WorkspaceUndoManager undoManager);

    /**
     * Creates a new named variable in the underlying Matlab workspace.
     * @param variable
     * @param params
     * @param rowExtents
     * @param colExtents
     * @param undoManager
     */
    void createNewVariable(WorkspaceVariable variable, INewVariableProvider.CreationParams params,
                            List<int[]> rowExtents, List<int[]> colExtents, WorkspaceUndoManager undoManager);

    /**
     * Clears the cells where rowExtents and colExtents intersect; the variable itself is kept.
     */
    void clearRegion(WorkspaceVariable variable, List<int[]> rowExtents, List<int[]> colExtents, WorkspaceUndoManager undoManager);
}
