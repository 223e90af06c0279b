/*
 * Accepts every new-browser request and places each newly created panel in its own named frame,
 * which is returned inside a container to the caller.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.DefaultHtmlContainer;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.mwswing.MJFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implementation of {@link com.mathworks.html.NewBrowserListener} that opens a new frame with an
 * HTML browser panel.
 */
public class DefaultNewBrowserListener extends MJHtmlPanelPopupListener {

    public boolean newBrowserRequested(NewBrowserEvent e) {
        return true;
    }

    protected HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, final MJHtmlPanel mjHtmlPanel) {
        MJFrame frame = new MJFrame();
        frame.getContentPane().add(mjHtmlPanel.getComponent());
        // Closing the frame disposes the HTML panel, so the panel's lifetime ends with its window.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                mjHtmlPanel.dispose();
            }
        });
        // The frame is not made visible here; the returned container holds both the frame and the
        // panel.
        frame.setName("HtmlPopupFrame");
        return new DefaultHtmlContainer(frame, mjHtmlPanel);
    }

}
