/*
 * Connects the generic tab completion to the command window: the component is always the single
 * XCmdWndView instance, its document is cast to CmdWinDocument, and completion starts at the first
 * offset after the current prompt. The casts here fail if the view or its document is of another
 * type.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlwidgets.tabcompletion.AbstractTabCompletionImpl;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class TabCompletionImpl extends AbstractTabCompletionImpl
{

    public JTextComponent getComponent() {
        return XCmdWndView.getInstance();
    }

    public int getTabCompletionStartOffset() {
        return ((CmdWinDocument)this.getComponent().getDocument()).getAfterThePrompt();
    }


    public JScrollPane getScrollPane() {
        return ((XCmdWndView)this.getComponent()).getScrollPane();
    }


    public void processKey( KeyEvent evt ) {
        ((XCmdWndView)this.getComponent()).processKeyEvent( evt );
    }

    public boolean isTabCompletionEnabled() {
        return KeyboardPrefs.isCmdWinTabCompletionEnabled();
    }


    public ActionListener getDefaultInsertTabAction() {
        return CmdWinEditorKit.getDefaultActionByName( DefaultEditorKit.insertTabAction );
    }


    /**
     * Reports composing whenever the view's current caret is any caret other than an XCaret.
     */
    public boolean isComposing() {
        return !(this.getComponent().getCaret() instanceof XCaret);
    }

    public void tabCompletionStarted()
    {
        // get the caret
        final XCaret caret = (XCaret)XCmdWndView.getInstance().getCaret();
        CmdWinDocument cwd = (CmdWinDocument)getComponent().getDocument();

        // If the caret is in or before the prompt, move the caret to the insert position
        final int caretloc = caret.getDot();
        // Completion works at the caret, so a caret sitting in or before the prompt is first moved
        // to the caret's insert position.
        if ( cwd.isInOrBeforeThePrompt( caretloc ) )
        {
            caret.setDot( caret.getInsertDot() );
        }
    }


    public Context getKeybindingContext()
   {
        return MatlabKeyBindings.getManager().getContext("CommandWindow");
   }
   }
