/*
 * Prints a workspace RecordlistTable through MultiHeaderSpreadsheetPrinter, taking the title and
 * subheader from the workspace resource bundle. It also opens the page setup dialog under the same
 * title.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.print.MultiHeaderSpreadsheetPrinter;
import com.mathworks.widgets.text.print.PrintUtils;

public class WorkspacePrinter
{
    private WorkspacePrinter()
    {
    	super();
    }
    
    private static String getMainHeaderText()
    {
        return WorkspaceResources.getBundle().getString("printing.header.title") + "\t" 
	    + WorkspaceResources.getBundle().getString("printing.header.pg") + " ";
    }

    public static void print(RecordlistTable table)
    {
        print(table, getMainHeaderText());
    }

    public static void print(RecordlistTable table, String subHeader)
    {
        final RecordlistTable rlt = table;
        // Printing renderers are used only for the print call, and the standard ones are restored
        // right after, so the table on screen returns to its normal look.
        rlt.usePrintingRenderers();
        MultiHeaderSpreadsheetPrinter.print(
                    table,
                    WorkspaceResources.getBundle().getString("printing.header.title"),
                    subHeader,
                    table);
        rlt.useStandardRenderers();
    }
    
    
    public static void pageSetup()
    {
        PrintUtils.showPageSetupDialog(WorkspaceResources.getBundle().getString("printing.header.title"));
    }
}
