package com.mathworks.mlwidgets.array;

/**
 * Row sorting and transposing for a displayed variable; isRowSortable and isVariableTransposable
 * report whether the matching operation applies to this variable.
 */
public interface ITableController 
{

    /** Returns true if rows may be sorted for this variable.
     */
    public boolean isRowSortable();

    /** Sorts the given rows.
     *  @param rows The rows to sort.
     */
    public void sortRows( int[] rows );

    /** Indicates sort direction.
     */
    public enum SortDirection 
    {
        /** Indicates ascending sort direction.
         */
        ASCENDING,
        /** Indicates descending sort direction.
         */
        DESCENDING
    }

    /** Sorts the given rows in the given direction.
     *  @param rows The rows to sort.
     *  @param direction The direction to sort.
     */
    public void sortRows( int[] rows, SortDirection direction );

    /** Returns true if this variable can be transposed.
     */
    public boolean isVariableTransposable();

    /** Transposes this variable if possible.
     */
    public void transpose();

}
