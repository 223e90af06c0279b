/*
 * Base renderer logic for plot previews: it turns a filter string into keywords and marks their
 * matches as highlighted style ranges, hit-tests small buttons inside a tree-table row, and
 * supplies a state-driven thumbnail icon and a label that can paint half-transparent. Subclasses
 * provide the font and foreground that the highlight ranges copy. setFilterString must run before
 * highlighting produces any ranges, because the keyword array starts out null.
 */
package com.mathworks.mlwidgets.graphics;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mwswing.MJUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

/**
 * Helper methods for classes rendering plot previews.
 * 
 */
abstract class PlotPickerRenderer implements TableCellRenderer {
    

    protected String [] fKeywordArray;
    protected static Color HIGHLIGHT_COLOR = new Color(153, 255, 255);
    protected static Color SELECTION_COLOR = new Color(211, 221, 231);
    protected static boolean sIsHighContrast = false;

    /**
     * The colors are static, so constructing any renderer in high-contrast mode switches both to
     * white for every renderer that exists afterwards.
     */
    PlotPickerRenderer() {
        sIsHighContrast = MJUtilities.isHighContrast();
        if (sIsHighContrast) {
            HIGHLIGHT_COLOR = Color.white;
            SELECTION_COLOR = Color.white;
        }
    }
    
    /**
     * Offsets in the returned ranges index the lowercased, trimmed text. A leading space in the
     * input therefore shifts every offset by one relative to the original string.
     */
    protected StyleRange[] getHiLightedStyleRanges(String text){
    	if(fKeywordArray == null || fKeywordArray.length == 0){
    		return new StyleRange[0];
    	}
    	text = text.toLowerCase().trim();
    	List<StyleRange> ranges = new ArrayList<StyleRange>();
    	
    	int index;
    	for (String key : fKeywordArray) {
    		// Keywords of one character are skipped, so a filter such as "a" highlights nothing.
    		if(key.length() < 2){
    			continue;
    		}
    		int tmpIndex = 0;
    		while(text.indexOf(key, tmpIndex) >= 0){
    			index = text.indexOf(key, tmpIndex);
    			ranges.add(new StyleRange(index, key.length(), getFont().getStyle(), getForeground(), HIGHLIGHT_COLOR, 0));
    			// Searching resumes after the whole match, so matches never overlap. For example,
    			// key "aa" in "aaaa" yields ranges at 0 and 2, but not at 1.
    			tmpIndex = index + key.length();
    		}
    	}

    	return ranges.toArray(new StyleRange[0]);
    }

    /**
     * Utility Method for determining if the given location is over one of the
     * small images
     * 
     * @param button
     *            The button to query
     * @param absolutePoint
     *            The point to query
     * @return TRUE <code>absolutePoint</code> falls inside of
     *         <code>button</code> False otherwise
     */
    protected static boolean isMouseInHoverButton(
            PlotPickerTreeTable table, Rectangle button, Point absolutePoint) {
        // The row under the point is found before the null check. The button rectangle is relative
        // to that row's first cell.
        int row = table.rowAtPoint(absolutePoint);
        if (button == null) {
            return false;
        }
        Rectangle innerDimension =  table.getCellRect(row, 0, true);

        // We need to translate the button dimension to the associated row
        // dimension
        innerDimension.x += button.x;
        // For example, a cell at (0,96) and a button at (10,4,72,48) give the screen rectangle
        // (10,100,72,48).
        innerDimension.y += button.y;
        innerDimension.width = button.width;
        innerDimension.height = button.height;

        return innerDimension.contains(absolutePoint);
    }
    
    void setFilterString(String str){
    	if(str == null){
    		// An empty array makes getHiLightedStyleRanges return no ranges, just as null does.
    		fKeywordArray = new String []{};
    		return;
    	}
    	fKeywordArray = ActionBrowserUtils.getKeywordArray(str);
    }

    abstract void hilight();

    abstract Font getFont();

    abstract Color getForeground();

    static class PlotIcon implements Icon {

        private ImageIcon iForegroundIcon;
        private ImageIcon iBackgroundIcon;
        
        /**
         * These four values are the states setState recognises. Any other value leaves the current
         * background unchanged.
         */
        static int INACTIVE = 0;
        static int PRESSED = 1;
        static int HOVER = 2;
        static int UP = 3;
        
        /**
         * Returns the image height.
         */
        public int getIconHeight() {
            return 48;
        }

        /**
         * Returns the image width.
         */
        public int getIconWidth() {
            return 72;
        }

        PlotIcon(ImageIcon image){
        	iForegroundIcon = image;
        }

        /**
         * Each call loads a fresh ImageIcon from the resources. INACTIVE clears the background, so
         * only the plot image is painted.
         */
        void setState(int state){
        	if(state == INACTIVE){
        		iBackgroundIcon = null;
        	}
        	else if(state == PRESSED){
        		iBackgroundIcon = new ImageIcon(PlotPicker
    					.class.getResource("resources/Thumbnail_pressed.png"));	
        	}
        	else if(state == HOVER){
        		iBackgroundIcon = new ImageIcon(PlotPicker
    					.class.getResource("resources/Thumbnail_hoverover.png"));
        	}
        	else if(state == UP){
        		iBackgroundIcon = new ImageIcon(PlotPicker
        				.class.getResource("resources/Thumbnail_up.png"));            	
        	}
        }
        
        /**
         * Paints the background for the current state, if any, and then the
         * image.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
        	if(iBackgroundIcon != null){
        		iBackgroundIcon.paintIcon(c,g,x,y);
        	}
        	// The plot image is inset by 6 pixels horizontally and 1 pixel vertically within the
        	// 72x48 area that the background fills.
        	iForegroundIcon.paintIcon(c, g, x + 6, y + 1);
        }
    }
    
	/**
	 * This is simply a label that paints itself on a 50% opaqueness. We use
	 * this to approximate the visual appearance of greying out the plot icon
	 */
    static class TranslucentLabel extends StyledLabel{
    	
    	private boolean iActive = true;
    	
    	TranslucentLabel(){
    		super();
    	}
    	
    	TranslucentLabel(String text){
    		super(text);
    	}
    	
    	TranslucentLabel(Icon icon){
    		super(icon);
    	}
    	
    	void setActive(boolean active){
    		iActive = active;
    	}
    	
    	protected void paintComponent(Graphics g){
    		if(iActive){
    			super.paintComponent(g);
    		}
    		else {
    			// The drawing is done on a copy of the Graphics, so the half-alpha composite does
    			// not carry over to later painting with g.
    			Graphics2D g2 = (Graphics2D) g.create();
    		    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
    		    super.paintComponent(g2);
        		g2.dispose();
    		}
    	}
    }
}
