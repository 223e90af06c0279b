/*
 * Menu action tied to a line number that asks its Callback to go to that line when chosen, unless
 * the action carries the callback's default label.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class PopupAction extends MJAbstractAction {
    public interface Callback {
        void gotoLine(int line);
        void requestFocusInPane();
        String getDefaultLabel();
    }
    
    private final int fLineNum;
    private final Callback fCallback;
    
    public PopupAction(final Callback callback, final String name, final String command, final int line) {
        setName(name, false);
        setComponentName(command);
        fLineNum = line;
        fCallback = callback;
    }
    
    public PopupAction(final Callback callback) {
        this(callback, callback.getDefaultLabel(), callback.getDefaultLabel(), 0);
    }
    
    public int getLineNum() {
        return fLineNum;
    }
    
    @Override
    public void actionPerformed(final ActionEvent event) {
        if (!getName().equals(fCallback.getDefaultLabel())) {
            fCallback.gotoLine(getLineNum());
        }
    }
}
