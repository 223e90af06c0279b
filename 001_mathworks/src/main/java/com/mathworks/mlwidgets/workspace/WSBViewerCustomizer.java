package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.DefaultTableCellViewerCustomizer;
import com.mathworks.mwswing.TableCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * WSBViewerCustomizer provides some Workspace Browser-specific changes to
 * the DefaultTableCellViewerCustomizer.  In particular this currently ensures
 * that character arrays with newlines will be displayed in a multiline fashion
 * instead of with the escaped newlines included.
 */
public class WSBViewerCustomizer extends DefaultTableCellViewerCustomizer
{
    private JTable fWSBTable;
    
    public WSBViewerCustomizer(final JTable  table) 
    {
        super(table);
        fWSBTable = table;
    }
    
    /**
     * For the provided tablecell, returns a label for the content at that cell; this will
     * be wrapped in this product's getCellViewer method in order to create a viewer.  
     */
    @Override
    public Component getCellPainter(TableCell tableCell)
    {
        // Converts the view column to the model column, because the table's columns can be
        // reordered.
        int column = fWSBTable.getColumnModel().getColumn(tableCell.getColumn()).getModelIndex();
        int row    = tableCell.getRow();
     
        // Create a component to paint the table cell in its viewer.
        return getLabelForValue(fWSBTable.getModel().getValueAt(row,column).toString());
    }

    /**
     * Create an appropriate label for the cell value.  In some cases this will
     * use HTML in order to display multiple lines. 
     */
    private JLabel getLabelForValue(final String value) 
    {
        JLabel painterComponent;
        
        // Quoted values are HTML-escaped before line breaks become <br>, so the cell text cannot
        // add markup. The quote characters become &quot;.
        if (value.startsWith("\"") && (value.endsWith("\"") || value.endsWith(">")) ){
          
            String label = StringEscapeUtils.escapeHtml(value).replaceAll("[\\n\\r]", "<br>");
            painterComponent = new JLabel("<html>" + label);   
        } else {
            painterComponent = new JLabel(value);
        }

        //Use a white background and the table font for the viewer.
        painterComponent.setBackground(Color.WHITE);
        painterComponent.setFont(fWSBTable.getFont());

        return painterComponent;
    }

    //Workspace browser viewer is not constrained to the cell height.
    public boolean constrainViewerToCellHeight()
    {
        return false;
    }
    
    //Workspace browser viewer is slightly offset from the table edge
    @Override
    public Dimension getCellViewerOffset(final TableCell tableCell)
    {
        return new Dimension(3, 0);
    }
    
    @Override
    public boolean shouldShowCellViewer(final TableCell tableCell) 
    {
        // Same view-to-model column mapping as in getCellPainter.
        int column = fWSBTable.getColumnModel().getColumn(tableCell.getColumn()).getModelIndex();
        int row    = tableCell.getRow();
        //Look for a special reason to return true.
    	boolean shouldShowViewer = false;
        try {
	        // Any failure, for example a null cell value, leaves the viewer hidden.
	        shouldShowViewer = isStringWithMultipleLines(fWSBTable.getModel().getValueAt(row, column)) || super.shouldShowCellViewer(tableCell);
        }
        catch (Exception e){
            //On any failure the viewer is not shown.
        }
        return shouldShowViewer;
    }
    
    // A regular expression for finding matlab strings with new lines inside them  
    private static boolean isStringWithMultipleLines(Object o) 
    {
        // "ab", then a newline, then "cd", all in double quotes, matches. A space, or a
        // two-character \r\n break, prevents a match.
        String inputString = o.toString();
        
        // Matches only a double quoted string of word characters around a single line break,
        // with no extra white space at the beginning and end; it is not exhaustive.
        return inputString.matches("[\"]\\w*[\\n\\r]\\w*[\"]");
    }
}
