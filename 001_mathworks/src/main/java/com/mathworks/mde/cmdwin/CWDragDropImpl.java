package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.TextSelection;
import com.mathworks.mwswing.text.VerticalLinePainter;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

/**
 * Class to handle all drag and drop interaction for the
 * Command Window.  The Command Window is a drag source,
 * drop target, and drag listener.  
 *
 */
public class CWDragDropImpl implements DropTargetListener, DragGestureListener, DragSourceListener {
    /**
     * Holds the user action from the last drag-source enter or over event; the drop path reads the
     * event's own action, so this value is written but not consulted there.
     */
    private int fAction = 0;                                    // Value of operation to perform if a drop occurs
                                                                // in the Command Window.

                                                    

    private static XCmdWndView sCWView;                         // view of the Command Window and its containing class
    private static CmdWinDocument sDoc;                         // a reference to the current command window's document
    private static CWDragDropImpl sImpl;                        // a reference to this singleton to support getInstance
    /**
     * Set only while a drag started by this view is over it; dragDropEnd uses it to decide whether
     * the dragged selection is deleted, and always resets it.
     */
    private boolean fIsDragSource = false;                      // did we enter this document via a drag?
    /**
     * Static and shared, so a second drop-target dragEnter without a matching dragExit or drop is
     * rejected rather than accepted twice.
     */
    private static boolean sDragEntered = false;                // flag for persistence across multiple drag exit/enters

    /**
     * Draws the thin insertion marker shown at the would-be drop offset during dragOver.
     */
    private static Highlighter.HighlightPainter sVerticalPainter = new VerticalLinePainter();

    protected Object fTokenHighlightKey;


// --------------------------------------------------------------------------
    /**
     * CWDragDropImpl constructor 
     * @param pView view of the Command Window and its containing class
     *
     */
    private CWDragDropImpl(XCmdWndView pView) {
        // The view, document and instance are static, so a later constructor call would repoint
        // every existing user; getInstance only constructs while sImpl is null.
        sCWView = pView;
        sDoc = CmdWinDocument.getInstance();
        sImpl = this;
    }

    
// --------------------------------------------------------------------------
    /**
     * Create or access the singleton version of CWDragDropImpl
     * @param pView view of the Command Window and its containing class
     * @return this singleton instance
     *
     */
    static CWDragDropImpl getInstance(XCmdWndView pView) {
        if (sImpl == null) {
            // The constructor assigns sImpl itself, so the result of new is not kept. The pView
            // argument is ignored once an instance exists.
            new CWDragDropImpl(pView);
        }
        return sImpl;
    }


// --------------------------------------------------------------------------
    /**
     * Accessor method for the static sDragEntered static variable 
     * @return sDragEntered boolean flag indicating dragEnter status
     *
     */
    static boolean getDragEntered() {
        return sDragEntered;
    }

    
// --------------------------------------------------------------------------
    /**
     * Insert a String into the document based on its relationship to the 
     * position of the "prompt"
     * @param pOffset Offset (index) at which the String should be inserted
     * @param pString String to be inserted into the document
     *
     */
    private void insertDropString(final int pOffset, final String pString) {
        try {
            // Text may never land inside the prompt or earlier output; such drops are redirected
            // to the end of the prompt line, and the caret follows the inserted text.
            if (sDoc.isInOrBeforeThePrompt(pOffset)) {
                sDoc.insertString(sDoc.getPromptLineEndOffset(true), pString, null);
                sCWView.getCaret().setDot(sDoc.getPromptLineEndOffset(true));
            } else {
                sDoc.insertString(pOffset, pString, null);
                // The caret goes after the inserted text, e.g. offset 10 with "abc" leaves the dot
                // at 13.
                sCWView.getCaret().setDot(pOffset + pString.length());
            }
        } catch (BadLocationException pBLEx) {
            Log.logException(pBLEx);
        }
    }

    
// --------------------------------------------------------------------------
    /**
     * Called by the system when a DragGesture is recognized.  dragGestureRecognized
     * is a method of the class implementing DragGestureListener.  
     * @param pDGEvt object which encapsulates the user action that started the drag    
     *
     */
    public void dragGestureRecognized(DragGestureEvent pDGEvt) {
        int pDragAction = pDGEvt.getDragAction(); 

        // only recognize copy and move 
        if ((pDragAction == DnDConstants.ACTION_COPY) || (pDragAction == DnDConstants.ACTION_MOVE)) {

            // A drag gesture with no selection starts nothing, so clicks in empty areas do not
            // begin a drag.
            if (sCWView.getSelectedText() != null) { 
                Cursor cursor;
                switch (pDGEvt.getDragAction()) {
                    case DnDConstants.ACTION_COPY:
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                        break;
                    case DnDConstants.ACTION_MOVE:
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                        break;
                    default:
                        // Unreachable after the copy/move check above, but it keeps cursor
                        // definitely assigned for the compiler.
                        return;
                }
                Transferable tsfHlprObj = TextSelection.getTransferable(sCWView.getSelectedText());

                try {
                    // Any failure to start the drag, such as a drag already in progress, is
                    // swallowed and the gesture does nothing.
                    sCWView.getDragSource().startDrag(pDGEvt, cursor, tsfHlprObj, this);
                } catch (Exception pGenEx) { }
            }                                                         
        }
    }
    

// --------------------------------------------------------------------------
    /**
    *  User has dragged the cursor over the command window document and has moved
    *  the cursor into the document
    *  @param pEvent DragSourceDragEvent object which encapsulates the event which 
    *         caused the transition of the cursor into the document
    *
    */
    public void dragEnter(DragSourceDragEvent pEvent){
        // we are changing the value of an ivar for a particular use of
        // this class, not the class itself
        fIsDragSource = true;           
        // The cursor is replaced only when it differs from the one wanted for the action, which
        // avoids a setCursor on every event; any other action shows the copy cursor.
        fAction = pEvent.getUserAction();               
        Cursor cursor = null;
        Cursor curCursor = pEvent.getDragSourceContext().getCursor();
        switch (pEvent.getUserAction()) {
            case DnDConstants.ACTION_COPY : 
                if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
                break;
    
            case DnDConstants.ACTION_MOVE : 
                if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE))) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
                break;
                                
            default: 
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
        }
        if (cursor != null) {    
            pEvent.getDragSourceContext().setCursor(cursor);
        }
    }


// --------------------------------------------------------------------------
    /**
     * User has dragged the cursor over the command window document and has moved
     * the cursor out of the document
     * @param pEvent DragSourceEvent object which encapsulates the event which caused 
     *        the transition of the cursor out of the document
     *
     */
    public void dragExit(DragSourceEvent pEvent) {
        // Restores a cursor through MJDragCursorUtilities using a fixed action code when the drag
        // leaves the window.
        pEvent.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563)); 
    }


// --------------------------------------------------------------------------
    /**
    *  User has dragged the cursor over the command window document within the document
    *  @param pEvent DragSourceDragEvent object which encapsulates the event which 
    *         occured while the cursor in the document
    *
    */
    public void dragOver(DragSourceDragEvent pEvent) {   
        fAction = pEvent.getUserAction();               
        Cursor cursor = null;
        Cursor curCursor = pEvent.getDragSourceContext().getCursor();
        switch (pEvent.getUserAction()) {
            case DnDConstants.ACTION_COPY : 
                if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                     cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                 }
                 break;
    
            case DnDConstants.ACTION_MOVE : 
                 if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE))) {
                     cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                 }
                 break;
                                
            default: 
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
        }
                
        if (cursor != null) {                              
            pEvent.getDragSourceContext().setCursor(cursor);
        }
    }


// --------------------------------------------------------------------------
    /**
     * Called by the system if the user modifier keys are changed during the drag 
     * event.  We do not perform any operation as a result. 
     * @param pEvent DragSourceDragEvent object which encapsulates the modifier key status at the 
     * time the DnD operation was initiated 
     */
    public void dropActionChanged(DragSourceDragEvent pEvent) { }


// --------------------------------------------------------------------------
    /**
     * Called by the system when the drag and drop operation has terminated
     * @param pEvent DragSourceDropEvent object which encapsulates information describing 
     *        the result of the drop operation  
     *
     */
    public void dragDropEnd(DragSourceDropEvent pEvent) {
       // The source-side selection is deleted only when the drop action reported is copy-or-move
       // and the drag came from this view. A plain move is removed by drop itself when the target
       // is this window.
       if (     pEvent.getDropSuccess()
            &&  (pEvent.getDropAction() == DnDConstants.ACTION_COPY_OR_MOVE)
            &&  fIsDragSource
           ) {
                XCmdWndView.getInstance().replaceSelection(""); 
       }
       fIsDragSource = false;
    }

    
//===========================
// DropTargetListener methods 
//===========================

// --------------------------------------------------------------------------
    /**
     * Called by the system when the cursor is moved into the Command Window
     *  dragEnter is a method of DropTargetListener:  Called when a drag operation enters the drop target
     *  The implementation of this method call the support rejectDrag to reject the 
     *  drag operation if the dragged data is not of an acceptable type and acceptDrag 
     *  to accept the drag operation if it is.
     * @param pEvent DropTargetDragEvent object which encapsulates a drag of elements onto a 
     * components area of the screen
     *
     */
    public void dragEnter(DropTargetDragEvent pEvent){
        // The first entry accepts or rejects by flavor: files and workspace references copy only,
        // while text may copy or move.
        if (!sDragEntered) {
            sDragEntered = true;

            if (MJDataFlavor.isDecodableFileFlavor(pEvent) || pEvent.isDataFlavorSupported(MLDataFlavor.matReferenceListFlavor)) {
                pEvent.acceptDrag(DnDConstants.ACTION_COPY);
            } else if (pEvent.isDataFlavorSupported(DataFlavor.stringFlavor) || pEvent.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                // accept string content flavors
                pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                // Check for Unicode text flavor
                DataFlavor[] flavors = pEvent.getCurrentDataFlavors();
                boolean unicodeFlavorFound = false;
                // The loop breaks on the first match, so the flag stays true only when some flavor
                // equals the Unicode plain-text flavor.
                for (DataFlavor f : flavors) {
                    unicodeFlavorFound = f.equals(DataFlavor.getTextPlainUnicodeFlavor());
                    if (unicodeFlavorFound) {
                        break;
                    }
                }
                if (unicodeFlavorFound) {
                    pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                } else {
                    // No other flavors accepted
                    pEvent.rejectDrag();
                }
            }
        } else {
            // we're getting another drop event without a dragExit
            // exclude this event
            pEvent.rejectDrag();
        }
    }


// --------------------------------------------------------------------------
    /**
     * Called by the system when the cursor is moved out of the Command Window
     * dragExit is a method of DropTargetListener:  Tell the listener the drag has exited the drop target
     * @param pEvent DropTargetEvent object which encapsulates the end of a drag (possibly a drop) 
     *        from events to the drop targets
     *
     */
    public void dragExit(DropTargetEvent pEvent) {
        // Re-arms dragEnter for the next drag and removes the insertion marker.
        sDragEntered = false;

        clearHighlights();
    }


// --------------------------------------------------------------------------
    /**
     * User has dragged the cursor over the command window document within the document
     * dragOver is a method of DropTargetListener: Tell the listener the drag has moved to a new location.
     * @param pEvent DropTargetDragEvent object which encapsulates a drag of elements onto a 
     *        components area of the screen
     *
     */
    public void dragOver(DropTargetDragEvent pEvent) {
        int loc = 0;

        try {
            // loc stays 0 if viewToModel fails in the suppressed font-metrics case; the prompt
            // check below then moves it to the prompt line end.
            loc = sCWView.viewToModel(pEvent.getLocation());
        } catch (ArrayIndexOutOfBoundsException aove) {
            // viewToModel can throw from inside the font metrics code.
            // That case is suppressed; any other problem is rethrown
            // to provide information.
            StackTraceElement stackElement = aove.getStackTrace()[0];
            // Only an exception whose top frame is FontDesignMetrics.charsWidth is ignored;
            // anything else propagates with its original stack.
            if ("sun.font.FontDesignMetrics".equals(stackElement.getClassName()) && "charsWidth".equals(stackElement.getMethodName())) {
                // This purposely blank
            } else {
                throw aove;
            }
        }

        // The marker is pinned to the end of the prompt line, which is where insertDropString
        // would put text dropped before the prompt.
        if (!sDoc.isAfterThePrompt(loc)) {
            loc = sDoc.getPromptLineEndOffset(true);
        }
        
        try {
            // The previous marker is removed before a new one is added, so only one insertion
            // marker exists at a time.
            clearHighlights();
            fTokenHighlightKey = sCWView.getHighlighter().addHighlight(loc, loc, sVerticalPainter);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }

    /**
     * Clear the drag and drop position highlights
     */
    private void clearHighlights() {
        // The key is nulled after removal, so repeated calls from dragExit, dragOver and drop are
        // harmless.
        if (fTokenHighlightKey != null) {
            sCWView.getHighlighter().removeHighlight(fTokenHighlightKey);
            fTokenHighlightKey = null;
        }
    }


// --------------------------------------------------------------------------
    /**
     * Called by the system when data from a drag and drop operation is dropped on Command Window
     * drop is a method of DropTargetListener:  Called to inform a DropTarget to accept a drop.
     * Copy or move is determined by what the source notifies us is the type.
     * @param pEvent DropTargetDropEvent object which encapsulates a drag of elements onto a 
     *        components area of the screen
     *
     */
    public void drop(DropTargetDropEvent pEvent) {
        clearHighlights();

        // Resets the reentry guard here too, because a completed drop may arrive without a
        // dragExit.
        sDragEntered = false;
        sDoc.setUserInitialized();

        int dropAction = pEvent.getDropAction();

        // Files are handled before text, so a transfer offering both a file list and a string runs
        // the files rather than pasting text.
        if (MJDataFlavor.isDecodableFileFlavor(pEvent)) {
            // We can handle a file list
            pEvent.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable trans = pEvent.getTransferable();
            File[] files = null;
            // If decoding fails, files stays null; the drop is still reported complete, with
            // nothing run.
            try {
                // on failure, log it and leave files = null.
                files = MJDataFlavor.decodeJavaFileListFlavor(trans);
            } catch (UnsupportedFlavorException pUFSEx) {
                Log.logException(pUFSEx);
            } catch (IOException pIOEx) {
                Log.logException(pIOEx);
            }

            if (files != null) {
                for (File file : files) {
                    String cmdString = null;
                    String fName = file.getAbsolutePath();
                    // Each file becomes a command: code and app files run, MAT-files import
                    // directly without a command, folders cd, and anything else goes to uiopen.
                    // Quotes in paths are doubled inside the single-quoted argument.
                    if (MLFileUtils.isMatlabCodeFile(fName) || MLFileUtils.isMlappFile(fName)) {
                        cmdString = "run('" + StringUtils.quoteSingleQuotes(fName) + "')"; //$NON-NLS-1$ //$NON-NLS-2$
                     } else if (MLFileUtils.isMatFile(fName)) {
                        // import the file
                        WorkspaceCommands.importDataMat(file);
                     } else {
                        if (file.isDirectory()) {
                             cmdString = "cd('" + StringUtils.quoteSingleQuotes(fName) + "')"; //$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                            cmdString = "uiopen('" + StringUtils.quoteSingleQuotes(fName) + "',1)"; //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    
                    if (cmdString != null) {
                        CmdWinMLIF.doExecuteCommand(cmdString);
                    }
                }
            }
            pEvent.dropComplete(true);
            giveCommandWindowFocus();
            return;
        }
        
        // Workspace variable drops are tried before plain text; on success it has handled the drop
        // event itself, so this method only refocuses.
        if (WorkspaceCommands.importVariablesFromDropEvent(MJFrame.getFrame(sCWView), pEvent)) {
            giveCommandWindowFocus();
            return;
        }
            
        if (pEvent.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // String data
            if (pEvent.getDropAction() == DnDConstants.ACTION_MOVE) {
                pEvent.acceptDrop(DnDConstants.ACTION_MOVE);
            } else if (pEvent.getDropAction() == DnDConstants.ACTION_COPY) {
                pEvent.acceptDrop(DnDConstants.ACTION_COPY);
            } else if (pEvent.getDropAction() == DnDConstants.ACTION_COPY_OR_MOVE) {
                pEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                pEvent.rejectDrop();
                return;
            }
            Transferable trans = pEvent.getTransferable();
            String dropData;
            try {
                dropData = (String) trans.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException pUFSEx) {
                Log.logException(pUFSEx);
                pEvent.rejectDrop();
                return;
            } catch (IOException pIOEx) {
                Log.logException(pIOEx);
                pEvent.rejectDrop();
                return;
            }

            // Prompt text copied along with earlier commands is stripped, and surrounding
            // whitespace is trimmed before insertion.
            String stripped = Prompt.stripPrompts(dropData).trim();

            Point point = pEvent.getLocation();

            int loc = sCWView.viewToModel(point);
            int selStart = sCWView.getSelectionStart();
            int selEnd = sCWView.getSelectionEnd();

            // This branch covers a self-drag dropped outside the selection, or with an empty
            // selection.
            if (fIsDragSource && (selStart == selEnd || loc >= selEnd || loc < selStart)) {
                // If either end of the selection lies at or before the prompt, a move would delete
                // protected history, so the action is downgraded to copy.
                if (!sDoc.isAfterThePrompt(selStart) || !sDoc.isAfterThePrompt(selEnd)) {
                    // force a copy in this case
                    dropAction = DnDConstants.ACTION_COPY;
                }

                if (dropAction == DnDConstants.ACTION_MOVE) {
                    int length = sCWView.getSelectedText() == null ? 0 : sCWView.getSelectedText().length();
                    if (loc >= selEnd) {
                        // Removing the selection shifts later text left, so the target is reduced
                        // by the selection length. For example, selection 5..8 dropped at 20
                        // inserts at 17. The offset is first clamped to the document length.
                        loc = Math.min(loc, sCWView.getDocument().getLength()) - length;
                    }
                    try {
                        // Removing before inserting keeps selStart valid; doing it after an insert
                        // ahead of the selection would delete the wrong range.
                        sDoc.remove(selStart, length);
                    } catch (BadLocationException pBLEx) {
                        Log.logException(pBLEx);
                    }
                }
                insertDropString(loc, stripped);
            } else if (!fIsDragSource) {
                // drag from outside the command window
                ((XCaret)sCWView.getCaret()).removeSelection();
                insertDropString(loc, stripped);
            } else {
                // drop location was within selected text of a drag from the Command Window
                // just get rid of the selection
                ((XCaret)sCWView.getCaret()).removeSelection();
            }
            pEvent.dropComplete(true);
            giveCommandWindowFocus();
        } else {
            // Flavor not supported, reject drop
            pEvent.rejectDrop();
        }
    }

    /**
     * Force focus to the CmdWin, and bring the frame to the front if necessary
     */
    private void giveCommandWindowFocus() {
        // toFront is called first so that focus lands in a visible frame when the Command Window
        // is undocked or behind another window.
        Window window = SwingUtilities.getWindowAncestor(CmdWin.getInstance());
        if (window != null) {
            window.toFront();
        }
        CmdWin.getInstance().requestFocus();
    }


// --------------------------------------------------------------------------
    /**
     * Called by the system when the drop action between drag source and drop target is changed.
     * This occurs, for instance, when the user presses Ctrl or Shift keys during the drag.
     * We do not perform any operation as a result.
     * @param pEvent DropTargetDragEvent object which encapsulates a drag of elements onto a components area of the screen
     */
    public void dropActionChanged(DropTargetDragEvent pEvent) {}

}
