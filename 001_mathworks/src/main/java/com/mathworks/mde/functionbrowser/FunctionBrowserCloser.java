package com.mathworks.mde.functionbrowser;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.actionbrowser.TearOffCloser;
import com.mathworks.mlwidgets.actionbrowser.TearOffDialog;
import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Watch events on the function browser, close it if we have to
 */

class FunctionBrowserCloser extends WindowAdapter implements DTClientListener, TearOffCloser {

    /*
     * Whether to keep the Function Browser open when a client is activated.
     */
    private boolean fBlockFunctionBrowserClose = false;
    /**
     * Set by install and cleared by uninstall, so it is null whenever this closer is not
     * installed.
     */
    private TearOffDialog fTearOffDialog;

    // Empty methods needed by DTClientListener, but not interesting for us
    public void clientActivating(DTClientEvent aDTClientEvent) {
    }

    public void clientClosed(DTClientEvent aDTClientEvent) {
    }

    public void clientClosing(DTClientEvent aDTClientEvent) {
    }

    public void clientDeactivated(DTClientEvent aDTClientEvent) {
    }

    public void clientDocked(DTClientEvent aDTClientEvent) {
    }

    public void clientDocking(DTClientEvent aDTClientEvent) {
    }

    public void clientOpened(DTClientEvent aDTClientEvent) {
    }

    public void clientRelocated(DTClientEvent aDTClientEvent) {
    }

    public void clientUndocked(DTClientEvent aDTClientEvent) {
    }

    public void clientUndocking(DTClientEvent aDTClientEvent) {
    }

    /**
     * Clears fTearOffDialog, after which cleanup finds nothing to remove, so cleanup has to run
     * before this.
     */
    public void uninstall(final TearOffDialog tearOffDialog) {
        MLDesktop.getInstance().removeClientListener(this);
        tearOffDialog.removeWindowListener(this);
        fTearOffDialog = null;
    }

    /**
     * Registers for desktop client events and for window events of the tear off dialog; uninstall
     * reverses both.
     */
    public void install(final TearOffDialog tearOffDialog) {
        MLDesktop.getInstance().addClientListener(this);
        tearOffDialog.addWindowListener(this);
        fTearOffDialog = tearOffDialog;
    }

    /**
     * Whether to block the Function Browser from closing when clients are
     * activated. The flag is set when a dependent dialog of the Function Browser
     * is closed, and cleared again when the Function Browser is activated or
     * closed.
     * 
     * @param blockFunctionBrowserClose
     *            - true to keep the Function Browser open when a client is
     *            activated.
     */
    void setBlockFunctionBrowserClose(boolean blockFunctionBrowserClose) {
        fBlockFunctionBrowserClose = blockFunctionBrowserClose;
    }

    /**
     * Look for activations in client frames. The Function Browser is closed on
     * activation unless the activation came from the function browser button or
     * closing is currently blocked.
     */
    public void clientActivated(DTClientEvent aDTClientEvent) {
        // A null client skips the button check and goes straight to the close logic.
        if (aDTClientEvent.getClient() != null) {
            // Check for the function browser key.
            // If the clicked element is a function browser button,
            // don't close function browser so that it can perform
            // its selected function.
            Window win = SwingUtilities.windowForComponent(aDTClientEvent.getClient());
            if (win != null) {
                // If no pointer information is available, the check is skipped and the browser may
                // be closed.
                PointerInfo pi = MouseInfo.getPointerInfo();
                if (pi != null) {
                    Point p = pi.getLocation();
                    // Converts p in place from screen to window coordinates, as
                    // getDeepestComponentAt expects.
                    SwingUtilities.convertPointFromScreen(p, win);
                    Component mouseComp = SwingUtilities.getDeepestComponentAt(win, p.x, p.y);
                    if (mouseComp != null && mouseComp instanceof MJButton) {
                        Action mouseCompAction = ((AbstractButton) mouseComp).getAction();
                        // Returning here leaves the browser open and the block flag unchanged, so
                        // the button's action can act on it.
                        if (mouseCompAction != null && mouseCompAction instanceof MJAbstractAction
                                && "function-browser-key"
                                        .equals(((ExtendedAction) mouseCompAction).getActionID())) {
                            return;
                        }
                    }
                }
            }
        }

        // Close the browser if a client is activated and closing is not blocked.
        FunctionBrowser fb = FunctionBrowser.getInstance();
        if (!fBlockFunctionBrowserClose) {
            Window[] tooltips = null;
            // Floating tooltips are collected before the close so they can be raised again after
            // it, keeping them above the activated client.
            if (PlatformInfo.isMacOSLeopardOrLater()) {
                tooltips = getFloatingTooltips(aDTClientEvent.getClient());
            }

            // Also clears the block flag, so only one activation is ever skipped per dependent
            // dialog close.
            closeFunctionBrowser();
            if (tooltips != null) {
                for (Window tooltip : tooltips) {
                    tooltip.toFront();
                }
            }
        }
        // Otherwise allow the clicked client to activate.
        // If the clicked client is not the proper client for showing the function browser,
        // bring the function browser to the front.
        else {
            // The flag is not cleared in this branch, so activations keep the browser open until
            // it is closed or its dialog is activated.
            if ((fb != null) && fb.isVisible()) {
                if (!fb.isFloating()) {
                    // Only raise it when it has no host or the activated client contains the host
                    // text component.
                    if (fb.getHostTextComponent() == null
                            || SwingUtilities.isDescendingFrom(fb.getHostTextComponent(), aDTClientEvent.getClient())) {
                        fb.toFront();
                    }
                }

                return;
            }
        }
    }

    /**
     * If one of the editors containing the Function Browser frame is resized, then
     * close the FunctionBrowser.
     */
    public void clientResized(DTClientEvent aDTClientEvent) {
        // Runs even when closing is blocked, and clears the flag as a side effect.
        closeFunctionBrowser();
    }

    private void closeFunctionBrowser() {
        // The flag is cleared even when the browser is floating or hidden and so is not closed.
        fBlockFunctionBrowserClose = false;

        final FunctionBrowser fb = FunctionBrowser.getInstance();
        if ((fb != null) && !fb.isFloating() && fb.isVisible()) {
            fb.close();
        }
    }

    /**
     * When focus moves to a non-always-on-top dialog with the same owner as the
     * tear off dialog, treat that dialog as dependent on the Function Browser and
     * watch for it to close.
     */
    @Override
    public void windowDeactivated(final WindowEvent e) {
        // The opposite window is the one receiving focus.
        if (e.getOppositeWindow() != null && e.getOppositeWindow() instanceof MJDialog
                && !e.getOppositeWindow().isAlwaysOnTop()) {
            final MJDialog newWin = (MJDialog) e.getOppositeWindow();
            // Reference comparison: only dialogs owned by the same window as the tear off dialog
            // count as dependent.
            if (fTearOffDialog.getOwner() != newWin.getOwner()) {
                return;
            }

            // avoid adding multiple dependent listeners
            final WindowListener[] listeners = newWin.getWindowListeners();
            // The listener check keeps each dialog from getting a second
            // DependentDialogWindowListener, which would otherwise be added on every focus change.
            if (listeners != null) {
                for (final WindowListener listener : listeners) {
                    if (listener != null && listener instanceof DependentDialogWindowListener) {
                        return;
                    }
                }
            }
            newWin.addWindowListener(new DependentDialogWindowListener());
        }
    }

    @Override
    public void windowActivated(final WindowEvent e) {
        // Activating the tear off dialog ends any pending block.
        setBlockFunctionBrowserClose(false);

        if (PlatformInfo.isMacOSLeopardOrLater()) {
            final Window[] tooltipList = getFloatingTooltips(fTearOffDialog.getOwner());
            for (final Window tooltip : tooltipList) {
                if (tooltip instanceof TransparentDialog)
                    tooltip.toFront();
            }
        }
    }

    /**
     * get the window ancestor of aComponent, and then return the list of
     * TransparentDialogs owned by it.
     * 
     * @param aComponent
     * @return list of TransparentDialogs owned by window ancestor of aComponent
     */
    static Window[] getFloatingTooltips(final Component aComponent) {
        // Returns null for a null component or one without a window ancestor, and an empty array
        // when the window owns no TransparentDialog. The order follows getOwnedWindows.
        Window parent = null;
        if (aComponent != null && !(aComponent instanceof Window)) {
            parent = SwingUtilities.getWindowAncestor(aComponent);
        } else if (aComponent == null) {
            return null;
        } else {
            parent = (Window) aComponent;
        }

        if (parent == null) {
            return null;
        }

        final Window[] windowList = parent.getOwnedWindows();
        final ArrayList<Window> floatingTooltips = new ArrayList<>();
        for (final Window window : windowList) {
            if (window instanceof TransparentDialog) {
                floatingTooltips.add(window);
            }
        }

        final Window floatingTooltipArray[] = new Window[floatingTooltips.size()];

        for (int i = 0; i < floatingTooltipArray.length; i++) {
            floatingTooltipArray[i] = floatingTooltips.get(i);
        }

        return floatingTooltipArray;
    }

    /**
     * This is a window listener we attach to dialogs that we think are dependent on
     * the Function Browser. When such a dialog closes, closing of the Function
     * Browser on the next client activation is blocked.
     */
    private class DependentDialogWindowListener extends WindowAdapter {
        /**
         * Fires once per dialog, because the listener removes itself after setting the block.
         */
        @Override
        public void windowClosed(final WindowEvent e) {
            // keep the function browser open when the next client activates
            setBlockFunctionBrowserClose(true);
            e.getWindow().removeWindowListener(this);
        }
    }

    /**
     * Removes listeners from every window owned by the tear off dialog's owner. Does nothing while
     * not installed or when the owner is null.
     */
    private void removeAllDependentWindowListeners() {
        if (fTearOffDialog != null && fTearOffDialog.getOwner() != null) {
            final Window[] windowList = fTearOffDialog.getOwner().getOwnedWindows();
            if (windowList == null) {
                return;
            }
            for (final Window window : windowList) {
                if (window == fTearOffDialog) {
                    continue;
                }

                // Remove all dependent dialog listeners
                final WindowListener[] listeners = window.getWindowListeners();
                if (listeners != null) {
                    for (final WindowListener listener : listeners) {
                        if (listener instanceof DependentDialogWindowListener) {
                            window.removeWindowListener(listener);
                        }
                    }
                }

            }
        }
    }

    /**
     * Must be called while installed, because it needs fTearOffDialog.
     */
    void cleanup() {
        removeAllDependentWindowListeners();
    }
}
