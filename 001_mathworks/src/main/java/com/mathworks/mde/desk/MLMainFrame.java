/*
 * Builds the main desktop window on top of the multiple-client frame. The constructor adds the
 * shortcuts toolbar when no toolstrip is used; with a toolstrip it adds search, notification and,
 * when licensed, login widgets beside the tabs, and it also wires the Quit keys and Mac full
 * screen. Two kinds of status text are kept apart. The MATLAB status string is stored in
 * fMatlabStatusText, while other text shown on the bar is transient; setStatusText(null) and the
 * listener that setStatusBar attaches both bring the stored string back. setStatusBar also moves
 * that listener from the old bar to the new one, and it adds the pool indicator when the
 * distributed computing toolbox is reported.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.NativeWindows;
import com.mathworks.mde.help.DocCenterBrowserSearchBox;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mlwidgets.shortcuts.ShortcutDropListener;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolbar;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MacFullScreenUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.lmgr.NativeLmgr;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MLMainFrame extends MLMultipleClientFrame {
    private String fMatlabStatusText;
    private PropertyChangeListener fStatusTextListener;
    private JComponent fSearchComponent;
    private TSButton fNofificationButton;

    public LoginStatusIndicator fLoginStatusIndicator;

    public MLMainFrame(Desktop desktop, String name) {
        super(desktop, name, null, null, true); // null title and status text

        // adding shortcuts toolbar
        if (!fDesktop.useToolstrip() && getToolBarContainer() != null) {
            getToolBarContainer().addToolBar(
                    new ShortcutsToolbar(ShortcutUtils.getDefaultToolbarCategoryName()),
                    MLDesktop.sMLRes.getString("menuitem.ShortcutsToolBar"));
        }
        // set up the initial status text
        setMatlabStatusText(MLDesktop.sMLRes.getString("status.WaitingForMATLAB"));

        // set up a focus traversal policy that does nothing
        setFocusTraversalPolicy(new NoTraversalPolicy());
        
        // Add drop listener if there is a quick access bar and favorite commands are disabled
        if (fQuickAccessBar != null && !FavoriteCommands.isEnabled()) {
        	// The DropTarget constructor attaches itself to the quick access bar component, so no
        	// reference to it needs to be kept.
        	new DropTarget(fQuickAccessBar.getComponent(), new ShortcutDropListener(null, true));
        }

        if (fToolstrip != null) {
            fSearchComponent = new DocCenterBrowserSearchBox().getComponent();
            // Search, notifications and login are added as tab neighbors in that order, all with
            // the same second argument.
            fToolstrip.addTabNeighbor(fSearchComponent, 4);

            fNofificationButton = new MLNotificationUIProvider().getNotificationsBadge();
            fToolstrip.addTabNeighbor(fNofificationButton, 4);

            if (NativeLmgr.doesLicenseAllowMwaSignIn()) {
                fLoginStatusIndicator = LoginStatusIndicator.getInstance(fToolstrip);
                // The login button starts disabled.
                fLoginStatusIndicator.disableLoginButton();
                fToolstrip.addTabNeighbor(fLoginStatusIndicator.getComponent(), 4);
            }

        }

        // Add the key bindings of the Quit action on non-Mac platforms
        if(fDesktop.useToolstrip() && !PlatformInfo.isMacintosh()) {
            // The casts require the desktop to be an MLDesktop and its quit action to be an
            // ExtendedAction; otherwise a ClassCastException is thrown here. Binding into the root
            // pane's input and action maps makes the keystroke work anywhere in the frame.
            final Action action = ((MLDesktop)fDesktop).getQuitAction();
            MatlabKeyBindings.getManager().addKeyBindings((ExtendedAction)action, getRootInputMap());
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction)action, getRootPane().getActionMap());
        }

        if (PlatformInfo.isMacintosh()) {
            // Full screen is allowed only if enabling Mac full screen reports success.
            setAllowsFullScreen(MacFullScreenUtils.enableMacFullScreen(this));
        }
    }

    JComponent getSearchComponent() {
        return fSearchComponent;
    }

    TSButton getNotificationButton() {
        return fNofificationButton;
    }

    private class NoTraversalPolicy extends FocusTraversalPolicy {
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            return null;
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            return null;
        }

        public Component getFirstComponent(Container aContainer) {
            return null;
        }

        public Component getLastComponent(Container aContainer) {
            return null;
        }

        public Component getDefaultComponent(Container aContainer) {
            return null;
        }
    }

    void setMatlabStatusText(String text) {
        // Passing the same instance again skips the redundant super call. A distinct but equal
        // string is still stored and shown.
        if (fMatlabStatusText != text) { // Intentionally a reference comparison, not .equals
            fMatlabStatusText = text;
            super.setStatusText(text);
        }
    }

    /**
     * A null argument means "revert": the stored MATLAB status is shown again, for example the
     * waiting message after some tool's text has been cleared.
     */
    public void setStatusText(String text) {
        if (text == null) {
            super.setStatusText(fMatlabStatusText);
        } else {
            super.setStatusText(text);
        }
    }

    public void initializeTechPreview() {
        if (fToolstrip != null) {
            final MLTechPreviewUtil techPreviewUtil = new MLTechPreviewUtil();
            techPreviewUtil.initialize(fQuickAccessBarContainer, fToolstrip);
        }
    }

    public String getMatlabStatusText() {
        return this.fMatlabStatusText;
    }

    public void setStatusBar(final MJStatusBar statusBar) {
        // This is a reference comparison, so setting the same bar again neither re-adds the
        // listener nor re-requests the toolbox check.
        final boolean changed = (fStatusBar != statusBar);
        if (changed && (fStatusBar != null) && (fStatusTextListener != null)) {
            // fStatusBar still refers to the old bar at this point, so the listener is detached
            // from it before super replaces it.
            fStatusBar.removeTextPropertyListener(fStatusTextListener);
        }

        super.setStatusBar(statusBar);

        if (changed && statusBar != null) {
            // The listener is created once and reused for every later bar.
            if (fStatusTextListener == null) {
                fStatusTextListener = new StatusTextListener();
            }
            statusBar.addTextPropertyListener(fStatusTextListener);
            // The indicator is added only if the callback reports the toolbox as available. It
            // goes to the bar captured here, which is the one passed in.
            MLFeatures.getInstance().hasDistributedComputingToolbox(new MLFeatures.Listener() {
                @Override
                public void setDCTAvailability(boolean available) {
                    if (available) {
                        addMatlabpoolIndicator(statusBar);
                    }
                }
            });
        }
    }

    private static void addMatlabpoolIndicator(MJStatusBar bar) {
        try {
            // Reflection calls a static addStatus(JPanel) by name. Any Throwable is swallowed, so
            // if the class or method is absent the bar is simply left unchanged.
            Class.forName("com.mathworks.toolbox.distcomp.ui.MatlabPoolIndicator")
                    .getMethod("addStatus", JPanel.class).invoke(null, bar);
        } catch (Throwable t) { }
    }

    class StatusTextListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // The listener reacts only when the bar's new text is blank and a non-blank MATLAB
            // status exists; it then restores that status.
            if ((MJStatusBar.isBlank((String)event.getNewValue())) && (!MJStatusBar.isBlank(fMatlabStatusText))) {
                setStatusText(null);
            }
        }
    }

    /**
     * Width is 85% of the screen width if the screen is at least 3:2, otherwise 92.5%.
     * Height is 92.5% of the screen height if it is at most 768 (scaled), otherwise 83.3%.
     */
    protected Dimension getDefaultFrameSize(Dimension screenSize) {
        // Take a 1920x1080 screen, assuming no scaling. The height 1080 is greater than 768, so it
        // keeps 0.833 and gives 899 after int truncation. The width check is 3840 >= 3240, so it
        // uses 0.85 and gives 1632.
        float heightProportion = 0.833f;
        float widthProportion = 0.925f;

        if (screenSize.height <= ResolutionUtils.scaleSize(768)) {
            heightProportion = 0.925f;
        }

        if (screenSize.width * 2 >= (screenSize.height * 3)) {
            widthProportion = 0.85f;
        }

        return new Dimension((int) (widthProportion * screenSize.width), (int) (heightProportion * screenSize.height));
    }

    // Windows 7 native initialization on Windows
    public void addNotify() {
        // The superclass call must come first so the native window exists before its handle is
        // read.
        super.addNotify();

        // Native initialization runs only on Windows and only when a nonzero window handle is
        // available.
        if (PlatformInfo.isWindows() && getHWnd() != 0) {
            NativeWindows.windows7Initialize(getHWnd());
        }
    }

    void addToolBar(JToolBar toolbar, String tabTitle, String groupTitle) {
        // Unlike the constructor, this does not check getToolBarContainer() for null.
        getToolBarContainer().addToolBar(toolbar, tabTitle, groupTitle);
    }

    void removeToolBar(String tabTitle, String groupTitle) {
        getToolBarContainer().removeToolBar(tabTitle, groupTitle);
    }
}
