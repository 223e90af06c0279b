/*
 * Chooses and names the preview selector that DataPreviewPanel places on its left side.
 * Spreadsheet contents get a spreadsheet selector bound to the import proxy; everything else gets
 * a text selector. The private constructor leaves only the static factory method.
 */
package com.mathworks.mde.dataimport;

public class DataPreviewWidgetBuilder {
    private DataPreviewWidgetBuilder() {
        
    }
    /**
     * Makes the widget
     * @param aIWC The import wizard contents
     * @param aImportProxy The import proxy
     * @return the new widget
     */
    public static DataPreviewSelector makeWidget(ImportWizardContents aIWC,
                                                 ImportProxy aImportProxy) {
        DataPreviewSelector selector = null;
        // Only the spreadsheet selector receives the proxy; the text selector is built without
        // one.
        if (aIWC.isSpreasheetFile()) {
            selector = buildSpreadsheetWidget(aImportProxy);
        } else {
            selector = buildTextWidget();
        }
        return selector;
    }
    
    private static DataPreviewSelector buildTextWidget() {
        DataPreviewSelector selector = new TextSelector();
        selector.setChildName("FilePreviewText");
        return selector;
    }
    
    private static DataPreviewSelector buildSpreadsheetWidget(ImportProxy aImportProxy) {
        DataPreviewSelector selector = new SpreadsheetSelector(aImportProxy);
        selector.setChildName("WorksheetSelector");
        return selector;
    }
    
    
}
