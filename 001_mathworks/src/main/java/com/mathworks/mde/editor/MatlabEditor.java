/*
 * Adapts an EditorViewClient and its editor view to the Editor interface. Reads such as caret,
 * selection, text and names go straight to the view, the UI info provider or the backing store.
 * Edits, navigation, saving and closing are wrapped in Runnables and passed to
 * EditorUtils.invokeAndWait or AWTUtilities.invokeAndWait. Text-changing calls first check that
 * the pane is editable. Event listeners and a key/value property map are kept here; dispose fires
 * CLOSED to the listeners before clearing both. A hierarchy listener added in the constructor lets
 * a toolstrip refresh requested while the component is hidden be replayed once it is shown.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionArrowMargin;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.editor.debug.ToolstripRefreshListenerManager;
import com.mathworks.mde.editor.debug.ToolstripRefresher;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

class MatlabEditor implements Editor, ToolstripRefresher {
    /**
     * Key under which getLanguage reads an EditorLanguage from fPropertyMap; no code in this class
     * stores it, so it must be put through putProperty before getLanguage or isMCode is called.
     */
    static final String LANGUAGE_PROPERTY = "EditorLanguage";

    private final EditorViewClient fEditorViewClient;
    private final UiInfoProvider fUiInfoProvider;
    /**
     * Keys are typed Object so getProperty accepts any key, but putProperty only adds String keys.
     */
    private final Map<Object, Object> fPropertyMap = new HashMap<>();
    /**
     * Registration order is dispatch order; addEventListener rejects duplicates.
     */
    private final List<EditorEventListener> fEventListeners;
    /**
     * Created lazily by getPropertyChangeSupport, so an editor with no property-change listeners
     * never allocates one.
     */
    private PropertyChangeSupport fPropertyChangeSupport;
    private final BackingStore<Document> fBackingStore;
    /**
     * Set only by dispose and never reset; getProperty checks it.
     */
    private boolean fHasBeenDisposed = false;
    /**
     * Set to null by dispose, so a second dispose skips the listener removal.
     */
    private EditorToolstripVisibilityListener fVisibilityListener;
    private ToolstripRefreshListenerManager fToolstripRefreshListenerManager;

    MatlabEditor (final EditorViewClient editorViewClient,
                  final UiInfoProvider uiInfoProvider,
                  final BackingStore<Document> backingStore) {
        // Validate throws IllegalArgumentException on a null argument before any field is
        // assigned.
        Validate.notNull(editorViewClient, "The given EditorViewClient cannot be null.");
        Validate.notNull(uiInfoProvider, "The given UiInfoProvider cannot be null.");
        Validate.notNull(backingStore, "The given backingStore cannot be null.");
        fEditorViewClient = editorViewClient;
        fUiInfoProvider = uiInfoProvider;
        fEventListeners = new ArrayList<>();
        fBackingStore = backingStore;
        fToolstripRefreshListenerManager = new ToolstripRefreshListenerManager();
        fVisibilityListener = new EditorToolstripVisibilityListener(this, fEditorViewClient);
        // refreshToolstrip hands pending options to this listener when the client is not showing;
        // dispose removes it again.
        fEditorViewClient.addHierarchyListener(fVisibilityListener);
    }

    public void dispose () {
        // Fired before the listener list is cleared so registered listeners still receive CLOSED.
        fireEditorEvent(EditorEvent.CLOSED);
        fPropertyMap.clear();
        fEventListeners.clear();
        // From here on getProperty, and through it getLanguage and isMCode, throw
        // IllegalStateException.
        fHasBeenDisposed = true;
        if (fVisibilityListener != null) {
            fVisibilityListener.dispose();
            fEditorViewClient.removeHierarchyListener(fVisibilityListener);
            fVisibilityListener = null;
        }
    }

    @Override
    public boolean lockIfOpen () {
        // Early exit that avoids taking the lock on an editor that is already closed.
        if (!isOpen()) {
            return false;
        }
        fEditorViewClient.lock();
        boolean opened = false;
        try {
            // Checked again under the lock because the editor may have closed before the lock was
            // taken. If it did, or isOpen throws, the finally block releases the lock, so the
            // caller holds it only when true is returned.
            opened = this.isOpen();
        }
        finally {
            if (!opened) {
                this.unlock();
            }
        }
        return opened;
    }

    @Override
    public void unlock () {
        fEditorViewClient.unlock();
    }

    private PropertyChangeSupport getPropertyChangeSupport() {
        if (fPropertyChangeSupport == null) {
            // The editor itself is the source reported in every PropertyChangeEvent.
            fPropertyChangeSupport = new PropertyChangeSupport(this);
        }
        return fPropertyChangeSupport;
    }

    @Override
    public BreakpointMargin<?> getBreakpointMargin() {
        return fEditorViewClient.getEditorView().getBreakpointMargin();
    }

    public ExecutionArrowMargin getExecutionArrowMargin () {
        return fEditorViewClient.getEditorView().getExecutionArrowDisplay();
    }

    public void setEditorStatusBarText(final String message) {
        fEditorViewClient.setEditorStatusBarText(message);
    }

    @Override
    public int getLineNumber() {
        // If the caret offset is rejected, the exception is logged and this initial 0 is returned.
        int lineNumber = 0;
        try {
            // The cast requires the pane's document to be a NetBeans BaseDocument; any other
            // Document type raises ClassCastException.
            lineNumber = Utilities.getLineOffset(
                (BaseDocument) this.getDocument(),
                this.getCaretPosition()
            );
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
        return lineNumber;
    }

    @Override
    public void appendText(final String text) {
        // Checked on the calling thread before the work is queued, so an uneditable pane makes the
        // call throw IllegalStateException and nothing is appended.
        validateEditability();
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.appendText(text);
        } });
    }

    @Override
    public void bringToFront() {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            EditorStartup.getParentDesktop().setClientSelected(fEditorViewClient,true);
        } });
    }

    public void close() {
        // Does nothing when the editor is not open, so a second close has no effect.
        if ( isOpen() ) {
            EditorUtils.invokeAndWait(new Runnable() { public void run() {
                fEditorViewClient.close();
            } });
        }
    }

    @Override
    public void closeNoPrompt () {
        // Same open check as close, but the client closes without prompting.
        if ( isOpen() ) {
            EditorUtils.invokeAndWait(new Runnable() { public void run() {
                fEditorViewClient.closeNoPrompt();
            } });
        }
    }

    @Override
    public String getShortName() {
        return fUiInfoProvider.getShortName();
    }

    @Override
    public String getLongName() {
        return fUiInfoProvider.getLongName();
    }

    @Override
    public String getUniqueKey() {
        return fUiInfoProvider.getUniqueKey();
    }

    @Override
    public StorageLocation getStorageLocation() {
        return fBackingStore.getStorageLocation();
    }

    @Override
    public Component getComponent() {
        // The client itself is the component, so callers get the whole editor view client rather
        // than the text pane.
        return fEditorViewClient;
    }

    @Override
    public JTextComponent getTextComponent() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getActiveTextComponent();
    }

    public void insertTextAtCaret(final String text) {
        validateEditability();
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.insertTextAtCaret(text);
        } });
    }

    @Override
    public void insertAndFormatTextAtCaret(final String text) {
        validateEditability();
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.insertAndFormatTextAtCaret(text);
        } });
    }

    public void replaceText(final String newText,
                            final int startingPosition,
                            final int endingPosition) {
        validateEditability();
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.replaceText(newText, startingPosition, endingPosition);
        } });
    }

    @Override
    public int getCaretPosition() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getCaretPosition();
    }

    @Override
    public void setCaretPosition(final int position) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            // The position is first bounded against the pane by EditorViewUtils.boundPosition, so
            // an out-of-range value is adjusted rather than passed on.
            fEditorViewClient.getEditorView().getSyntaxTextPane().setCaretPosition(
                EditorViewUtils.boundPosition(fEditorViewClient.getEditorView().getSyntaxTextPane(), position));
        } });
    }

    public void setSelection(final int start, final int end) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.getEditorView().getSyntaxTextPane().select(start, end);
        } });
    }

    @Override
    public String getSelection() {
        final String selectedText = fEditorViewClient.getEditorView().getSyntaxTextPane().getSelectedText();
        // A null selection becomes the empty string, so callers never receive null.
        return selectedText == null ? "" : selectedText;
    }

    @Override
    public int getLength() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getLength();
    }

    @Override
    public String getTextWithSystemLineEndings() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getText();
    }

    public String getText() {
        String text = "";
        try {
            // Reads the document model from offset 0 to its current length, unlike
            // getTextWithSystemLineEndings, which asks the pane; on BadLocationException it logs
            // and returns the empty string.
            text = this.getDocument().getText(0, getDocument().getLength());
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
        return text;
    }

    @Override
    public void goToLine(final int lineNumber,
                         final boolean highlightLine) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            EditorViewUtils.goToLine(fEditorViewClient.getEditorView().getSyntaxTextPane(), lineNumber, highlightLine);
        } });
    }

    public void goToPositionAndHighlight(final int startPosition,
                                         final int endPosition) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            EditorViewUtils.goToPositionAndHighlight(fEditorViewClient.getEditorView().getSyntaxTextPane(), startPosition, endPosition);
        } });
    }

    @Override
    public void goToLine(final int lineNumber,
                         final int columnNumber) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            EditorViewUtils.goToLine(fEditorViewClient.getEditorView().getSyntaxTextPane(), lineNumber, columnNumber);
        } });
    }

    @Override
    public boolean isBuffer() {
        // True when the view's backing store has no persistence location set.
        return !fEditorViewClient.getEditorView().getBackingStore().isPersistenceLocationSet();
    }

    @Override
    public boolean isDirty() {
        return fEditorViewClient.getEditorView().isDirty();
    }

    public void setDirtyUntilSave() {
        fEditorViewClient.getEditorView().getSyntaxTextPane().setUndoDirtyMarker();
    }

    public void setClean() {
        EditorUtils.invokeAndWait(new Runnable() {
            public void run() {
                // Routed through EditorUtils.invokeAndWait, whereas setDirtyUntilSave calls the
                // pane on the caller's thread.
                fEditorViewClient.getEditorView().getSyntaxTextPane().setUndoCleanMarker();
            }
        });
    }

    @Override
    public boolean isMCode() {
        // null is never an instance of MLanguage, so a missing language property gives false when
        // assertions are off.
        return getLanguage() instanceof MLanguage;
    }

    @Override
    public boolean isOpen() {
        // Both conditions are needed: the client must still have a view and must still be listed
        // among the EditorGroup's open clients.
        return fEditorViewClient.getEditorView() != null &&
                EditorGroup.getInstance().getOpenEditorViewClients().contains(fEditorViewClient);
    }

    public void goToFunction(final String function,
                             final String commentLine) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            // MatlabEditor.this is needed because plain this would be the anonymous Runnable.
            MatlabPluginUtils.goToFunction(MatlabEditor.this, function, commentLine);
        } });
    }

    @Override
    public void refreshMenus() {
        fEditorViewClient.refreshMenuBar();
    }

    @Override
    public void setStatusText(final String text) {
        fEditorViewClient.setStatusText(text);
    }

    public void reload() {
        // Errors are shown in a dialog here; reloadAndReturnError passes false instead.
        reload(true);
    }

    @Override
    public boolean negotiateSave() {
        // invokeAndWait returns the output as Object, so the view's boolean comes back boxed and
        // the cast unboxes it.
        return (Boolean)EditorUtils.invokeAndWait(
                new AWTUtilities.InvocationRunnable() {
                    @Override
                    public Object runWithOutput() {
                        return fEditorViewClient.getEditorView().negotiateSave();
                    }
                }
        );
    }

    public void save() throws Exception {
        executeRunnableWithDeclaredException(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fEditorViewClient.getEditorView().save();
                        }
                        catch (Exception e) {
                            // Runnable.run cannot declare the checked exception save may throw, so
                            // it is wrapped here and rewrapped as a checked Exception by
                            // executeRunnableWithDeclaredException.
                            throw new RuntimeException(e);
                        }
                    }
                }
        );
    }

    public void saveAs(final String filename) throws Exception {
        executeRunnableWithDeclaredException(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fEditorViewClient.getEditorView().saveAs(filename);
                        } catch (Exception e) {
                            // Same wrapping as in save.
                            throw new RuntimeException(e);
                        }
                    }
                }
        );
    }

    private void executeRunnableWithDeclaredException (final Runnable runnable) throws Exception {
        try {
            AWTUtilities.invokeAndWait(runnable);
        } catch (Throwable e) {
            // Any Throwable from AWTUtilities.invokeAndWait becomes the cause of a new checked
            // Exception, so the original failure lies down the getCause chain.
            throw new Exception(e);
        }
    }

    @Override
    public Document getDocument() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().getDocument();
    }

    public void smartIndentContents() {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            // Checked inside the runnable, so an editor whose view has gone by the time the task
            // runs is skipped instead of failing.
            if ( fEditorViewClient.getEditorView() != null ) {
                EditorViewUtils.smartIndent(fEditorViewClient.getEditorView().getSyntaxTextPane());
            }
        } });
    }

    public void setEditable(final boolean editable) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.getEditorView().getSyntaxTextPane().setEditable(editable);
        } });
    }

    public boolean isEditable() {
        return fEditorViewClient.getEditorView().getSyntaxTextPane().isEditable();
    }

    @Override
    public void fireEditorEvent(final EditorEvent action) {
        // The listeners are copied first, so a listener that adds or removes listeners while
        // handling the event does not disturb the loop; such changes apply from the next event.
        final EditorEventListener[] listeners = fEventListeners.toArray(new EditorEventListener[fEventListeners.size()]);
        for (final EditorEventListener listener : listeners) {
            listener.eventOccurred(action);
        }
    }

    @Override
    public void addEventListener(final EditorEventListener listener) {
        // contains uses equals, so a listener equal to a registered one is also rejected.
        if (fEventListeners.contains(listener)) {
            throw new IllegalArgumentException("Already registered listener " + listener);
        }
        fEventListeners.add(listener);
    }

    @Override
    public void removeEventListener(final EditorEventListener listener) {
        // Removing a listener that was never added does nothing.
        fEventListeners.remove(listener);
    }

    @Override
    public Object getProperty(final Object key) {
        // Throws IllegalStateException after dispose; putProperty has no such check.
        validateEditorHasNotBeenDisposed();
        return fPropertyMap.get(key);
    }

    @Override
    public void putProperty(final String key, final Object value) {
        fPropertyMap.put(key, value);
    }

    @Override
    public EditorLanguage getLanguage() {
        final Object property = getProperty(LANGUAGE_PROPERTY);
        // The assert runs only with assertions enabled. Without them, a null property is returned
        // as null, and a value of another type fails the cast with ClassCastException.
        assert property instanceof EditorLanguage : "The language property must be of type EditorLanguage but was " + property + " .";
        return (EditorLanguage) property;
    }

	/**
	 * Fires a property change to registered listeners.
	 */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// PropertyChangeSupport sends nothing when old and new values are equal and non-null.
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Add an "all property" <code>PropertyChangeListener</code>.
	 *
	 * @param listener
	 */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Add a specific property <code>PropertyChangeListener</code>.
	 *
	 * @param listener
	 */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Remove a <code>PropertyChangeListener</code>.
	 *
	 * @param listener
	 */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Remove a specific property <code>PropertyChangeListener</code>.
	 *
	 * @param listener
	 */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
	}

    public int[] positionToLineAndColumn(final int offset) {
        // The offset is bounded to the pane first, so an out-of-range offset still maps to a real
        // line.
        final int pos = EditorViewUtils.boundPosition(fEditorViewClient.getEditorView().getSyntaxTextPane(), offset);
        final BaseDocument bdoc = (BaseDocument)getDocument();
        final int lineNo = DocumentUtils.getLineNumberFromPosition(bdoc, pos);
        final int rowStart = Utilities.getRowStartFromLineOffset(bdoc, lineNo);
        // lineNo is the zero-based line given to getRowStartFromLineOffset, so both parts become
        // one-based: offset 12 on the third line, which starts at 10, gives {3, 3}.
        return new int[]{lineNo + 1, pos - rowStart + 1 };
    }

    @Override
    public int lineAndColumnToPosition(final int lineNumber,
                                       final int columnNumber) {
        final int line0 = EditorViewUtils.boundAndShiftLineNumber(fEditorViewClient.getEditorView().getSyntaxTextPane(), lineNumber);
        // Columns are one-based; column 1 and anything below it map to offset 0 within the row.
        final int col0 = Math.max(1, columnNumber) - 1;
        final BaseDocument bdoc = (BaseDocument)getDocument();
        final int rowStart = Utilities.getRowStartFromLineOffset(bdoc, line0);
        int rowEnd;
        try {
            rowEnd = Utilities.getRowEnd(bdoc, rowStart);
        } catch (BadLocationException e) {
            // If the row end cannot be found, the row is treated as empty and the result is the
            // row start.
            rowEnd = rowStart;
        }
        // The column is clamped to the row end: with rowStart 10, rowEnd 15 and column 9, col0 is
        // 8, min(5, 8) is 5, and the result is 15.
        return rowStart + Math.min(rowEnd - rowStart, col0);
    }

    public String saveAndReturnError () {
        try {
            save();
            return "";
        } catch (Exception e) {
            // Exception(Throwable) takes its message from cause.toString(), so the returned text
            // begins with the wrapped exception's class name; success returns the empty string.
            return e.getLocalizedMessage();
        }
    }

    public String saveAsAndReturnError (final String filename) {
        try {
            saveAs(filename);
            return "";
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }

    public String reloadAndReturnError () {
        try {
            // Unlike reload(), errors are not shown in a dialog but come back as the returned
            // message.
            reload(false);
            return "";
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }
    @Override
    public void refreshToolstrip(final EditorToolstripOptions options) {
        // A closed editor ignores the request.
        if (!isOpen()) {
            return;
        }
        if (fEditorViewClient.isShowing()) {
            List toolstripTabs = fEditorViewClient.createToolstripTabs(options);
            fToolstripRefreshListenerManager.onRefresh(this, toolstripTabs, options);
        } else {
            // While the client is hidden no tabs are built; the options are kept by the hierarchy
            // listener so the refresh can happen once the client is shown.
            fVisibilityListener.setNeedsToolstripRefreshOnShow(options);
        }
    }

    @Override
    public ToolstripRefreshListenerManager getToolstripRefreshListenerManager() {
        return fToolstripRefreshListenerManager;
    }

    private void validateEditorHasNotBeenDisposed() {
        if (fHasBeenDisposed) {
            throw new IllegalStateException("This buffer is closed.");
        }
    }

    private void validateEditability() {
        // Reads editability on the calling thread, not through invokeAndWait.
        if (!isEditable()) {
            throw new IllegalStateException("The Editor is currently uneditable.");
        }
    }

    private void reload (final boolean showErrorsInDialog) {
        EditorUtils.invokeAndWait(new Runnable() { public void run() {
            fEditorViewClient.reload(showErrorsInDialog);
        } });
    }
}
