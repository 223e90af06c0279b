/*
 * Renderer that builds its number formats when created and holds a flag for highlighting untreated
 * non-numeric cells, on by default.
 */
package com.mathworks.mlwidgets.importtool;

class WorksheetCellRenderer extends ImportCellRenderer {

    protected boolean fHighlightUnreatedNonNumeric = true;

    WorksheetCellRenderer() {
        // create the number formats
        createFormats();
    }

    void setHighlightUntreatedNonNumeric(boolean highlight) {
        fHighlightUnreatedNonNumeric = highlight;
    }
}
