package com.mathworks.mlwidgets.importtool;

/**
 * This class extends the ImportToolstripTab class for worksheet imports.
 */
public class WorksheetToolstripTab extends ImportToolstripTab {

    /*
     * Constructor, configures code generation and initializes the tab
     */
    WorksheetToolstripTab(String tabID, boolean showCodeGeneration, String genericControlGroup) {
        // Code-generation visibility is set before init so the tab is built with it in place.
        super();

        setShowCodeGeneration(showCodeGeneration);
        init(tabID, genericControlGroup,
                ImportTable.usingReadtableSpreadsheet(false));
    }

}
