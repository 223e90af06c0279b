/*
 * Shows the caret line and column, a function or language name, and the file encoding for one
 * editor view. The constructor wires caret and document listeners to the row/column update and a
 * redraw timer, backing store save and load events to the encoding label, and, for M code only, a
 * tree updater whose parsed trees set the function text. cleanup must be called once when the view
 * is removed; it detaches the caret, document, search and tree listeners and nulls the view and
 * pane, so late callbacks that check for null return without work.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.services.SystemServices;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.incSearch.IncSearchStatusBar;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUpdater;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;

/** Status bar to show function and cursor position in the Editor. */

public class EditorStatusBar extends IncSearchStatusBar {
	// caret (cursor) position display
	private final MJStatusBar.LabeledField fRowColStatusValue;
	/**
	 * Holds the function path for M code or the language description for other content.
	 */
	private final MJStatusBar.Field fFunctionStatusLabel;
    // displays the charset encoding for the current file
	private final MJStatusBar.Field fEncodingLabel;

	/**
	 * Both this and fSyntaxPane are set to null by cleanup, which is why every callback checks
	 * them first.
	 */
	private EditorView fEditorView;
	private STPInterface fSyntaxPane;
	private final CaretListener fCaretListener;
	private final DocumentListener fDocumentListener;

	/**
	 * The timer's action only sets the language description for non-M-code panes; M code text
	 * arrives through fTreeListener.
	 */
	private final RedrawTimer fRedrawTimer = new RedrawTimer(new FunctionNameListener());

	public static final String SCRIPT_NAME = EditorUtils.lookup("statusBar.Script");
	/**
	 * Kept in a field so cleanup can hand the same instance to stopUpdates.
	 */
	private final MTreeUpdater.MTreeListener fTreeListener;

    /**
     * Passed as the last argument to getStatusText; stays null until setTextToAppend is called.
     */
    private String fTextToAppend;
    
    private static final ResourceBundle TEXT_BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
    
    EditorStatusBar(final EditorView aEditorView) {
        fEditorView = aEditorView;
        fSyntaxPane = fEditorView.getSyntaxTextPane();

        // Caret moves pass true so the timer only queues an update, while edits below pass false
        // and restart it.
        fCaretListener = new javax.swing.event.CaretListener() {
            public void caretUpdate(CaretEvent event) { updateStatusInfo(true); }
        };
        fSyntaxPane.addCaretListener(fCaretListener);

        fDocumentListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent event) { updateStatusInfo(false); }
            public void removeUpdate(DocumentEvent event) { updateStatusInfo(false); }
            // Attribute-only changes do not move text, so positions need no update.
            public void changedUpdate(DocumentEvent event) { }
        };
        fSyntaxPane.getDocument().addDocumentListener(fDocumentListener);
        
        // listen for backingstore updates on saving and loading   
        // which will allow us to update the encoding label
        fEditorView.getBackingStore().addBackingStoreEventListener(
        		new BackingStoreEventListener<javax.swing.text.Document> () {

					// The label is refreshed after each save or load so it follows whatever
					// encoding the store reports then.
					public void backingStoreSaved(
							BackingStore<javax.swing.text.Document> aBackingStore) {
						setEncodingLabel(aBackingStore);						
					}
        			
					public void backingStoreLoaded(
							BackingStore<javax.swing.text.Document> aBackingStore) {
						setEncodingLabel(aBackingStore);						
					}   		
                });                

        fSyntaxPane.addIncSearchObserver(this.getObserver());

        // Index 0 is the line label and index 1 the column label, matching the setValue indexes in
        // updateStatusInfo.
        String values[] = {
            EditorUtils.lookup("statusBar.Line") + " ",
            EditorUtils.lookup("statusBar.Col") + " "
        };

        int [] statusBarLabelWidths = EditorUtils.getStatusBarLabelWidths();

        fRowColStatusValue = new MJStatusBar.LabeledField(values, statusBarLabelWidths, true);
        // The field is as wide as the widest language description but never under 180; a widest
        // label of 150 still gives 180.
        int maxLabelWidth = 0;
        for (final EditorLanguage language : EditorLanguageUtils.getLanguages()) {
            maxLabelWidth = Math.max(maxLabelWidth, new MJLabel(language.getDescription()).getPreferredSize().width);
        }
        fFunctionStatusLabel = new MJStatusBar.Field(Math.max(180, maxLabelWidth), true);
        // size the encoding field to fit the widest charset name
        int maxEncodingLabelWidth = 0;
        // Same sizing for the encoding field, at least 100 wide, so any available charset name
        // fits.
        for (Charset c : Charset.availableCharsets().values()) {
        	maxEncodingLabelWidth = Math.max(maxEncodingLabelWidth, new MJLabel(c.displayName()).getPreferredSize().width);        		
        }
        fEncodingLabel = new MJStatusBar.Field(Math.max(100, maxEncodingLabelWidth), true);       
        // Sets the label once up front, since no save or load event has fired yet.
        setEncodingLabel(fEditorView.getBackingStore());
        
        this.add(fEncodingLabel);
        this.add(fFunctionStatusLabel);
        this.add(fRowColStatusValue);

        setName("EditorStatusBar");

        // Fills in line and column before the first caret or edit event.
        updateStatusInfo(true);

        fSyntaxPane.setClientStatusBar(this);

        fTreeListener = new MTreeUpdater.MTreeListener() {
            public void treeUpdated(MTree tree) {
                setStatusBarTextToFunction(tree);
            }
        };
        
        // Tree updates run only for M code; cleanup tests the same condition before stopping them.
        if (SyntaxTextPaneUtilities.isMCode(fSyntaxPane)) {
            MTreeUpdater.startUpdates(fSyntaxPane, MTreeUpdater.UpdateInterval.CARET, fTreeListener);
        }
    }
    
    
	/**
	 * Sets the encoding label from the current backing store
	 * @param aBackingStore the backing store
	 */
	private void setEncodingLabel(BackingStore<Document> aBackingStore) {
		// query the backing store for the file encoding
		if (aBackingStore instanceof TextFileBackingStore) {  
			// Any failure while naming the charset leaves the label blank instead of showing a
			// stale value.
			try {
				String canonicalEncoding = SystemServices.NameForCharset(((TextFileBackingStore) aBackingStore).getFileEncoding());
				fEncodingLabel.setText(canonicalEncoding);				
			} catch (Exception e) {
				// leave the label blank if the encoding name cannot be determined
				fEncodingLabel.setText("");
			}

		} else {
			// leave it blank
			fEncodingLabel.setText("");				
		}
	}

	/**
	 *  Set the text in the Function status bar field to be added after.
	 */
	void setTextToAppend(String textToAppend) {
		fTextToAppend = textToAppend;
	}

	private void updateStatusInfo(boolean useCaretPosition) {
        if ((fSyntaxPane == null) || (fEditorView == null)) {
            return;
        }

        if(useCaretPosition) {
            fRedrawTimer.queueUpdate();
        } else {
            fRedrawTimer.restart();
        }

        try {
            int caretPosition = fSyntaxPane.getSelectionDot();

            int row = fSyntaxPane.getLineFromPos(caretPosition);
            int startOfRow = fSyntaxPane.getLineStart(row);
            int col  = fSyntaxPane.getTotalWidthInChars(startOfRow, caretPosition);
            fRowColStatusValue.setValue(0,row + 1);
            fRowColStatusValue.setValue(1,col + 1);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Runs off the redraw timer and touches only non-M-code panes, leaving the function text for M
     * code to the tree listener.
     */
    private class FunctionNameListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if ((fSyntaxPane != null) && (fEditorView != null)) {
                if (!SyntaxTextPaneUtilities.isMCode(fEditorView.getSyntaxTextPane())) {
                    EditorLanguage lang = EditorLanguageUtils.findLanguage(fSyntaxPane.getContentType());
                    fFunctionStatusLabel.setText(lang.getDescription());
                }
            }
        }
    }
    
    /**
     * An empty tree yields an empty path, so the text is only the prefix plus aTextToAppend.
     */
    public static String getStatusText(MTree aTree, int aPosYPos, BaseDocument aDocument, String aTextToAppend) {
    	List path = aTree.isEmpty() ? Collections.emptyList() : MTreeUtils.getPathToPosition(aTree, aPosYPos, aDocument);  
    	return EditorUtils.getStringForFunctionPath(EditorUtils.getStatusFunctionPrefix(aTree), path, aTextToAppend);    	
    }

    private void setStatusBarTextToFunction(MTree aTree) {
        // A width of zero means the field is not laid out yet, so there is no room to fit text
        // into.
        if (fFunctionStatusLabel.getWidth() > 0) {
        	String statusText = getStatusText(aTree, fSyntaxPane.getCaretPosition(), (BaseDocument)fSyntaxPane.getDocument(), fTextToAppend);
        	Insets insets = fFunctionStatusLabel.getBorder().getBorderInsets(fFunctionStatusLabel);
            // The usable width excludes the border insets; if the text had to be shortened the
            // full text goes into the tooltip, otherwise the tooltip is cleared so an old one is
            // not left behind.
            int maxWidth = fFunctionStatusLabel.getWidth() - (insets.left + insets.right);            
            String correctedStatusText = SimpleStringTrimmer.getSharedBeginningTrimmer().shortenString(statusText, fFunctionStatusLabel.getFontMetrics(fFunctionStatusLabel.getFont()), maxWidth);

            fFunctionStatusLabel.setText(correctedStatusText);
            if (!statusText.equals(correctedStatusText)) {
            	fFunctionStatusLabel.setToolTipText(statusText);
            } else {
            	fFunctionStatusLabel.setToolTipText(null);
            }
        }
    }

    // cleanup is called when a document is being removed from the editor.  we need
    // to remove all of our listeners on the syntax pane, then set it to NULL
    void cleanup() {
        // A second call would hit a null pane on the next line, hence the assertion.
        assert (fSyntaxPane != null) : "Cleanup should not be called twice, fSyntaxPane is already null.";
        if (SyntaxTextPaneUtilities.isMCode(fSyntaxPane)) {
            MTreeUpdater.stopUpdates(fSyntaxPane, MTreeUpdater.UpdateInterval.CARET, fTreeListener);
        }

        fSyntaxPane.removeIncSearchObserver(this.getObserver());

        fSyntaxPane.removeCaretListener(fCaretListener);
        fSyntaxPane.getDocument().removeDocumentListener(fDocumentListener);
        fSyntaxPane.setClientStatusBar(null);

        // Clearing these makes the null checks in updateStatusInfo and FunctionNameListener skip
        // any timer or listener call that still arrives.
        fEditorView = null;
        fSyntaxPane = null;
    }
}
