/*
 * Builds the live editor's Swing status bar, which holds fields for zoom level, encoding, line
 * ending style and function path, plus a panel that shows either the cursor's line and column or a
 * blank field. Callers push values in through public setters, and most of them post the actual
 * label change to the event dispatch thread through MJUtilities.runOnEventDispatchThread.
 * updateCursorPositionInfo reads numeric values from a map and picks the blank or the line/column
 * display, using a "-1" code line as the rich-text marker. The static getStatusText builds a
 * function-path string from an MTree and a document offset without touching any bar instance.
 * After cleanup nulls the cursor panel, cursor updates are skipped.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.widget.rtc.PlainDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.services.SystemServices;
import com.mathworks.widgets.incSearch.IncSearchStatusBar;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class LiveEditorStatusBar extends IncSearchStatusBar{
    private CursorPositionInfoPanel fCursorPositionInfo;
    /**
     * Compared against the code line after integer conversion, so a map value of -1.0 becomes "-1"
     * and selects the rich-text display.
     */
    private static final String RICH_TEXT_FLAG = "-1";
    private MJStatusBar.Field fFunctionStatusLabel;
    private MJStatusBar.Field fEncodingLabel;
    private MJStatusBar.Field fLineEndingStyleLabel;
    private MJStatusBar.Field fZoomLevel;
   private final String ZOOM_PREFIX = "Zoom: ";
    private final String ZOOM_POSTFIX = "%";
    /**
     * Holds the last values received as strings; each starts at "1" until the first cursor update.
     */
    private String lineNumber = "1";
    private String columnNumber = "1";
    private String documentLineNumber = "1";
    private String fTextToAppend;
    /**
     * Encoding reported by setEncodingLabel for every RichDocumentBackingStore, whatever the
     * file's own setting.
     */
    private Charset LIVE_EDITOR_CHARSET = Charset.forName("UTF-8");

    @SuppressWarnings("unchecked")
    public LiveEditorStatusBar(){
        super();
        fCursorPositionInfo = new CursorPositionInfoPanel();
        
        //Compute a reasonable width for the function text.
        int maxLanguageWidth = 0;
        // The double cast through a raw List turns the untyped return into List<EditorLanguage>,
        // which is why the constructor suppresses unchecked warnings.
        for (final EditorLanguage lang : (List<EditorLanguage>) (List) EditorLanguageUtils.getLanguages()) {
            maxLanguageWidth = Math.max(maxLanguageWidth,
                new MJLabel(lang.getDescription()).getPreferredSize().width);
        }
        
        // The field is as wide as the widest language description, but never narrower than 180
        // pixels.
        fFunctionStatusLabel = new MJStatusBar.Field(Math.max(180, maxLanguageWidth), true);
        int maxCharsetWidth = 0;
        // Every available charset's display name is measured so any encoding fits, with a floor of
        // 100 pixels.
        for (Charset  charset: Charset.availableCharsets().values()) {
            maxCharsetWidth = Math.max(maxCharsetWidth, new MJLabel(charset.displayName()).getPreferredSize().width);
        }
       fEncodingLabel=new MJStatusBar.Field(Math.max(100, maxCharsetWidth) , true);
       // Twice the pixel width of "CRLF" leaves room for any line ending label plus padding.
       int crlfWidth = new MJLabel("CRLF").getPreferredSize().width*2;
       fLineEndingStyleLabel=new MJStatusBar.Field(crlfWidth, true);
       fZoomLevel = new MJStatusBar.Field(125, true);
       this.add(fZoomLevel);
       this.add(fEncodingLabel);
       this.add(fLineEndingStyleLabel);
        this.add(fFunctionStatusLabel);
        this.add(fCursorPositionInfo);
        this.setName("LiveEditorStatusBar");
    }
    public void updateCursorPositionInfo(Map<String, Object> statusDataMap)
    {
        if(fCursorPositionInfo != null){
            // Values arrive as Double and are truncated by intValue, so 12.0 becomes "12". A
            // missing key fails on unboxing, and a non-Double value fails the cast.
            lineNumber = Integer.toString(((Double) statusDataMap.get("codeline")).intValue());
            columnNumber = Integer.toString(((Double) statusDataMap.get("column")).intValue()); 
            documentLineNumber = Integer.toString(((Double) statusDataMap.get("line")).intValue());

            // The column is parsed even in the rich-text case but is not shown there.
            if(lineNumber.equals(RICH_TEXT_FLAG)){
                updateRichTextSection();
            }else{
                updateCodeSection(lineNumber, columnNumber);
            }
        }
    }  
    private void updateRichTextSection(){
            MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                if(fCursorPositionInfo != null){
                    // Clears the values before the blank field is made visible.
                    fCursorPositionInfo.setCursorPositionField("", "");
                    fCursorPositionInfo.showBlankField();
                }
            }                               
        });
    }
    private void updateCodeSection(final String line, final String column){
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                // Rechecked inside the runnable because cleanup may null the panel after this task
                // is queued but before it runs.
                if(fCursorPositionInfo != null){
                    fCursorPositionInfo.setCursorPositionField(line, column);
                    fCursorPositionInfo.showCursorPositionField();
                }
            }
        });
    }
     public void updateZoomLevel(final String zoomLevel){
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run(){
                // The text is built as prefix, value and suffix; for example "150" gives "Zoom:
                // 150%".
                if (fZoomLevel != null){
                    fZoomLevel.setText(ZOOM_PREFIX + zoomLevel + ZOOM_POSTFIX);
                }
            }
        });
    }
    void setTextToAppend(final String text) {
        fTextToAppend = text;
    }
    public void setStatusBarTextToFunction(final String pathString) {
        // Checked on the caller's thread; while the label has not yet been laid out its width is
        // 0, and the update is dropped rather than trimmed to nothing.
        if (fFunctionStatusLabel.getWidth() > 0) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    final Insets insets 
                        = fFunctionStatusLabel.getBorder().getBorderInsets(fFunctionStatusLabel);       
                    // The border insets can only be read on the event thread, so the width is
                    // computed inside the runnable.
                    final int width 
                        = fFunctionStatusLabel.getWidth() - (insets.left + insets.right); 
                    // The total width available for the function text is the space of the function label
                    // minus the space necessary for border insets.
                    String fieldText = SimpleStringTrimmer.getSharedBeginningTrimmer().shortenString(pathString, 
                        fFunctionStatusLabel.getFontMetrics(fFunctionStatusLabel.getFont()), width);
                    fFunctionStatusLabel.setText(fieldText);
                    // The full path becomes the tooltip only when the text had to be shortened;
                    // null removes any earlier tooltip.
                    fFunctionStatusLabel.setToolTipText(pathString.equals(fieldText) ? null : pathString);
                }
            });
        }
    }
    public static String getStatusText(MTree validTree, int line, int caretPosition, int column, BaseDocument document, String pathString) throws BadLocationException {
        // An empty tree or an empty document yields an empty path, so MTreeUtils is not asked to
        // search either.
        int index = getOffset(line, caretPosition, column, document);

        List<MTree.Node> path  =  (validTree.isEmpty() || (document.getLength() == 0)) ? Collections.<MTree.Node>emptyList() :  MTreeUtils.getPathToPosition(validTree, index, document);
        return EditorUtils.getStringForFunctionPath(EditorUtils.getStatusFunctionPrefix(validTree), path, pathString);
      
    }

    private static int getOffset(int line, int caretPosition, int column, BaseDocument document) throws BadLocationException {
        // The line is 1-based, and line - 1 gives the 0-based row. createPosition throws
        // BadLocationException for an offset outside the document.
        Position pos = document.createPosition(Utilities.getRowStartFromLineOffset(document, line - 1));
        int index = pos.getOffset();
        // A caretPosition of -1 keeps the row start; otherwise the 1-based column is added, so a
        // row starting at offset 40 with column 5 gives 44.
        if(caretPosition != -1){
            index = index + column - 1;
        }
        return index;
    }
    public MJStatusBar.Field getFFunctionStatusLabel() {
        return fFunctionStatusLabel;
    }
    public void setFFunctionStatusLabel(MJStatusBar.Field ffunction) {
        this.fFunctionStatusLabel = ffunction;
    }
    /**
     * Stacks a line/column field and a blank field at the same bounds, with only one visible at a
     * time.
     */
    public static class CursorPositionInfoPanel extends MJPanel {
        private MJStatusBar.LabeledField fRowColStatusValue;
        private MJStatusBar.LabeledField fBlankField;

       CursorPositionInfoPanel() {
            super();
            // The length is equal to the number of items in StatusBar (Line and Col)
            final String[] labels = new String[] {EditorUtils.lookup("statusBar.Line") + " ", //$NON-NLS-1$ //$NON-NLS-2$
                EditorUtils.lookup("statusBar.Col") + " "}; //$NON-NLS-1$ //$NON-NLS-2$
            // The blank field uses the same label widths as the line/column field, so swapping
            // them keeps the layout stable.
            final String[] blankValues = new String[] {"",""};

            int[] statusBarLabelWidths = EditorUtils.getStatusBarLabelWidths();

            fRowColStatusValue = new MJStatusBar.LabeledField(labels, statusBarLabelWidths, true);
            fBlankField = new MJStatusBar.LabeledField(blankValues, statusBarLabelWidths, true);
            fRowColStatusValue.setName("fRowColStatusValue");
            fBlankField.setName("fBlankField");
            // The panel starts blank until the first code-cursor update.
            fBlankField.setVisible(true);
            fRowColStatusValue.setVisible(false);
            this.add(fBlankField);
            this.add(fRowColStatusValue);
            this.setName("LiveEditorStatusBarCursorInfoPanel");
        }
        /**
         * The preferred size always comes from the line/column field, so the panel's size does not
         * depend on which field is visible.
         */
        public Dimension getPreferredSize(){
            return fRowColStatusValue.getPreferredSize();
        }
        public void doLayout(){
            int width = this.getWidth();
            int height = this.getHeight();
            // Both fields fill the whole panel and overlap; visibility alone decides which one is
            // seen.
            fBlankField.setBounds(0, 0, width, height);
            fRowColStatusValue.setBounds(0, 0, width, height);
        }
        void showBlankField(){
            fBlankField.setVisible(true);
            fRowColStatusValue.setVisible(false);
        }
        void showCursorPositionField(){
            fRowColStatusValue.setVisible(true);
            fBlankField.setVisible(false);
        }
        void setCursorPositionField(String line, String column){
            // Index 0 is the line and index 1 is the column, matching the order of the labels
            // array.
            fRowColStatusValue.setValue(0, line);
            fRowColStatusValue.setValue(1, column);
        }

        public MJStatusBar.LabeledField getFRowColStatusValue() {
            return fRowColStatusValue;
        }

        public void setFRowColStatusValue(MJStatusBar.LabeledField fRowColStatusValue) {
            this.fRowColStatusValue = fRowColStatusValue;
        }

        public MJStatusBar.LabeledField getFBlankField() {
            return fBlankField;
        }

        public void setFBlankField(MJStatusBar.LabeledField fBlankField) {
            this.fBlankField = fBlankField;
        }
    }
    /**
     * After this, updateCursorPositionInfo does nothing, and any runnables already queued skip
     * their update.
     */
    void cleanup(){
        fCursorPositionInfo = null;
    }
    
    public void setEncodingLabel(final BackingStore<RichDocument> backingStore) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                // A plain store reports its own file encoding. Any exception while reading that
                // encoding, or a store of any other type, leaves the label empty.
                if (backingStore instanceof RichDocumentBackingStore) {
                    final String charsetName 
                        = SystemServices.NameForCharset(LIVE_EDITOR_CHARSET);
                    fEncodingLabel.setText(charsetName);
                } else if (backingStore instanceof PlainDocumentBackingStore) {
                    try {
                        final PlainDocumentBackingStore plainBackingStore 
                            = (PlainDocumentBackingStore) backingStore;
                        final String charsetName 
                            = SystemServices.NameForCharset(plainBackingStore.getFileEncoding());
                        fEncodingLabel.setText(charsetName);
                    } catch (Exception e) {
                        fEncodingLabel.setText("");
                    }
                } else {
                    fEncodingLabel.setText("");
                }
            }
        });
    }
    
    public void setLineEndingStyleLabel(final String newlineEndingStyleTextValue){
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                // The text is shown exactly as passed, and this setter has no null guard on the
                // field.
                fLineEndingStyleLabel.setText(newlineEndingStyleTextValue);
            }
        });      
    }

}
