/*
 * Shows given content in a small dialog at a screen point and closes it on Escape, on a mouse
 * press outside it, or when the dialog is deactivated. showDatasetHeaderPopup creates the
 * instance. doShowSortPopup then builds, sizes, places and shows the dialog. After that it
 * registers the instance both as a global AWT event listener and as the dialog's window listener.
 * doHidePopup removes both listeners and disposes the dialog, while fPopup keeps pointing at the
 * disposed dialog.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class DatasetHeaderPopup extends WindowAdapter implements AWTEventListener {
    private MJDialog fPopup;

    /**
     * Returns a dialog that contains the given content and is displayed
     * relative to the given component at the given location.
     * @param relativeTo
     * @param popupContent
     * @param location where popup should display
     * @return MJDialog that contains the content and is displayed at the given location.
     */
    public static MJDialog showDatasetHeaderPopup(final JComponent relativeTo, final JComponent popupContent, final Point location) {
        // Returns the dialog so the caller can track or close it; the helper instance stays
        // referenced through the listeners registered while showing.
        return showDatasetHeaderPopup(relativeTo, new DatasetHeaderPopup(popupContent), location);
    }

    private static MJDialog showDatasetHeaderPopup(final JComponent relativeTo, final DatasetHeaderPopup popup, final Point location) {
        popup.doShowSortPopup(relativeTo, location);
        return popup.getPopup();
    }

    private MJDialog getPopup() {
        return fPopup;
    }

    private JComponent fPopupContent;

    private DatasetHeaderPopup(final JComponent popUpContent) {
        fPopupContent = popUpContent;
    }

    /*
     * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
     */
    public void eventDispatched(final AWTEvent aEvent) {

        /*
         * Ignore spurious events
         */
        if (fPopup == null) {
            // Events arriving before a dialog has been created are ignored.
            return;
        }

        if (aEvent.getID() == KeyEvent.KEY_PRESSED) {
            if (((KeyEvent) aEvent).getKeyCode() == KeyEvent.VK_ESCAPE) {
                doHidePopup();
            }
        } else if (aEvent.getID() == MouseEvent.MOUSE_PRESSED) {
            final Component aFrame = ((ComponentEvent) aEvent).getComponent();
            // A press on the content itself or on any component inside the dialog keeps it open;
            // any other press in the application closes it.
            if (!aFrame.equals(fPopupContent) && !SwingUtilities.isDescendingFrom(aFrame, fPopup)) {
                doHidePopup();
            }
        }
    }

    /*
     * @see java.awt.event.WindowAdapter#windowDeactivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeactivated(final WindowEvent aEvent) {
        // Switching to another window closes the popup as well.
        doHidePopup();
    }

    private void doHidePopup() {
        // Unregister first, so that no further global events reach this popup once its dialog is
        // gone.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        fPopup.removeWindowListener(this);
        fPopup.dispose();
    }

    /**
     * @param relativeTo
     */
    private void doShowSortPopup(final JComponent relativeTo, final Point location) {
        // The dialog is parented to the editor's frame when there is one; otherwise it is created
        // without an owner.
        final Container aEditorFrame = relativeTo.getTopLevelAncestor();
        if (aEditorFrame instanceof Frame) {
            fPopup = new MJDialog((Frame) aEditorFrame);
            fPopup.setLocationRelativeTo(aEditorFrame);
        } else {
            fPopup = new MJDialog();
        }
        
        fPopup.getContentPane().add(fPopupContent);
        // The title bar is removed except on Mac, where the dialog keeps its decorations.
        if (!PlatformInfo.isMacintosh()) {
            fPopup.setUndecorated(true);
        }
        Dimension d = fPopup.getContentPane().getPreferredSize();
        // Enforces a minimum content size of 200 by 160: a preferred 150 by 300 becomes 200 by
        // 300, while 250 by 200 is left as is.
        if (d.width < 200 || d.height < 160){
            d.width = ( d.width < 200 ) ? 200 : d.width;
            d.height = ( d.height < 160 ) ? 160 : d.height;
            fPopup.getContentPane().setPreferredSize(d);
        }
        fPopup.pack();

        fPopup.setFocusTarget(null);

        Point p = location;
        // The explicit location is set after setLocationRelativeTo, so it decides the final
        // position.
        fPopup.setLocation(p.x, p.y);
        fPopup.show();
        // Global listening starts only once the dialog is on screen; the mask includes key and
        // mouse events, the only kinds eventDispatched acts on.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.ADJUSTMENT_EVENT_MASK);
        fPopup.addWindowListener(this);
    }
}
