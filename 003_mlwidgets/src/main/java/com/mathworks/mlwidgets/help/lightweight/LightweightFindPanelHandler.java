/*
 * Shows and hides a find-in-page panel over a Chromium-based lightweight browser, in one of two
 * forms chosen by operating system. On macOS the panel goes into a bar at the top of a parent
 * JPanel; elsewhere it floats in a Swing Popup at the browser's top-right corner. The base class
 * owns the shared flow: open runs on the EDT, shows the panel and focuses its text field. Close
 * clears any find highlight, hides the panel and returns focus to the browser. The popup form also
 * follows the browser's moves, resizes and visibility through listeners, which live only while the
 * popup is open.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.FindOption;
import com.mathworks.html.FindPanel;
import com.mathworks.html.jxbrowser.chromium.LightweightChromiumBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.EnumSet;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

abstract class LightweightFindPanelHandler implements FindInPageHandler {

    private final LightweightChromiumBrowser fLightweightChromiumBrowser;
    private final FindPanel fFindPanel;

    LightweightFindPanelHandler(LightweightChromiumBrowser lightweightChromiumBrowser, FindPanel findPanel) {
        fFindPanel = findPanel;
        fLightweightChromiumBrowser = lightweightChromiumBrowser;
        // The panel's own close control goes through the same path as closeFindInPage, so the
        // highlight is cleared and focus returns to the browser.
        fFindPanel.setCloseListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeFindInPage();
            }
        });
    }

    final FindPanel getFindPanel() {
        return fFindPanel;
    }

    /**
     * Deferred to the EDT so the panel is built and focused there, even when called from another
     * thread.
     */
    public final void openFindInPage() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LightweightFindPanelHandler.this.showFindPanel();
                fFindPanel.requestFocusInTextField();
            }
        });
    }

    protected abstract void showFindPanel();

    public final void closeFindInPage() {
        // Empty text makes findInPage stop finding and clear the selection, removing any
        // highlight. The null listener means no result is expected.
        JxBrowserChromiumBrowserUtils.findInPage(JxBrowserChromiumBrowserUtils.getUnderlyingBrowser(fLightweightChromiumBrowser), "", EnumSet.noneOf(FindOption.class), null);
        hideFindPanel();
        // Returns keyboard focus to the browser after the panel is gone.
        fLightweightChromiumBrowser.getComponent().requestFocusInWindow();
    }

    protected abstract void hideFindPanel();

    /**
     * Picks the message-bar form on macOS and the popup form everywhere else. The parent panel is
     * used only by the macOS form.
     */
    static LightweightFindPanelHandler getFindPanelHandler(JPanel lightweightHelpPanel, LightweightChromiumBrowser lightweightChromiumBrowser, FindPanel findPanel) {
        return isMac() ? new LightweightMessageBarFindInPageHandler(lightweightHelpPanel, lightweightChromiumBrowser, findPanel)
                : new LightweightPopupFindInPageHandler(lightweightChromiumBrowser, findPanel);
    }

    private static boolean isMac(){
        // Matches any os.name containing "mac" in any letter case, for example "Mac OS X".
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac");
    }

    private static class LightweightPopupFindInPageHandler extends LightweightFindPanelHandler {
        private final LightweightChromiumBrowser iLightweightChromiumBrowser;
        /**
         * The popup currently on screen, or null when the find panel is hidden.
         */
        private Popup fCurrentPopup = null;
        private ComponentListener fComponentListener;
        private HierarchyListener fHierarchyListener;

        LightweightPopupFindInPageHandler(LightweightChromiumBrowser lightweightChromiumBrowser, FindPanel findPanel) {
            super(lightweightChromiumBrowser, findPanel);
            this.iLightweightChromiumBrowser = lightweightChromiumBrowser;
        }

        @Override
        public void showFindPanel() {
            showFindPopup();
            // Listeners are added after the first popup is shown. Their events rebuild the popup
            // at the browser's new position.
            addListenersIfNecessary();
        }

        @Override
        public void hideFindPanel() {
            if (fCurrentPopup != null) {
                fCurrentPopup.hide();
                fCurrentPopup = null;
            }

            removeListeners();
        }

        /**
         * Adds each listener only if it is not already present, so repeated opens never register
         * duplicates.
         */
        private synchronized void addListenersIfNecessary() {
            if (fComponentListener == null) {
                fComponentListener = new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        showFindPopup();
                    }

                    @Override
                    public void componentMoved(ComponentEvent e) {
                        showFindPopup();
                    }

                    @Override
                    public void componentShown(ComponentEvent e) {
                        showFindPopup();
                    }
                };
                iLightweightChromiumBrowser.getComponent().addComponentListener(fComponentListener);
            }

            if (fHierarchyListener == null) {
                fHierarchyListener = new HierarchyListener() {
                    @Override
                    public void hierarchyChanged(HierarchyEvent e) {
                        // Reacts only to showing/hiding changes, not to other hierarchy changes
                        // such as reparenting.
                        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                            // Deferred so that openFindInPage or closeFindInPage runs after the
                            // current hierarchy event has finished.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    toggleFind();
                                }
                            });
                        }
                    }
                };
                iLightweightChromiumBrowser.getComponent().addHierarchyListener(fHierarchyListener);
            }
        }

        private synchronized void removeListeners() {
            if (fComponentListener != null) {
                iLightweightChromiumBrowser.getComponent().removeComponentListener(fComponentListener);
                fComponentListener = null;
            }

            if (fHierarchyListener != null) {
                iLightweightChromiumBrowser.getComponent().removeHierarchyListener(fHierarchyListener);
                fHierarchyListener = null;
            }
        }

        /**
         * Rebuilds the popup each time instead of moving it. Any old popup is hidden first so only
         * one stays on screen.
         */
        private void showFindPopup() {
            if (fCurrentPopup != null) {
                fCurrentPopup.hide();
            }

            Component component = iLightweightChromiumBrowser.getComponent();
            Component findPanelComponent = getFindPanel().getComponent();
            JPanel container = new JPanel();
            // Adding the find panel to a fresh container takes it out of the previous popup's
            // container, as AWT allows only one parent.
            container.add(findPanelComponent);
            container.setBorder(new MatteBorder(0, 1, 1, 1, Color.GRAY));
            // getLocationOnScreen throws IllegalComponentStateException unless the browser
            // component is showing.
            Point location = component.getLocationOnScreen();
            // Right-aligns the popup with a 20-pixel margin. For example, a browser at screen
            // x=100 that is 800 wide, with a container 300 wide, gives x = 100+800-300-20 = 580.
            // The y value is the browser's top edge.
            int x = location.x + component.getWidth() - container.getPreferredSize().width - 20;
            fCurrentPopup = PopupFactory.getSharedInstance().getPopup(component, container, x, location.y);
            fCurrentPopup.show();
        }

        /**
         * Showing the browser reopens and refocuses the find panel, and hiding it closes the panel
         * and clears the highlight.
         */
        private void toggleFind () {
            if (iLightweightChromiumBrowser.getComponent().isShowing()) {
                 openFindInPage();
            } else {
                 closeFindInPage();
            }
        }
    }


    /**
     * Places the find panel in a bar at the top of the parent panel. The parent must use
     * BorderLayout.
     */
    private static class LightweightMessageBarFindInPageHandler extends LightweightFindPanelHandler {

        private JPanel iParent;
        private JPanel iMessageBar;

        private LightweightMessageBarFindInPageHandler(JPanel parent, LightweightChromiumBrowser lightweightChromiumBrowser, FindPanel findPanel) {
            super(lightweightChromiumBrowser, findPanel);
            iParent = parent;
        }

        @Override
        public void showFindPanel() {
            JPanel panel = new JPanel();
            panel.setName("LightweightHelpPanel Find Panel");
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            // The glue before the panel pushes it to the right end of the bar.
            panel.add(Box.createHorizontalGlue());
            Component component = getFindPanel().getComponent();
            // Caps the size at its preferred size so BoxLayout does not stretch the find panel
            // across the bar.
            component.setMaximumSize(component.getPreferredSize());
            panel.add(component);
            addMessageBar(panel);
        }

        @Override
        public void hideFindPanel() {
            // Container.remove does nothing for a component that is not a child, so repeated hides
            // are harmless.
            if (iMessageBar != null) {
                iParent.remove(iMessageBar);
                iParent.revalidate();
                iParent.repaint();
            }
        }

        void addMessageBar(JPanel messageBar) {
            // Removes any earlier bar first so NORTH holds only the new one.
            removeMessageBar();
            iMessageBar = messageBar;
            iParent.add(iMessageBar, BorderLayout.NORTH);
            iParent.revalidate();
            iParent.repaint();
        }

        void removeMessageBar() {
            if (iMessageBar != null) {
                iParent.remove(iMessageBar);
                iParent.revalidate();
                iParent.repaint();
            }
        }
    }
}
