package com.mathworks.mlwidgets.tabcompletion;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * 
 * This interface is to be implemented by components that support a common tab completion mechanism.
 */

public interface TabCompletionInterface {

    // get offset to the left of the tab context
    public abstract int getTabCompletionStartOffset();

    // Ensure that some tab candidate isn't being
    // create by composition
    public abstract boolean isComposing();

    // get document component to do text processing on
    public abstract JTextComponent getComponent();

    // Whether tab completion is enabled for the component
    public abstract boolean isTabCompletionEnabled();

    // Get the default tab action if tab completions are disabled.
    public abstract ActionListener getDefaultInsertTabAction();

    // Called when the tab completion is being started
    public abstract void tabCompletionStarted();

    // Get any additional tab completions from that component that we do no know about in this
    // class.
    public abstract List<TabCompletionResult> getAdditionalTabCompletions(int caretPosition,
            String line);

    public abstract JScrollPane getScrollPane();

    // Used to forward a key press from the tab completion view down to the underlying component
    public abstract void processKey(KeyEvent key);
}
