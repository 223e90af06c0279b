/*
 * Editor text pane with its own drop target. Each drag-and-drop event goes to one of three places:
 * the desktop's Editor group drop target, the file-drop helper in EditorUtils, or the caret's drop
 * target listener when the caret is an MWCaret. The constructor creates the drop target once. The
 * setDropTarget override keeps reinstalling that same instance, so later callers cannot replace or
 * clear it.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import org.netbeans.editor.JumpList;

public final class EditorSyntaxTextPane extends SyntaxTextPane {
    /**
     * The pane's only drop target. Any setDropTarget call made before this field is assigned,
     * including one during construction, passes null to the superclass. The explicit setDropTarget
     * call in the constructor then installs the real target.
     */
    private final DropTarget fThisDropTarget;

    public EditorSyntaxTextPane() {

        // Register the drop target listener to handle file drops onto this Editor
        fThisDropTarget = new DropTarget(this, new EditorDropTargetListener());
        this.setDropTarget(fThisDropTarget);

        this.setName("EditorTextPane");
        this.getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.pane"));
        JumpList.addJumpNavigationSupport(this);
        this.putClientProperty("ComponentActivator",
                               new EditorApplicationComponentActivator());
    }

    /**
     * Routes events by data flavor. Decodable file drops go to the desktop group or to
     * EditorUtils, and other drags go to the caret's listener when there is one.
     */
    private class EditorDropTargetListener implements DropTargetListener {
        /**
         * Reads the current caret on every call, so a replaced caret is picked up. Returns null
         * when the caret is not an MWCaret.
         */
        private DropTargetListener getCaretDropTargetListener() {
            DropTargetListener caretDropTargetListener = null;
            if (EditorSyntaxTextPane.this.getCaret() instanceof MWCaret) {
                MWCaret mwCaret = (MWCaret)EditorSyntaxTextPane.this.getCaret();
                caretDropTargetListener = mwCaret.getDropTargetListener();
            }
            return caretDropTargetListener;
        }

        // Warning - this DropTargetListener mixes the use of DropTargetListeners for the
        // SyntaxTextPane caret and the desktop group's DropTarget

        @Override
        public void dragEnter(DropTargetDragEvent event) {
            // File drags are accepted as copies and never reach the caret. A string drag is
            // forwarded only when a caret listener exists. Any other drag is neither accepted nor
            // rejected here.
            if (MJDataFlavor.isDecodableFileFlavor(event)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else if (event.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                    getCaretDropTargetListener() != null) {
                getCaretDropTargetListener().dragEnter(event);
            }
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            boolean processed = false;

            if (MJDataFlavor.isDecodableFileFlavor(event)) {
                // If the desktop has no group drop target, processed stays false and the file drop
                // falls through to EditorUtils.processFileDrop.
                final DropTarget groupDropTarget = EditorStartup.getParentDesktop().getGroupDropTarget(EditorGroup.getTitle());
                if (groupDropTarget != null) {
                    groupDropTarget.drop(event);
                    processed = true;
                }
            }

            // EditorUtils.processFileDrop is tried first. Only when it returns false does the
            // caret listener get the drop, and with no caret listener the drop is rejected.
            if (!processed && !EditorUtils.processFileDrop(event)) {
                if (getCaretDropTargetListener() != null) {
                    getCaretDropTargetListener().drop(event);
                }
                else {
                    event.rejectDrop();
                }
            }
        }

        @Override
        public void dragExit(DropTargetEvent event) {
            if (getCaretDropTargetListener() != null) {
                getCaretDropTargetListener().dragExit(event);
            }
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
            // File-list drags, which dragEnter already accepted as copies, are kept away from the
            // caret's drag handling.
            if (getCaretDropTargetListener() != null &&
                    !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                getCaretDropTargetListener().dragOver(event);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
            if (getCaretDropTargetListener() != null &&
                    !event.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                getCaretDropTargetListener().dropActionChanged(event);
            }
        }
    }

    /**
     * Any argument, including null, is ignored and the pane's own target is reinstalled.
     */
    @Override
    public synchronized void setDropTarget(DropTarget dt) {
        // ignore attempts to unset this drop target
        super.setDropTarget(fThisDropTarget);
    }
}
