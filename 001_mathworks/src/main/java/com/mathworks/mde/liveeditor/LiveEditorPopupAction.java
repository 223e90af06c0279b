package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Action performed when selecting warning/error messages from the problem overview popup in Live Editor
 */
public class LiveEditorPopupAction extends MJAbstractAction {
    private final int fLineNumber;
    private final int fColumnNumber;
    private final Callback fCallback;

    /**
     * Line and column are fixed at construction and passed to the callback on each selection.
     */
    public LiveEditorPopupAction(final Callback callback, String actionName,final String actionId, final int line, final int column) {
        setName(actionName, false);
        setComponentName(actionId);
    	this.fLineNumber = line;
        this.fColumnNumber = column;
        this.fCallback = callback;
    }

    /**
     * @return line number in Live Editor
     */
    public int getLineNumber() {
        return fLineNumber;
    }
    
    /**
     * @return column number in Live Editor
     */
    public int getColumnNumber() {
        return fColumnNumber;
    }

    /**
     * Method called when an action is selected in the problem overview popup
     *
     * @param e event
     */
    public void actionPerformed(ActionEvent e) {
        // The event itself is not used; only the stored position matters.
        this.fCallback.gotoLineColumn(getLineNumber(), getColumnNumber());
    }

    /**
     * Interface for passing a goTo(line, column) call back function to LiveEditorPopupAction
     *
     */
    public interface Callback {

        public void gotoLineColumn(int line, int column);
    }
}
