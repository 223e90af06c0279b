// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

/** The printing and clearing actions of a view, found through the interfaces it implements. */
public class SpreadsheetActions {

    private SpreadsheetActions() {
    }

    public static Action getPrintAction(Object owner) {
        return owner instanceof IPrintingOpProvider ? ((IPrintingOpProvider) owner).getPrintAction() : null;
    }

    public static Action getPrintSelectionAction(Object owner) {
        return owner instanceof IPrintingOpProvider ? ((IPrintingOpProvider) owner).getPrintSelectionAction() : null;
    }

    public static Action getPageSetupAction(Object owner) {
        return owner instanceof IPrintingOpProvider ? ((IPrintingOpProvider) owner).getPageSetupAction() : null;
    }

    public static Action getClearContentsAction(Object owner) {
        return owner instanceof ISelectionOpProvider ? ((ISelectionOpProvider) owner).getClearContentsAction() : null;
    }
}
