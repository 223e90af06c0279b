/*
 * Button action that shows text, an icon and a tooltip, and on each click posts an argument-free
 * event on its own Callback, which MATLAB code obtains through getCallback.
 */
package com.mathworks.mlwidgets.toolgroup;

import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class GalleryAction extends MJAbstractAction {
    
    private static final long serialVersionUID = 1L;
    
    private final Callback clickCallback = new Callback();

    public GalleryAction(String text, String tip, ImageIcon icon) {
        super(text, icon);
        setTip(tip);
    }

    public void actionPerformed(ActionEvent event) {
        clickCallback.postCallback();
    }

    public Callback getCallback() {
        return clickCallback;
    }
    
}
