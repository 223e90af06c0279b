package com.mathworks.mlwidgets.tabcompletion;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public interface TabCompletionInterface {
    public JTextComponent getComponent();
    public ActionListener getDefaultInsertTabAction();

    /**
     * Document offset where the completion context begins; it must not be after the caret.
     */
    public int getTabCompletionStartOffset();
    public JScrollPane getScrollPane();
    public void processKey(KeyEvent keyEvent);
    public boolean isComposing();
    public void tabCompletionStarted();
    /**
     * Defines if tab completions should be initiated when a tab character
     * is inserted into a component.
     * @return boolean true if Tab completions should be initiated, false
     * if they shouldn't be started.
     */
    public boolean isTabCompletionEnabled();
}
