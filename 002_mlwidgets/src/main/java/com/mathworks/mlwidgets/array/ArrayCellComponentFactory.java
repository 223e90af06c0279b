package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * An object of this class will create TableCellEditor and TableCellRenderer
 * on demand
 */
public class ArrayCellComponentFactory
{
    private ArrayCellComponentFactory()
    {
        // hidden constructor
    }
    
    /**
     * The editor can be called to edit any data type.
     *
     * @param ft   the type of data being edited
     */
    public static TableCellEditor getEditorInstance( FormatIdentifier ft )
    {
        // A new text field and editor are built on every call, so no two columns share editing
        // state.
        return new SpreadsheetCellEditor( new MJTextField(), ft.getEditorIdentifier() );
    }
    
    /*
     * The renderer can be called to draw any data type.
     * @param ft   the type of data being rendered
     */
    public static TableCellRenderer getRendererInstance( FormatIdentifier ft )
    {
        // Create a spreadsheet renderer that uses the format specified.
        SpreadsheetCellRenderer renderer = new SpreadsheetCellRenderer( ft );
        
        // Disabling HTML in the cell renderer.
        renderer.putClientProperty( "html.disable", true ); //NON-NLS
        
        // Each call returns a fresh renderer; with the client property set, Swing shows cell text
        // literally even when it begins with "<html>".
        return renderer;
    }
}
