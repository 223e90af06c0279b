/*
 * Merges small neighbouring edits to the Command Window document into single undo steps, as a
 * singleton UndoManager. Document-listener callbacks store the latest event and refresh the undo
 * and redo actions; undoableEditHappened then adds each edit to the open CWCompoundEdit, which
 * startEdit has already registered with the manager. When wasLastChangeSignificant flags a change,
 * endEdit closes that compound and opens a new one, while startEditGroup and endEditGroup keep one
 * compound open across many edits. The stored event must arrive before its undoable edit, so the
 * document must notify DocumentListeners first.
 */
package com.mathworks.mde.cmdwin;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
	* CmdWinUndoManager keeps track using compound edits of undoable events.<p>
	*
	* A group of edits can be kept together as one undo action.
	*/

class CmdWinUndoManager extends UndoManager implements DocumentListener {
  private static CmdWinDocument sCWDoc;
  private static XCmdWndView sCWView;
  private static Action sUndoAction, sRedoAction;
  /**
   * The open compound receiving new edits; startEdit replaces it, and it is non-null once the
   * constructor has run.
   */
  private static CWCompoundEdit sCompoundEdit = null;
  /**
   * While true, every edit joins the current compound.
   */
  private static boolean sGroupEdit = false;
  private static CmdWinUndoManager sCmdWinUndoManager = null;
  /**
   * Latest document event, compared with the previous edit by wasLastChangeSignificant.
   */
  private DocumentEvent fLastDocumentEvent;
  private DocumentEvent.EventType fLastUndoableType;

  private CmdWinUndoManager(final CmdWinEditorKit cwCWK, 
                            final CmdWinDocument cwDoc,
                            final XCmdWndView cwView) { 
    sCWDoc   = cwDoc;
    sCWView  = cwView;
    sUndoAction = CmdWinEditorKit.getActionByName("undo");
    sRedoAction = CmdWinEditorKit.getActionByName("redo");
    sCWDoc.addUndoableEditListener(this);
    sCWDoc.addDocumentListener(this);
    // Opens the first compound so undoableEditHappened always has one to add to.
    startEdit();
  }

  @Override
  public void changedUpdate(DocumentEvent e) { 
    insertUpdate(e);
  }

  private void endEdit() {
    assert(sCompoundEdit != null) : "sCompoundEdit is null";
    // Only a compound holding edits, or one no longer in progress because undo() ended it, is
    // closed, so repeated calls add no empty steps.
    if (sCompoundEdit.isDirty() || ! sCompoundEdit.isInProgress()) {
      // Ending first matters: UndoManager.addEdit offers a new edit to the last edit, and a
      // still-open compound would absorb the next compound instead of it becoming its own step.
      sCompoundEdit.end();
      if(canRedo()) {
        sCompoundEdit.die();
      }
      startEdit();
    }
  }

  void endEditGroup() {
    endEdit();
    sGroupEdit = false;
    setEnablement();
  }

  static boolean hasInstance() {
    return (sCmdWinUndoManager != null);
  }

  static CmdWinUndoManager getInstance() {
    assert  sCmdWinUndoManager != null : "CmdWinUndoManager is null";
    return sCmdWinUndoManager;
  }

  static CmdWinUndoManager getInstance(final CmdWinEditorKit cwCWK, 
                                       final CmdWinDocument cwDoc, 
                                       final XCmdWndView cwView) {
    if (sCmdWinUndoManager == null) {
        sCmdWinUndoManager = new CmdWinUndoManager(cwCWK, cwDoc, cwView);
    }
    return sCmdWinUndoManager;
  }

  @Override
  public void insertUpdate(DocumentEvent e) { 
    fLastDocumentEvent = e;
    setEnablement();
  }

  /**
   * True when the incoming edit must start a new undo step: never inside a group, always when the
   * compound is closed or the event type changed, otherwise only for a change longer than one
   * character or more than one offset from the previous edit. Typing "a" at 10 then "b" at 11
   * gives diff -1 and length 1, so both merge; pasting "abc" starts a new step.
   */
  private boolean wasLastChangeSignificant() {
    if (sGroupEdit) {
      return false;
    }
    assert  sCompoundEdit != null : "sCompoundEdit is null";
    if (!sCompoundEdit.isInProgress()) {
      return true;
    }
    final DocumentEvent.EventType type = fLastDocumentEvent.getType();
    if(type != fLastUndoableType) {
      fLastUndoableType = type;
      return true;
    }

    int diff = 0; 
    final int previousOffset = sCompoundEdit.getOffsetOfPreviousEdit();
    if (previousOffset != -1) {
      diff = previousOffset - fLastDocumentEvent.getOffset();
    }
    return !((fLastDocumentEvent.getLength() <= 1) && (Math.abs(diff) <= 1));
  }

  @Override
  public void removeUpdate(DocumentEvent e) { 
    insertUpdate(e);
  }

  /**
   * Drops all history and opens a fresh compound; nothing happens while the current compound is
   * empty.
   */
  void reset() {
    if (sCompoundEdit.isDirty()) {
      assert sCompoundEdit != null : "sCompoundEdit is null";
      discardAllEdits();
      startEdit();
      setEnablement();
    }
  }

  private void setEnablement() {
     sUndoAction.setEnabled(canUndo());
     sRedoAction.setEnabled(canRedo());
  }

  private void startEdit() {
    sCompoundEdit = new CWCompoundEdit();  
    super.addEdit(sCompoundEdit); 
  }

  void startEditGroup() {
    endEdit();
    sGroupEdit = true;
  }

  @Override
  public void undoableEditHappened(UndoableEditEvent e) {
    final UndoableEdit edit = e.getEdit();
    // An edit that cannot be undone leads to a reset, and that edit is not kept.
    if (!edit.canUndo()) {
      reset();
      return;
    }
    if (wasLastChangeSignificant()) {
      endEdit();
    }
    sCompoundEdit.addEdit(e.getEdit());
    setEnablement();
  }

  private class CWCompoundEdit extends CompoundEdit {
    /**
     * While true, isInProgress reports false, so canUndo and canRedo treat a compound still
     * collecting keystrokes as finished; the undo action can thus enable, and undo can run, before
     * the compound is closed.
     */
    boolean checkingIfICan = false;

    public boolean isDirty() {
        return (edits.size() > 0);
    }

    public boolean canUndo() {
      checkingIfICan = true;
      final boolean retval = super.canUndo();
      checkingIfICan = false;
      return retval;
    }

    public boolean canRedo() {
      checkingIfICan = true;
      final boolean retval = super.canRedo();
      checkingIfICan = false;
      return retval;
    }
    
    int getOffsetOfPreviousEdit() {
      final UndoableEdit currentUndo = lastEdit();
      if (currentUndo instanceof AbstractDocument.DefaultDocumentEvent) {
          return (((AbstractDocument.DefaultDocumentEvent)currentUndo).getOffset());
      }
      return -1;
    }

    public boolean isInProgress() {
      return (checkingIfICan) ? false : super.isInProgress();
    }

    /**
     * Places the caret after the last edit's text, e.g. offset 10 and length 3 give 13, after
     * redoing and calling syntaxUpdate.
     */
    public void redo() throws CannotUndoException {
      int offset = -1;
      final UndoableEdit currentUndo = lastEdit();
      if (currentUndo instanceof AbstractDocument.DefaultDocumentEvent) {
          AbstractDocument.DefaultDocumentEvent currentUndoAsDocumentEvent = (AbstractDocument.DefaultDocumentEvent)currentUndo;
          offset = currentUndoAsDocumentEvent.getOffset() + currentUndoAsDocumentEvent.getLength();
      }
      super.redo();
      sCWDoc.syntaxUpdate();
      if(offset != -1) {
          final Caret caret = sCWView.getCaret();
          if(caret instanceof XCaret) {
            caret.setDot(offset);
          }
      }
    }

    /**
     * Places the caret at the first edit's offset plus length, e.g. typing at 10 gives 11; end()
     * closes the compound so the next edit opens a new one through endEdit.
     */
    public void undo() throws CannotUndoException {
      int offset = -1;
      if (edits.size() > 0) {
        final UndoableEdit firstUndo = edits.elementAt(0);
        if (firstUndo instanceof AbstractDocument.DefaultDocumentEvent) {
          AbstractDocument.DefaultDocumentEvent firstUndoAsDocumentEvent = (AbstractDocument.DefaultDocumentEvent)firstUndo;
          offset = firstUndoAsDocumentEvent.getOffset() + firstUndoAsDocumentEvent.getLength();
        }
      }
      super.undo();
      end();
      sCWDoc.syntaxUpdate();
      if(offset != -1) {
          final Caret caret = sCWView.getCaret();
          if(caret instanceof XCaret) {
            caret.setDot(offset);
          }
      }
    }
  }

}
