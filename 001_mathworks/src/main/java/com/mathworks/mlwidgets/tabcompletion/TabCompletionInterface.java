package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.mwswing.binding.Context;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * A pluggable interface. To do a tabCompletion with this class's functionality,
 * provide the implementation to this interface.
 */
public interface TabCompletionInterface {
    // to insert a tab
    /*@NotNull*/ ActionListener getDefaultInsertTabAction();

    /**
     * Indicates whether tab complete should be enabled.
     * This corresponds to the Preferences setting.
     * @return true iff tab completion should happen
     */

    boolean isTabCompletionEnabled();

    /**
     * Indicates whether a composition is in progress or not.
     * @return true iff composition is in progress
     */
    boolean isComposing();

    /**
     * Process the given key event.
     * @param e the KeyEvent to process
     */
    void processKey(/*@NotNull*/ KeyEvent e);

    /**
     * Return the component that contains the string to be tabCompleted.
     * This is the component whose getText does not return an empty string.
     * @return the component.
     */
    /*@NotNull*/ JTextComponent getComponent();

    /**
     * Returns the scroll pane containing the input field
     * @return the scroll pane
     */
    JScrollPane getScrollPane();

    /**
     * Gets the offset of the first character that tab completion will be performed upon from the start of the document.
     * @return the offset.
     */
    int getTabCompletionStartOffset();

    /**
     * Signals to the tab completion action's view what context the tab completion has within.
     */
    /*@NotNull*/ Context getKeybindingContext();

    /**
     * Called once per accepted request, after the view is prepared and before the completion
     * search starts.
     */
    void tabCompletionStarted();

}
