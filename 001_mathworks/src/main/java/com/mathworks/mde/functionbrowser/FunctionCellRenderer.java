/*
 * Renders each cell of the function browser tree table by filling one shared StyledLabel and
 * placing it on the west side of one shared panel, so every call must reset the label's state
 * before configuring it. getTableCellRendererComponent first picks colors from the selection and
 * focus state, then branches on the row kind. Category rows get a folder icon and an indent,
 * function rows get a name-plus-product label or a summary column, and any other row gets bold
 * fixed-color text and returns early. Function and category cells then get highlights for the
 * filter keywords that setFilterString derives. Font, suffix and foreground color are static, so
 * all instances share them.
 */
package com.mathworks.mde.functionbrowser;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.plaf.basic.BasicStyledLabelUI;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

// ---------------------------------------------------------------------
// Builds the table cell, adding highlights to the match strings while also
// taking care of alignment and fonts
// ---------------------------------------------------------------------

class FunctionCellRenderer implements TableCellRenderer {
    /**
     * Icons are loaded once per instance from resources beside FunctionBrowser; the open or closed
     * folder is picked per category row from its expanded state.
     */
    ImageIcon fCatagoryIconOpen = new ImageIcon(FunctionBrowser.class.getResource("resources/folder_grey_open_16.png"));
    ImageIcon fCatagoryIconClosed = new ImageIcon(FunctionBrowser.class.getResource("resources/folder_grey_closed_16.png"));
    ImageIcon fFunctionIcon = new ImageIcon(FunctionBrowser.class.getResource("resources/fx_icon_grey.png"));
    /**
     * One panel is returned for every cell; its border carries the indent or divider, and the
     * label is re-added to its west side on each call.
     */
    private MJPanel underlayerPane = new MJPanel( new BorderLayout());
    /**
     * One label is reused for every cell, so text, icon, colors, size and style ranges left from
     * the previous cell must be reset or overwritten on each call.
     */
    private StyledLabel fRenderer = new StyledLabel();
    private String fFilterString;
    /**
     * Keywords split from fFilterString; the array is empty when the filter is null, which yields
     * no highlights.
     */
    private String[] fKeywordArray;
    /**
     * When true, summary cells of function rows get a 2-pixel white divider that replaces the
     * focus margin border.
     */
    private boolean fShowDivider = true;
    /**
     * Shared by all renderers and replaced by setDefaultFont or by the font listener; each render
     * derives its label font from it.
     */
    private static Font sTextFont = FontPrefs.getFontForComponent(FunctionBrowserFontPrefs.DISPLAY_NAME);
    /**
     * Appended to every function name shown in column 0; empty by default, so names show bare.
     */
    private static String sFunctionSuffix = "";
    private static Color SELECTION_COLOR = new Color(211, 221, 231);
    /**
     * Background color for keyword matches in the highlight style ranges.
     */
    private static Color HIGHLIGHT_COLOR = new Color(153, 255, 255);
    /**
     * Static, so the high-contrast override made in a constructor, or a call to
     * setForegroundColor, changes the text color of all instances.
     */
    private static Color FOREGROUND_COLOR = ColorPrefs.getTextColor();

    /**
     * The filter string may be null; setFilterString turns it into an empty filter with no
     * keywords.
     */
    public FunctionCellRenderer(String filterString) {
        setFilterString(filterString);
        fRenderer.setName("CellLabel");
        fRenderer.setUI(new FunctionTableRendererUI());
        fRenderer.setOpaque(true);
        if (MJUtilities.isHighContrast()) {
        		 // In high-contrast mode the shared foreground and unfocused-selection colors are
        		 // replaced for every instance, not just this one.
        		 FOREGROUND_COLOR = Color.white;
        		 SELECTION_COLOR = new Color(179,187,196); 
        }
        
        // Each construction registers another listener, and all of them write the same static
        // font.
        FontPrefs.addFontListener(FunctionBrowserFontPrefs.DISPLAY_NAME, new FunctionTableFontListener());
    }
    

    
    static void setFunctionSuffix(String suffix){
    	sFunctionSuffix = suffix;
    }
    
    static void setForegroundColor(Color foregroundColor){
    	FOREGROUND_COLOR = foregroundColor;
    }
    
    void showDivider(boolean show){
    	fShowDivider = show;
    }
    
    boolean isDividerShowing(){
    	return fShowDivider;
    }
    
    static void setDefaultFont( Font font ){
    	sTextFont = font;
    }



    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Selection is read from the table for this exact cell rather than from the isSelected
        // argument.
        boolean cellSelected = table.isCellSelected(row, column);
        // The table must be a TreeTable, because the row object is fetched through it; any other
        // table throws ClassCastException on this cast.
        Row rowAt = ((TreeTable) table).getRowAt(row);
        int rgb;
        Color color;

        // Resets the shared components to the defaults that later branches may change: left
        // alignment, a 5-pixel left inset and an opaque background.
        fRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        underlayerPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        fRenderer.setOpaque(true);

        // Set Some defaults
        fRenderer.setForeground(FOREGROUND_COLOR);
        // Clearing the style ranges keeps highlights from the previously rendered cell from
        // showing here.
        fRenderer.setStyleRanges(null);

        // A fresh derived copy of the shared font, so the bold font set for other rows does not
        // carry over.
        fRenderer.setFont( sTextFont.deriveFont(sTextFont.getStyle(), sTextFont.getSize()));
        //need width to size the renderer

        int actualWidth = table.getCellRect(row, column, false).width;

        Dimension actualSize = new Dimension();

        FontMetrics fm = fRenderer.getFontMetrics(fRenderer.getFont());
        // The target size is the cell width from the table and the height of one text line in the
        // current font; branches narrow the width by their left inset.
        actualSize.width = actualWidth;
        actualSize.height = fm.getHeight();

        //now, set colors
        if (cellSelected) {
            // There are three selection looks: a focused table uses the list selection colors, an
            // active window without focus uses SELECTION_COLOR, and an inactive window shows the
            // plain table background. The unfocused case needs the table to have a window
            // ancestor, or the isActive call fails on null.
            if (table.hasFocus()) {
                //selected cell, hasfocus: list selection colors
                fRenderer.setBackground(UIManager.getColor("List.selectionBackground"));
                fRenderer.setForeground(UIManager.getColor("List.selectionForeground"));
                
                // Rich underlayer Pane
                underlayerPane.setBackground(UIManager.getColor("List.selectionBackground"));
                underlayerPane.setForeground(UIManager.getColor("List.selectionForeground"));                
            } else {
                //cell selected, but doesn't have the focus. If the window of the table is active highlight
                // cell with the selection color
                if (SwingUtilities.getWindowAncestor(table).isActive()) {
                    fRenderer.setBackground(SELECTION_COLOR);
                    
                    // Rich underlayer Pane
                    underlayerPane.setBackground(SELECTION_COLOR);                    
                } else {
                    fRenderer.setBackground(table.getBackground());
                    // Rich underlayer Pane
                    underlayerPane.setBackground(table.getBackground());                    
                }

            }
        } else {
            fRenderer.setBackground(table.getBackground());
            // Rich underlayer Pane
            underlayerPane.setBackground(table.getBackground());                    

        }

        /**
         * ---- Build Renderer here ----
         */
        if (rowAt instanceof FunctionTableModel.CategoryRow) {
        		// Shift column code if this is a category row -- we span the first 2 column with category names
        		if (column == 1){
        			// Only column 1 is made transparent; column 0 keeps the opaque default set
        			// above.
        			fRenderer.setOpaque(false);
        		} 
            FunctionTableModel.CategoryRow cRow = (FunctionTableModel.CategoryRow) rowAt;
            // The indent is a 5-pixel base plus 20 pixels per tree level: level 2 gives 45, so a
            // 200-pixel cell gets a 155-pixel label.
            if (column == 0) {
            		
            	// Calculate the indent relative to level
            	int indent = 5 + rowAt.getLevel() * 20;
            	// Push label
            	underlayerPane.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
            	// resize the renderer so it fits inside the indent
            	fRenderer.setPreferredSize(new Dimension(actualWidth - indent, actualSize.height));
            	 
                // The folder icon shows the expansion state; other columns clear any icon the
                // shared label still carries.
                fRenderer.setIcon(((FunctionTableModel.CategoryRow) rowAt).isExpanded() ?
                    fCatagoryIconOpen : fCatagoryIconClosed);
            } else{
	            fRenderer.setIcon(null);
            }
            
            // Category text comes from this column's value, while the accessible name always uses
            // column 0.
            fRenderer.setText((String) cRow.getValueAt(column));
                        
            // Add accessible Name
            fRenderer.getAccessibleContext().setAccessibleName( (String)cRow.getValueAt(0));
        } else if (rowAt instanceof FunctionTableModel.FunctionRow) {
            FunctionTableModel.FunctionRow fRow = (FunctionTableModel.FunctionRow) rowAt;
            
            if (column == 0){
                fRenderer.setIcon( fFunctionIcon);
            } else{
                fRenderer.setIcon(null);
            } 
            // Column 0 of a function row holds the search result object, and column 1 holds its
            // summary string.
            FunctionTableModel.FunctionSearchResult searchResult =  (FunctionTableModel.FunctionSearchResult)fRow.getValueAt(0);            
            String prod = searchResult.getProduct().trim();
            String funcString = searchResult.getRefPageFunction();
            // Falls back to the title when the result has no reference-page function name.
            if ( funcString == null) funcString = searchResult.getTitle();

            // Results whose product is matlab, in any case, show the name plus suffix; other
            // products are appended in parentheses, so name fft with product abc shows 'fft
            // (abc)'. The accessible name joins this string directly to the column 1 summary, with
            // no separator.
            String rendererString = 
                prod.equalsIgnoreCase( "matlab" )
                    ? funcString + sFunctionSuffix
                        : funcString + sFunctionSuffix + " (" + prod + ")" ;
            // Add accessible Name
            fRenderer.getAccessibleContext().setAccessibleName( rendererString + fRow.getValueAt( 1 ));
                    
            if (column == 1) {
                fRenderer.setText((String) fRow.getValueAt(column));
                
                /*
                 * The descriptor column gets a line to the left of it as a margin
                 * when the cell is selected and the table has the focus.
                */ 
                // Now remainder goes to descriptor
                int rowWidth;
                
                // A focused, selected cell gets a 1-pixel white line and a 4-pixel gap on its
                // left, with the label narrowed by 4; otherwise the summary text turns gray.
                if (table.hasFocus() && cellSelected){
                	// Draw the left border as white it will display on the selected background to make it appear as a separate entity
                	
                // Draw the left margin
                underlayerPane.setBorder(BorderFactory.createCompoundBorder(
                							BorderFactory.createMatteBorder( 0, 1, 0, 0, Color.WHITE),
                							BorderFactory.createEmptyBorder( 0, 4, 0, 0)));
                	rowWidth = actualWidth - 4;
                } else{
                	fRenderer.setForeground( Color.GRAY );  
               		rowWidth = actualWidth;
                }     
                 
                fRenderer.setPreferredSize(new Dimension(rowWidth, actualSize.height));   
                
                // Override border to show the divider
                if ( fShowDivider){ 
                	// Resize renderer to leave room for the divider border
                	underlayerPane.setBorder(BorderFactory.createCompoundBorder(
                				BorderFactory.createMatteBorder( 0, 2, 0, 0, Color.WHITE),
                				BorderFactory.createEmptyBorder( 0, 3, 0, 0)));
                	// With the divider on, this border and width replace the ones just set, so the
                	// focus margin shows only when fShowDivider is false; the gray text still
                	// applies.
                	fRenderer.setPreferredSize(new Dimension(actualWidth - 3, actualSize.height));                	                  	
                }

            } else if (column == 0) {
            	// Calculate the indent relative to level
            	int indent = 5 + rowAt.getLevel() * 20;
            	
            	// Uses the same level indent as category rows, plus a 1-pixel right inset.
            	underlayerPane.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 1));
            	// resize the renderer so it fits inside the indent
            	fRenderer.setPreferredSize(new Dimension(actualWidth - indent, actualSize.height));

                fRenderer.setText( rendererString);
                
            }
        } else if (rowAt != null) {
        	// Any other row spans the first 2 columns; the second column is drawn transparent
    		if (column == 1){
    			fRenderer.setOpaque(false);
    		} 
        	
            // Rows of any other kind get a fixed 5-pixel inset whatever their level.
            final int leftInset =  5;
            underlayerPane.setBorder(BorderFactory.createEmptyBorder(0, leftInset, 0, 0));
        	// resize the renderer so it fits inside the indent
        	fRenderer.setPreferredSize(new Dimension(actualWidth - leftInset, actualSize.height));                        	
            
            fRenderer.setIcon(null);
            
            fRenderer.setText((String)rowAt.getValueAt(column));
            
            // These rows use a fixed hex text color and a bold form of the shared font, and keep
            // the plain table background even when selected.
            rgb = Integer.parseInt("616D7E", 16);
            color = new Color(rgb);
            fRenderer.setForeground(color);
            
            
            fRenderer.setFont(new Font(sTextFont.getFontName(), Font.BOLD, sTextFont.getSize()));
            fRenderer.setBackground(table.getBackground());
            underlayerPane.add( fRenderer, BorderLayout.WEST);
            
            // Returns before the highlight step, so filter keywords are never marked in these
            // rows.
            return underlayerPane;
        }

        // Highlights are removed for the focused, selected cell and applied to every other
        // function or category cell.
        if (table.hasFocus() && cellSelected) {
            dohilight();
        } else {
            hilight();
        }

        // Adding the same label again moves it within its current parent, because Swing removes a
        // component from its old parent before adding it.
        underlayerPane.add( fRenderer, BorderLayout.WEST);
        return underlayerPane;
    }

    String getFilterString() {
        return fFilterString;
    }

    /**
     * A null filter resets to an empty filter with no keywords; otherwise ActionBrowserUtils
     * splits it, and the keywords take effect on the next render.
     */
    void setFilterString(String filterString) {
        if (filterString == null) {
            fFilterString = ""; //$NON-NLS-1$
            fKeywordArray = new String[0];
        } else {
            fFilterString = filterString;
            fKeywordArray = ActionBrowserUtils.getKeywordArray(fFilterString);
        }
    }

    /**
     * Matches keywords against the lower-cased, trimmed text, so a keyword containing upper-case
     * letters never matches. Each match becomes a range that keeps the label's current font style
     * and foreground over HIGHLIGHT_COLOR.
     */
    private StyleRange[] getHiLightedStyleRanges(String cellString) {
        String lowerCase = cellString.toLowerCase().trim();
        StyleRange[] styleRanges;
        List<StyleRange> ranges = new ArrayList<StyleRange>();
        for (String keyword : fKeywordArray) {
            // skip keywords that are too small. This removes occurrences like 'a'
            if (keyword.length() < 2)
                continue;

            int startIndex = 0;
            int index;
            // The scan resumes after each match, so matches of one keyword never overlap: text
            // 'aaaa' with keyword 'aa' gives ranges at 0 and 2, and 'plot plot' with 'plot' gives
            // (0,4) and (5,4).
            while ((index = lowerCase.indexOf(keyword, startIndex)) >= 0) {
                startIndex = index + keyword.length();
                ranges.add(new StyleRange(index, keyword.length(),
                            fRenderer.getFont().getStyle(),
                            fRenderer.getForeground(), HIGHLIGHT_COLOR,
                            0));
            }
        }
        // Ranges from different keywords may overlap; an empty keyword array yields an empty
        // result.
        styleRanges = ranges.toArray(new StyleRange[0]);
        return styleRanges;
    }

    /**
     * Reads the text the branch just set on the label, so it must run after that branch; a null
     * text leaves the ranges cleared by the reset.
     */
    private void hilight() {
        String cellString = fRenderer.getText();
        if (cellString != null) {
            StyleRange[] styleRanges = getHiLightedStyleRanges(cellString);
            fRenderer.setStyleRanges(styleRanges);
        }

    }

    /**
     * Has the same effect as the earlier setStyleRanges(null) reset, so the cell stays
     * unhighlighted.
     */
    private void dohilight() {
        // remove all highlighting
        fRenderer.clearStyleRanges();
        
    }
    
    /**
     * Label UI whose update discards any NullPointerException thrown by the styled-label painting,
     * so it does not propagate out of the paint call.
     */
    private static class FunctionTableRendererUI extends BasicStyledLabelUI {
        public FunctionTableRendererUI() {}

        public void update(Graphics graphics, JComponent component) {
            try {
                super.update(graphics, component);
            } catch (NullPointerException ignored) {}
        }
    }
    
    /**
     * Replaces the shared static font; every render derives its font from it, so the change shows
     * from the next render on.
     */
    private static class FunctionTableFontListener implements FontListener {
        public void fontChanged(Font font) {
            sTextFont = font;
        }
    }
    
}
