/*
 * Turns the datetime table into a read-only calendarDuration view: sorting is reported off and its
 * hooks do nothing, no cell accepts edits, clearing contents is disabled, and extraction uses
 * calendarDuration keys.
 */
package com.mathworks.mlwidgets.array;

/**
 * Implementation of the table that displays calendarDuration arrays; it is
 * read-only and cannot be sorted.
 *
 */
public class CalendarDurationTable extends DatetimeTable {

    public CalendarDurationTable(final TabularObjectTableModel model) {
        super(model);
        // Set after super(model) so it overrides whatever the parent constructor chose.
        fSupportsClearContents = false;
    }

    @Override
    public boolean isSortEnabled() {
        return false;
    }

    /**
     * Left empty so a sort request leaves the row order unchanged.
     */
    @Override
    void sortAscending() {        
    }

    @Override
    void sortDescending() {     
    }

    @Override
    public boolean isCellEditable(final int row, final int column){
        return false;
    }

    @Override
    protected ExtractVariableAction getExtractVariableAction() {
        return createExtractionItemSpecificToTable(
            "calendarDuration.newCalendarDuration", "CalendarDurationTable:newCalendarDurationArray");
    }

}
