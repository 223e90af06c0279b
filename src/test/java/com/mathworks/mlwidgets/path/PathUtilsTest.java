package com.mathworks.mlwidgets.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The warning that the folders' changes may go unnoticed (after a cd or a path change in a
 * folder whose file system does not report changes): it names the reason, and OK closes it.
 */
public class PathUtilsTest {

    /**
     * The warning's dialog, found by name and only while it shows; null otherwise.
     */
    private static JDialog shown() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && "ShowChangeNotificationDialog".equals(w.getName()) && w.isShowing()) return (JDialog) w;
        return null;
    }

    // the change-notification warning for a cd, closed with OK
    @Test(timeout = 30000)
    public void changeNotificationWarningShowsAndClosesWithOk() throws Exception {
        assumeFalse("the warning is a window", GraphicsEnvironment.isHeadless());
        PathUtils.showChangeNotificationDialog(null, PathUtils.CD_CHANGE);
        // The flag is already set when the call returns, before the window is visible, hence the
        // wait below.
        assertTrue(PathUtils.isChangeNotificationDialogShowing());
        while (shown() == null) Thread.sleep(50);
        JDialog dialog = shown();
        assertEquals("Current Folder Change Notification", dialog.getTitle());
        AbstractButton ok = find(dialog, "OK");
        assertNotNull(ok);
        SwingUtilities.invokeAndWait(ok::doClick);
        while (PathUtils.isChangeNotificationDialogShowing()) Thread.sleep(50);
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for the first button with this name, or null.
     */
    private static AbstractButton find(java.awt.Container c, String name) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof AbstractButton && name.equals(child.getName())) return (AbstractButton) child;
            if (child instanceof java.awt.Container) {
                AbstractButton b = find((java.awt.Container) child, name);
                if (b != null) return b;
            }
        }
        return null;
    }
}
