package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.LanguageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;

public class TextCellRenderer extends ImportCellRenderer { 
    
    // We need to keep track of the default font, so that we know what to set the font to
    // after turning off fixed-width mode.  We can't use instance of Font.PLAIN, because
    // that would lose whether the default font was bold or italic or whatever.
    private Font fDefaultFont;
    
    // by default, we're not in fixed-width mode.
    private boolean fFixedWidth = false;
	
    // Color for hover-splitter
    private static Color HOVER_SPLITTER_HIGHLIGHT_COLOR = new Color(0, 0, 255, 25);

    /**
     * -1 means no column is hovered.
     */
    protected int fHoverSplitterColumn = -1;

    /**
     * This is the character whose width serves as one fixed-width unit. It changes to a full-width
     * character in getFixedWidthFont.
     */
    private String fFixedWidthCompareCharacter = "_";
    
    /**
     * Read once at class load. setIsCJK can change it later.
     */
    private static boolean sIsCJK = LanguageUtils.isCJK();
    private boolean fHalfWidthFont = false;
    
    // Booleans to handle mixed-width
    private boolean fHasHalfWidthChars = false;
    private boolean fHasFullWidthChars = false;
    private boolean fHasMixedWidthChars = false;
    
    /* ================== MIXED FULL/HALF WIDTH -> JUST FULL WIDTH (CJK?) ============== */
    /* This map is used to convert half-width characters to full-width characters for full-width display*/
    private static final Map<Character, Character> sHalfToFullCharMap;
    static {
        sHalfToFullCharMap = new HashMap<Character, Character>();
        // The ideographic space is the full-width form of the ASCII space.
        sHalfToFullCharMap.put(' ', '　');
        for (char c  = '！'; c <= '～'; c++){
            // Subtracting 65248 from each full-width form gives its half-width counterpart. The
            // key is the half-width char and the value is the full-width char, for every char from
            // '！' to '～' inclusive.
            sHalfToFullCharMap.put((char)(c - 65248), c);
        }
        sHalfToFullCharMap.put('｟', '⦅');
        sHalfToFullCharMap.put('｠', '⦆');
        sHalfToFullCharMap.put('￠', '¢');
        sHalfToFullCharMap.put('￡', '£');
        sHalfToFullCharMap.put('￢', '¬');
        sHalfToFullCharMap.put('￣', '¯');
        sHalfToFullCharMap.put('￤', '¦');
        sHalfToFullCharMap.put('￥', '¥');
        sHalfToFullCharMap.put('￦', '₩');
        sHalfToFullCharMap.put('｡', '。');
        sHalfToFullCharMap.put('｢', '「');
        sHalfToFullCharMap.put('｣', '」');
        sHalfToFullCharMap.put('､', '、');
        sHalfToFullCharMap.put('･', '・');
        sHalfToFullCharMap.put('ｦ', 'ヲ');
        sHalfToFullCharMap.put('ｧ', 'ァ');
        sHalfToFullCharMap.put('ｨ', 'ィ');
        sHalfToFullCharMap.put('ｩ', 'ゥ');
        sHalfToFullCharMap.put('ｪ', 'ェ');
        sHalfToFullCharMap.put('ｫ', 'ォ');
        sHalfToFullCharMap.put('ｬ', 'ャ');
        sHalfToFullCharMap.put('ｭ', 'ュ');
        sHalfToFullCharMap.put('ｮ', 'ョ');
        sHalfToFullCharMap.put('ｯ', 'ッ');
        sHalfToFullCharMap.put('ｰ', 'ー');
        sHalfToFullCharMap.put('ｱ', 'ア');
        sHalfToFullCharMap.put('ｲ', 'イ');
        sHalfToFullCharMap.put('ｳ', 'ウ');
        sHalfToFullCharMap.put('ｴ', 'エ');
        sHalfToFullCharMap.put('ｵ', 'オ');
        sHalfToFullCharMap.put('ｶ', 'カ');
        sHalfToFullCharMap.put('ｷ', 'キ');
        sHalfToFullCharMap.put('ｸ', 'ク');
        sHalfToFullCharMap.put('ｹ', 'ケ');
        sHalfToFullCharMap.put('ｺ', 'コ');
        sHalfToFullCharMap.put('ｻ', 'サ');
        sHalfToFullCharMap.put('ｼ', 'シ');
        sHalfToFullCharMap.put('ｽ', 'ス');
        sHalfToFullCharMap.put('ｾ', 'セ');
        sHalfToFullCharMap.put('ｿ', 'ソ');
        sHalfToFullCharMap.put('ﾀ', 'タ');
        sHalfToFullCharMap.put('ﾁ', 'チ');
        sHalfToFullCharMap.put('ﾂ', 'ツ');
        sHalfToFullCharMap.put('ﾃ', 'テ');
        sHalfToFullCharMap.put('ﾄ', 'ト');
        sHalfToFullCharMap.put('ﾅ', 'ナ');
        sHalfToFullCharMap.put('ﾆ', 'ニ');
        sHalfToFullCharMap.put('ﾇ', 'ヌ');
        sHalfToFullCharMap.put('ﾈ', 'ネ');
        sHalfToFullCharMap.put('ﾉ', 'ノ');
        sHalfToFullCharMap.put('ﾊ', 'ハ');
        sHalfToFullCharMap.put('ﾋ', 'ヒ');
        sHalfToFullCharMap.put('ﾌ', 'フ');
        sHalfToFullCharMap.put('ﾍ', 'ヘ');
        sHalfToFullCharMap.put('ﾎ', 'ホ');
        sHalfToFullCharMap.put('ﾏ', 'マ');
        sHalfToFullCharMap.put('ﾐ', 'ミ');
        sHalfToFullCharMap.put('ﾑ', 'ム');
        sHalfToFullCharMap.put('ﾒ', 'メ');
        sHalfToFullCharMap.put('ﾓ', 'モ');
        sHalfToFullCharMap.put('ﾔ', 'ヤ');
        sHalfToFullCharMap.put('ﾕ', 'ユ');
        sHalfToFullCharMap.put('ﾖ', 'ヨ');
        sHalfToFullCharMap.put('ﾗ', 'ラ');
        sHalfToFullCharMap.put('ﾘ', 'リ');
        sHalfToFullCharMap.put('ﾙ', 'ル');
        sHalfToFullCharMap.put('ﾚ', 'レ');
        sHalfToFullCharMap.put('ﾛ', 'ロ');
        sHalfToFullCharMap.put('ﾜ', 'ワ');
        sHalfToFullCharMap.put('ﾝ', 'ン');
        // Half-width voiced and semi-voiced marks map to the combining marks, not the spacing
        // ones.
        sHalfToFullCharMap.put('ﾞ', '\u3099');
        sHalfToFullCharMap.put('ﾟ', '\u309a');
        sHalfToFullCharMap.put('\uffa0', '\u3164');
        for (char c = 'ﾡ'; c <= 'ﾾ'; c++) {
            // This run and the three below are contiguous blocks, so each key maps by its offset
            // from the block start. For example, 'ﾡ' + 2 maps to 'ㄱ' + 2. The gaps between the
            // blocks are skipped on purpose by the loop bounds.
            sHalfToFullCharMap.put(c, (char)(c - 'ﾡ' +'ㄱ'));
        }
        for (char c = 'ￂ'; c <= 'ￇ'; c++) {
            sHalfToFullCharMap.put(c, (char)(c - 'ￂ' + 'ㅏ'));
        }
        for (char c = 'ￊ'; c <= 'ￏ'; c++) {
            sHalfToFullCharMap.put(c, (char)(c - 'ￊ' + 'ㅕ'));
        }
        for (char c = 'ￒ'; c <= 'ￗ'; c++) {
            sHalfToFullCharMap.put(c, (char)(c - 'ￒ' + 'ㅛ'));
        }
        sHalfToFullCharMap.put('ￚ', 'ㅡ');
        sHalfToFullCharMap.put('ￛ', 'ㅢ');
        sHalfToFullCharMap.put('ￜ', 'ㅣ');
        sHalfToFullCharMap.put('￨', '│');
        sHalfToFullCharMap.put('￩', '←');
        sHalfToFullCharMap.put('￪', '↑');
        sHalfToFullCharMap.put('￫', '→');
        sHalfToFullCharMap.put('￬', '↓');
        sHalfToFullCharMap.put('￭', '■');
        sHalfToFullCharMap.put('￮', '○');
    }
    
    public TextCellRenderer(){
        super();
        
        // If we're using the mocking matlab, no matlab formats exist
        if (Matlab.isMatlabAvailable()) {
        	createFormats();
        }
        // The font must be captured after createFormats, so the default reflects any format
        // set-up.
        fDefaultFont = getFont();
    }
    
    private static boolean isHalfWidth(char c) {
        return sHalfToFullCharMap.containsKey(c);
    }
    
    private static char getFullWidthCharacter(char c) {
        if (isHalfWidth(c)) {
            return sHalfToFullCharMap.get(c);
        } else {
            return c;
        }
    }
    
    /**
     * Overrides the locale check made once at class load, so CJK handling can be switched
     * regardless of locale.
     */
    private static void setIsCJK(boolean isCJK) {
        sIsCJK = isCJK;
    }
    
    /**
     * Convert the given object to a string. If we're using a fixed-width font and the locale is set to a
     * full-width language (e.g. Japanese) then all half-width characters need to be converted to full-width
     * characters. This is because a mixture of full- and half-width requires special handling due to the 
     * extra padding added, whereas a full-width locale with only full-width characters can be handled the same
     * as a normal half-width (i.e non full-width) locale
     * 
     * @param obj Object object
     * @return string to display
     */
    String getDisplayedText(Object obj) {
        // Convert to string, do not break if a {@code null} object is entered
        String nonBrokenString = obj != null ? obj.toString() : "";
        
        // Conversion runs only when every condition holds: a CJK locale, fixed-width mode, a
        // current font that draws half-width characters narrower, and data known to hold both
        // widths. Otherwise the text is returned unchanged, so non-CJK data costs nothing here.
        if (sIsCJK && fFixedWidth && fHalfWidthFont && fHasMixedWidthChars) {
            for (int i = 0; i < nonBrokenString.length(); i++) {
                char c = nonBrokenString.charAt(i);
                
                if (isHalfWidth(c)) {
                    // replace() swaps every occurrence of c at once and keeps the string length,
                    // since one char maps to one char. The index i therefore stays valid, and
                    // later copies of c are already converted.
                    nonBrokenString = nonBrokenString.replace(c, getFullWidthCharacter(c));
                }
            }
        }
        
        return nonBrokenString;
    }
    
    /* =============== PUBLIC METHODS FOR MIXED-WIDTH DISPLAY ===============*/
    public boolean hasHalfWidthChars() {
        return fHasHalfWidthChars;
    }
    
    public void setHasHalfWidthChars(boolean hasHalfWidthChars) {
        this.fHasHalfWidthChars = hasHalfWidthChars;
        // The mixed flag is recomputed from both setters, so it is true only while both widths are
        // flagged.
        this.fHasMixedWidthChars = fHasHalfWidthChars && fHasFullWidthChars;
    }
    
    public boolean hasFullWidthChars() {
        return fHasFullWidthChars;
    }
    
    public void setHasFullWidthChars(boolean hasFullWidthChars) {
        this.fHasFullWidthChars = hasFullWidthChars;
        this.fHasMixedWidthChars = fHasHalfWidthChars && fHasFullWidthChars;
    }
    
    /* ============== OVERRIDDEN COMPONENT CREATION =================*/    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object cellValue,
            boolean bIsSelected, boolean bHasFocus, int nRow, int nColumn) {
        // First, we need to override certain methods on the overlay label, so that we have access to the table
    	if (getOverlayLabel() == null || !(fOverlayLabel instanceof OverlayTextLabel)) {
    		this.setOverlayLabel(new OverlayTextLabel(table));
    	}
    	OverlayTextLabel overlayLabel = (OverlayTextLabel)this.getOverlayLabel();
        
        String displayedText = getDisplayedText(cellValue);
        overlayLabel.setText(displayedText);
        // The overlay text and table are reset on every call, because one label is shared by all
        // cells this renderer paints.
        overlayLabel.setOverlayText(null, false);
        overlayLabel.setTable(table);
        overlayLabel.setFixedWidth(fFixedWidth);
        
        if (fFixedWidth) {
            // The hover splitter sits between fHoverSplitterColumn - 1 and fHoverSplitterColumn.
            // The right-hand column draws the highlight on its left edge, and the column before it
            // draws the highlight on its right edge. With -1, which means no hover, no column
            // index matches either test. The flags are left unchanged when not in fixed-width
            // mode.
            if (nColumn == fHoverSplitterColumn) {
                overlayLabel.setHoverSplitterColumn(true);
            } else {
                overlayLabel.setHoverSplitterColumn(false);
            }
            if (nColumn == fHoverSplitterColumn -1) {
                overlayLabel.setEndHoverSplitterColumn(true);
            } else {
                overlayLabel.setEndHoverSplitterColumn(false);
            }
        }
        
        // Get a reference to the table as a text-table object, and call the superclass method
        TextTable textTable = (TextTable)table;

        // The converted text is passed on rather than cellValue, so the superclass shows the same
        // string as the overlay label.
        Component comp = super.getTableCellRendererComponent(table, 
        		displayedText, bIsSelected, bHasFocus, nRow, nColumn);
        
        int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
        int anchorColumn =table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        
        if (bIsSelected) {
        	
        	// if the cell is the cell which is currently being edited, remove selection color
        	if (textTable.getFocusedRow() == nRow && textTable.getFocusedCol() == nColumn) {
        		comp.setBackground(Color.white);
        	}
        	
        	// if the cell is the cell which is currently anchor point, highlight the color
        	else if (anchorRow == nRow && anchorColumn == nColumn){
        		comp.setBackground(new Color(217, 232, 243));
        	}
        }
        else {
            // if the cell is the cell which is currently being edited, and a column is being selected, set the border
        	// to be visible
        	if (textTable.getFocusedRow() == nRow && textTable.getFocusedCol() == nColumn
        			&& table.getSelectedColumns().length > 0){
        		((JComponent)comp).setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
        	}
        }

        return comp;
    }
    
    public Font getRenderedFont() {
        return getOverlayLabel().getFont();
   }

    /* ============== METHODS FOR CALCULATING FIXED-WIDTH =============== */
    /**
     * Returns the width of the given string when drawn in the fixed-width font.
     */
    public int getStringWidth(String s, JTable table){
        // The table argument is not used. Width is measured in the fixed-width font whether or not
        // fixed-width mode is on.
        return getFontMetrics(getFixedWidthFont()).stringWidth(s);
    }
    
    /**
     * To get a fixed-width font, we create a monospaced font with the size of the current font.
     * When full-width characters are present, this also picks the character used for width
     * comparison and detects whether the current font draws half-width characters narrower.
     */
    private Font getFixedWidthFont() {
        Map<TextAttribute, Object> attr = new HashMap<TextAttribute, Object>();
        attr.put(TextAttribute.FAMILY, "Monospaced");
        attr.put(TextAttribute.SIZE, getFont().getSize());
        attr.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        // Kerning is requested along with the Monospaced family, and the size is taken from the
        // current font so row heights stay the same.
        Font derivedFont = Font.getFont(attr);
        // This is reset on every call, so getFixedWidthCharacterWidth() reflects the latest font
        // and data flags. Note that the width is measured with getFont(), not with the derived
        // monospaced font.
        fFixedWidthCompareCharacter = "_";
        int halfWidthFontWidth = getFixedWidthCharacterWidth(fFixedWidthCompareCharacter);
        // A full-width compare character is used only when full-width data is present and the
        // current font can draw it. Otherwise the width stays that of "_".
        if (fHasFullWidthChars && getFont().canDisplay('一')) {
            fFixedWidthCompareCharacter = "一";
            int fullWidthFontWidth = getFixedWidthCharacterWidth(fFixedWidthCompareCharacter);
            // fHalfWidthFont is only ever set to true here, never back to false. Once a font shows
            // narrower half-width glyphs, getDisplayedText keeps converting to full width.
            if (fullWidthFontWidth > halfWidthFontWidth) {
                fHalfWidthFont = true;
            }
        }
        
        return derivedFont;
    }

    /**
     * Get the on-screen width of the given string in the current font.
     */
    private int getFixedWidthCharacterWidth(String fixedWidthCompareCharacter) {
        return getFontMetrics(getFont()).stringWidth(fixedWidthCompareCharacter);
    }
    
    public int getFixedWidthCharacterWidth() {
        return getFixedWidthCharacterWidth(fFixedWidthCompareCharacter);
    }

    public boolean isFixedWidth() {
        return fFixedWidth;
    }
    
    
    /* ============== OVERRIDDEN FUNCTIONALITY TO ALLOW FOR FIXED-WIDTH FONTS ================*/
    /**
     * Allow the superclass to change the font, and just update our font.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        
        // But if we're in fixed-width mode, set it to a derived font instead.
        if (fFixedWidth){
            // super.setFont is called twice. The first call lets the superclass record the
            // requested font, and the second replaces it with the monospaced one of the same size.
            // The overlay label is updated too, because getRenderedFont reads from it.
            Font fixedWidthSubstituteFont = getFixedWidthFont();
            super.setFont(fixedWidthSubstituteFont);
            
            if (getOverlayLabel() != null) {
                getOverlayLabel().setFont(fixedWidthSubstituteFont);
            }
        }
    }
    
    /**
     * Turn "fixed-width" mode on or off, switching between the fixed-width font
     * and the default font.
     * 
     * @param fixedWidth
     */
    public void setFixedWidth(boolean fixedWidth){
        // If we are already in the requested state, do nothing
        if (fFixedWidth == fixedWidth) {
            return;
        }
        
        // Set the flag and the new font
        fFixedWidth = fixedWidth;
        if (fixedWidth) {
            // This goes through the overridden setFont, which derives the fixed-width font a
            // second time now that fFixedWidth is already true.
            this.setFont(getFixedWidthFont());
        } else {
            // Restoring fDefaultFont keeps the bold or italic style the renderer started with.
            // fDefaultFont is captured once, in the constructor.
            this.setFont(fDefaultFont);
        }
    }   
    
    /* ================ STATIC COLOR SETTER ========================*/
    public static void setColor(String color_name, Color color) {
        // The name is compared case-insensitively. Unknown names are handed on to the base class
        // setter.
        if (color_name.toUpperCase().equals("HOVER_SPLITTER_HIGHLIGHT_COLOR")) {
            HOVER_SPLITTER_HIGHLIGHT_COLOR = color;
        } else {
            ImportCellRenderer.setColor(color_name, color);
        }
    }
    
    public static Color getColor(String color_name) {
        if (color_name.toUpperCase().equals("HOVER_SPLITTER_HIGHLIGHT_COLOR")) {
            return HOVER_SPLITTER_HIGHLIGHT_COLOR;
        }
        // Only the hover colour is known here. Any other name is handed on to the base class
        // getter.
        return ImportCellRenderer.getColor(color_name);
    }
    
    public int getHoverSplitterColumn() {
        return fHoverSplitterColumn;
    }
    
    public void setHoverSplitterColumn(int column) {
        fHoverSplitterColumn = column;
    }
    
    // An extension of the overlay label which adds a drawn line along the side like the rest of the table
    static class OverlayTextLabel extends OverlayLabel {
        
        private boolean fFixedWidth = false;
        private boolean fHoverSplitterColumn = false;
        private boolean fEndHoverSplitterColumn = false;

        OverlayTextLabel(JTable table) {
            super(table);
        }

        public boolean isFixedWidth() {
            return fFixedWidth;
        }

        public void setFixedWidth(boolean fixedWidth) {
            this.fFixedWidth = fixedWidth;
        }

        public boolean isHoverSplitterColumn() {
            return fHoverSplitterColumn;
        }
        
        public boolean isEndHoverSplitterColumn() {
            return fEndHoverSplitterColumn;
        }

        public void setEndHoverSplitterColumn(boolean isEndHoverSplitterColumn) {
            this.fEndHoverSplitterColumn = isEndHoverSplitterColumn;
        }
        
        public void setHoverSplitterColumn(boolean isHoverSplitterColumn) {
            this.fHoverSplitterColumn = isHoverSplitterColumn;
        }
        
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Painting uses a copy of the Graphics, so colour changes do not leak back to the
            // caller. The copy is disposed of at the end.
            Graphics2D g2d = (Graphics2D)g.create();
            Rectangle bounds = getBounds();
            
            if (fFixedWidth) {
                g2d.setColor(fLineColor);
                // A one-pixel line on the right edge mimics the table grid between fixed-width
                // columns.
                g2d.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height);
               
                if (fHoverSplitterColumn) {
                    g2d.setColor(HOVER_SPLITTER_HIGHLIGHT_COLOR);
                    // This is a 4-pixel strip at the left edge of the column to the right of the
                    // splitter.
                    g2d.fillRoundRect(0, 0, 4, bounds.height, 2, 2);
                }
                if (fEndHoverSplitterColumn) {
                    g2d.setColor(HOVER_SPLITTER_HIGHLIGHT_COLOR);
                    // This is the matching 4-pixel strip at the right edge of the column to the
                    // left of the splitter.
                    g2d.fillRoundRect(bounds.width - 4, 0, 4, bounds.height, 2, 2);
                }
            }
            g2d.dispose();
       }

    }// end class OverlayTextLabel

}
