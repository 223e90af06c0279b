package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.text.STPInterface;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Provides editor access to Tab completion features.
 */
public class EditorTabCompletion implements TabCompletionInterface {
    
    /**
     * Determine the offset to start looking at for text completion.
     * This is always 0.
     * 
     * @return - start search at first element
     */
    public int getTabCompletionStartOffset() {
        return 0;
    }
    
    /**
     * Determine if any portion of the STP is currently within the composing state.
     * The STP can be made up of multiple views, only one of which might be "active".
     */
    public boolean isComposing() {
        // With no active editor view there is no pane, which counts as not composing.
        STPInterface stp  = getSyntaxTextPane();
        if (stp == null) {
            return false;
        }
        return stp.isComposing();
    }
    
    /**
     * Get scroll pane which contains the current editor.
     * 
     * @return - the scroll pane containing our current STP.
     */
    public JScrollPane getScrollPane() {
        // Returns null when there is no active text component or it has no JScrollPane ancestor.
        return (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class,
                getComponent());
    }
    
    /**
     * Send an input event to our textcomponent.
     * 
     * @param event - key press event
     */
    public void processKey(KeyEvent event) {
        // The cast assumes the active view's pane is an EditorSTPMultiView. Any other STPInterface
        // implementation throws ClassCastException here.
        EditorSTPMultiView stp = (EditorSTPMultiView)getSyntaxTextPane();
        if (stp != null) {
            stp.processKeyEvent(event);
        }
    }
    
    /**
     * Gets the text component that is currently active, to be
     * used by the tab completion widget.
     * 
     * @return component on which to watch user input events
     */
    public JTextComponent getComponent() {
        STPInterface stp = getSyntaxTextPane();
        if (stp == null) {
            return null;
        }
        
        return stp.getActiveTextComponent();
    }
    
    /**
     * @return - the enabled state of this completer
     */
    public boolean isTabCompletionEnabled() {
        return true;
    }
    
    /**
     * This enables Tab completion to override the Tab key binding.
     * 
     * @return - always null
     */
    public ActionListener getDefaultInsertTabAction() {
        // Null means there is no default Tab action to fall back on.
        return null;
    }
    
    /**
     * Signal start of tab completion.
     * No-op.
     */
    public void tabCompletionStarted() {
        // Do nothing.
    }
    
    /**
     * Returns the currently active STP.
     * 
     * @return - the STP associated with the active view.
     *           null if no active view is found.
     */
    private static STPInterface getSyntaxTextPane() {
        // Looked up on every call, so results follow whichever view is active now, not the one
        // active when this object was made.
        EditorView view = EditorViewClient.getActiveEditorView();
        if (view == null) {
            return null;
        }
        return view.getSyntaxTextPane();
    }

    /**
     * Returns the keybinding context.
     * 
     * @return - Value can be null.
     */
    public Context getKeybindingContext() {
        // The key-binding context is looked up by the name "MATLABEditor", and may be null.
        return MatlabKeyBindings.getManager().getContext("MATLABEditor");
    }

    public java.util.List<com.mathworks.mlwidgets.tabcompletion.TabCompletionResult> getAdditionalTabCompletions(int caretPosition, String line) {
        // The editor offers no completions beyond the engine's.
        return java.util.Collections.emptyList();
    }
}
