package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJFrame;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Popup listener that shows the popup panel in a plain MJFrame and disposes the panel when the frame closes.
 */
public class DefaultPopupWindowListener extends MJHtmlPanelPopupListener {
    public DefaultPopupWindowListener() { }

    /**
     * Closing the window disposes the panel. The frame name lets the popup frame be found by name.
     */
    protected Container createPopupComponent(final MJHtmlPanel panel) {
        final MJFrame frame = new MJFrame();
        final Container contentPane = frame.getContentPane();
        contentPane.add(panel.getComponent());
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { panel.dispose(); }
        });
        frame.setName("HtmlPopupFrame");
        return frame;
    }
}
