/*
 * Shows HTML content in a dialog around one HTMLRenderer that is created once and kept for the
 * object's life. Closing the dialog records its size and location and drops the dialog reference.
 * The next setHtmlText or setCurrentLocation call then builds a new dialog with those bounds and
 * the same renderer. Page-change events update the dialog title while a dialog exists.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Creates a simple dialog containing an HTMLRenderer.
 */
public class HTMLWindow
{
    private HTMLRenderer fHtmlPanel;
    private MJDialog fDialog;
    /**
     * Initial bounds; these are overwritten only when the dialog closes, so a rebuilt dialog
     * reopens where the last one was closed.
     */
    private Dimension fSize = new Dimension(400, 400);
    private Point fLocation = new Point(20, 40);

    private HTMLWindow()
    {
        fHtmlPanel = new HTMLRenderer();
        fHtmlPanel.addPageChangedListener(new MyPageChangedListener());
        createDialog();
    }

    private void createDialog()
    {
        fDialog = new MJDialog();
        fDialog.getContentPane().setLayout(new BorderLayout());
        fDialog.getContentPane().add(fHtmlPanel, BorderLayout.CENTER);
        fDialog.setSize(fSize);
        fDialog.setLocation(fLocation);
        fDialog.setVisible(true);
        fDialog.addWindowListener(new MyWindowAdapter());
    }

    public static HTMLWindow createWindow()
    {
        return new HTMLWindow();
    }

    /**
     * While no dialog is open this does nothing, and fSize is not updated, so the request is lost.
     */
    public void setSize(int w, int h)
    {
        if (fDialog != null)
        {
            fDialog.setSize(w, h);
        }
    }

    public void setLocation(int x, int y)
    {
        if (fDialog != null)
        {
            fDialog.setLocation(x,y);
        }
    }

    public void setHtmlText(String html)
    {
        // A null dialog means the user closed it; rebuild it rather than bringing it to the front.
        if (fDialog == null)
        {
            createDialog();
        }
        else
        {
            fDialog.toFront();
        }

        fHtmlPanel.setHtmlText(html);
    }

    public void setCurrentLocation(String location)
    {
        if (fDialog == null) {
            createDialog();
        } else {
            fDialog.toFront();
        }
        fHtmlPanel.setCurrentLocation(location);
    }

    private class MyWindowAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            super.windowClosing(e);
            fSize = fDialog.getSize();
            fLocation = fDialog.getLocation();
            // Clearing the reference is how the other methods detect the closed state.
            fDialog = null;
        }
    };

    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged(PageChangedEvent evt)
        {
            if (fDialog != null)
            {
                fDialog.setTitle(evt.getTitle());
            }
        }
    }
}
