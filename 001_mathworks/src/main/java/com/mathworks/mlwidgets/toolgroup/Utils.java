package com.mathworks.mlwidgets.toolgroup;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextArea;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Support class for misc functions.
 */

public class Utils
{
    /**
     * Posts each insert or remove to MATLAB; attribute-only changes are ignored. Each call adds a
     * new listener.
     */
    static public Callback getDocumentCallback(MJTextArea text)
    {
        final Callback fDocumentCallback = new Callback();
        text.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                ;
            }
            public void insertUpdate(DocumentEvent e) {
                fDocumentCallback.postCallback(new Object[]{e});
            }
            public void removeUpdate(DocumentEvent e) {
                fDocumentCallback.postCallback(new Object[]{e});
                }
        });
        return fDocumentCallback;
    }
    

    /**
     * getAction - Standard way to go from a text button to an action.
     * 
     * @param text
     *            The text used for the action
     * @return Action, to associate with button
     */
    public static MJAbstractAction getAction(String text, ImageIcon icon)
    {
        // The subclass's getCallback is not visible on the declared return type, so callers must
        // reach it reflectively, for example from MATLAB.
        return new MJAbstractAction(text, icon) {
            private final Callback clickCallback = new Callback();
            public void actionPerformed(ActionEvent event) {
                clickCallback.postCallback();
            }
            public Callback getCallback() {
                return clickCallback;
            }
        };
    }


}
