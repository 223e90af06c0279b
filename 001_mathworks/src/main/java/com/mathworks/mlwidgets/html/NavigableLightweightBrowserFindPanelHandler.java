/*
 * Connects a find panel to a browser and decides where the panel appears. The abstract base
 * handles opening, closing and focus, while two nested subclasses show the panel either in the
 * holder's message bar or in a popup at the browser's top right. The factory methods choose the
 * message-bar variant when the os.name property contains "mac" and the popup variant otherwise.
 * Opening shows the panel and then focuses its text field. Closing, whether from the panel's close
 * action or a direct call, first clears the browser's find with an empty search, then hides the
 * panel and returns focus to the browser.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.FindOption;
import com.mathworks.html.FindPanel;
import com.mathworks.html.FindPanelGuiHolder;
import com.mathworks.html.NavigableLightweightBrowser;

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

public abstract class NavigableLightweightBrowserFindPanelHandler implements FindInPageHandler {
    private final NavigableLightweightBrowser fNavigableLightweightBrowser;
    private final FindPanelGuiHolder fFindPanelGuiHolder;
    private final FindPanel fFindPanel;

    /**
     * Creates a new panel for the holder's browser; the holder is used both as the source of the
     * browser and as the GUI holder.
     */
    NavigableLightweightBrowserFindPanelHandler(LightweightBrowserPanel lightweightBrowserPanel) {
        this(lightweightBrowserPanel.getNavigableLightweightBrowser(), lightweightBrowserPanel,
                new NavigableLightweightBrowserFindPanel(lightweightBrowserPanel.getNavigableLightweightBrowser()));
    }

    NavigableLightweightBrowserFindPanelHandler(LightweightBrowserPanel panelHolder, FindPanel findPanel) {
        this(panelHolder.getNavigableLightweightBrowser(), panelHolder, findPanel);
    }

    NavigableLightweightBrowserFindPanelHandler(NavigableLightweightBrowser browser,
                                                FindPanelGuiHolder findPanelGuiHolder,
                                                FindPanel findPanel) {
        fNavigableLightweightBrowser = browser;
        fFindPanelGuiHolder = findPanelGuiHolder;
        fFindPanel = findPanel;
        // Registered in the constructor, so the close button and Escape lead to closeFindInPage in
        // every subclass.
        findPanel.setCloseListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                closeFindInPage();
            }
        });
    }

    @Override
    public final void openFindInPage() {
        // The panel is shown before focus is requested, because focus can only go to a component
        // that is displayed.
        showFindPanel();
        fFindPanel.requestFocusInTextField();
    }

    abstract protected void showFindPanel();

    abstract protected void hideFindPanel();

    public final void closeFindInPage() {
        // Cancel the current find by running a find on an empty string.
        fNavigableLightweightBrowser.getHtmlFindInPage().find("", EnumSet.noneOf(FindOption.class), null); //$NON-NLS-1$
        // The null listener means no result callback runs for this clearing search.
        hideFindPanel();
        // Focus goes back to the browser only after the panel has been hidden.
        fNavigableLightweightBrowser.getComponent().requestFocusInWindow();
    }

    static NavigableLightweightBrowserFindPanelHandler getFindPanelHandler(LightweightBrowserPanel panel, FindPanel findPanel) {
        // Uses the same platform choice as the public overload below.
        if (isMac()) {
            return new MessageBarFindInPageHandler(panel, findPanel);
        } else {
            return new PopupFindInPageHandler(panel, findPanel);
        }
    }

    public static NavigableLightweightBrowserFindPanelHandler getFindPanelHandler(NavigableLightweightBrowser browser, FindPanelGuiHolder findPanelGuiHolder) {
        // Creates a default find panel for the browser when the caller does not supply one.
        return getFindPanelHandler(browser, findPanelGuiHolder, new NavigableLightweightBrowserFindPanel(browser));
    }

    public static NavigableLightweightBrowserFindPanelHandler getFindPanelHandler(NavigableLightweightBrowser browser, FindPanelGuiHolder findPanelGuiHolder, FindPanel findPanel) {
        if (isMac()) {
            return new MessageBarFindInPageHandler(browser, findPanelGuiHolder, findPanel);
        } else {
            return new PopupFindInPageHandler(browser, findPanelGuiHolder, findPanel);
        }
    }

    private static boolean isMac() {
        // Lower-cases with a fixed English locale, so a value such as "Mac OS X" matches whatever
        // the default locale's case rules are.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac");
    }

    protected FindPanel getFindPanel() {
        return fFindPanel;
    }

    private static class MessageBarFindInPageHandler extends NavigableLightweightBrowserFindPanelHandler {

        /**
         * Kept here because the base class's holder field is private.
         */
        private final FindPanelGuiHolder iFindPanelGuiHolder;

        MessageBarFindInPageHandler(LightweightBrowserPanel panel, FindPanel findPanel) {
            super(panel, findPanel);
            iFindPanelGuiHolder = panel;
        }


        MessageBarFindInPageHandler(NavigableLightweightBrowser browser, FindPanelGuiHolder findPanelGuiHolder, FindPanel findPanel) {
            super(browser, findPanelGuiHolder, findPanel);
            iFindPanelGuiHolder = findPanelGuiHolder;
        }

        @Override
        public void showFindPanel() {
            // Right-align find component.
            JPanel rightAlignedPanel = new JPanel();
            // Horizontal glue placed before the component pushes it to the right end of the bar.
            rightAlignedPanel.setLayout(new BoxLayout(rightAlignedPanel, BoxLayout.LINE_AXIS));
            rightAlignedPanel.add(Box.createHorizontalGlue());

            Component findComponent = getFindPanel().getComponent();
            // Capping the maximum size at the preferred size stops the box layout from stretching
            // the toolbar across the whole bar.
            findComponent.setMaximumSize(findComponent.getPreferredSize());
            rightAlignedPanel.add(findComponent);
            iFindPanelGuiHolder.addMessageBar(rightAlignedPanel);
        }

        @Override
        public void hideFindPanel() {
            iFindPanelGuiHolder.removeMessageBar();
        }
    }

    private static class PopupFindInPageHandler extends NavigableLightweightBrowserFindPanelHandler {
        private final NavigableLightweightBrowser iNavigableLightweightBrowser;
        /**
         * Non-null only while a popup is on screen; every reposition replaces it with a new popup.
         */
        private Popup fCurrentPopup = null;
        private ComponentListener fComponentListener;
        private HierarchyListener fHierarchyListener;

        PopupFindInPageHandler(LightweightBrowserPanel panel, FindPanel findPanel) {
            super(panel, findPanel);
            iNavigableLightweightBrowser = panel.getNavigableLightweightBrowser();
        }

        PopupFindInPageHandler(NavigableLightweightBrowser nlwBrowser, FindPanelGuiHolder findPanelGuiHolder, FindPanel findPanel) {
            super(nlwBrowser, findPanelGuiHolder, findPanel);
            iNavigableLightweightBrowser = nlwBrowser;
        }

        @Override
        public void showFindPanel() {
            // Listeners are added after the popup is shown, and any listener already registered is
            // skipped, so repeated opens do not stack them.
            showFindPopup();
            addListenersIfNecessary();
        }

        @Override
        public void hideFindPanel() {
            if (fCurrentPopup != null) {
                fCurrentPopup.hide();
                fCurrentPopup = null;
            }
            // Both browser listeners are removed when the popup is hidden, so later moves, resizes
            // or showing changes do not bring it back.
            removeListeners();
        }

        private synchronized void addListenersIfNecessary() {

            // Every resize, move or show of the browser rebuilds the popup at the browser's new
            // top right.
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
                iNavigableLightweightBrowser.getComponent().addComponentListener(fComponentListener);
            }

            if (fHierarchyListener == null) {
                fHierarchyListener = new HierarchyListener() {
                    @Override
                    public void hierarchyChanged(HierarchyEvent e) {
                        // When the showing state changes, defer opening or
                        // closing the find popup until later
                        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED)
                                != 0) {
                            // toggleFind reads isShowing when the queued task runs, not while the
                            // hierarchy event is being delivered.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    toggleFind();
                                }
                            });
                        }
                    }
                };
                iNavigableLightweightBrowser.getComponent().addHierarchyListener(fHierarchyListener);
            }
        }

        private synchronized void removeListeners() {

            if (fComponentListener != null) {
                iNavigableLightweightBrowser.getComponent().removeComponentListener(fComponentListener);
                fComponentListener = null;
            }

            if (fHierarchyListener != null) {
                iNavigableLightweightBrowser.getComponent().removeHierarchyListener(fHierarchyListener);
                fHierarchyListener = null;
            }
        }

        private void showFindPopup() {
            if (fCurrentPopup != null) {
                // Hide existing popup before creating and showing a new one.
                fCurrentPopup.hide();
            }

            Component ownerComponent = iNavigableLightweightBrowser.getComponent();
            Component findComponent = getFindPanel().getComponent();

            JPanel panel = new JPanel();
            panel.add(findComponent);
            // Gray lines on the left, bottom and right sides only, with no line along the top.
            panel.setBorder(new MatteBorder(0, 1, 1, 1, Color.GRAY));

            // Popup coordinates are screen coordinates, so the browser's screen position is used
            // as the origin.
            Point ownerLocation = ownerComponent.getLocationOnScreen();
            // Right-aligns the popup with a 20-pixel gap. For example, an owner at x=100 with
            // width 800 and a 300-pixel panel gives popupX = 100 + 800 - 300 - 20 = 580.
            int popupX = ownerLocation.x + ownerComponent.getWidth() - panel.getPreferredSize().width - 20;
            // A Swing Popup has no method to move it, so each reposition obtains a fresh popup at
            // the new location.
            fCurrentPopup = PopupFactory.getSharedInstance().getPopup(ownerComponent, panel, popupX, ownerLocation.y);
            fCurrentPopup.show();
        }

        /**
         * Opens or closes the Find In Page popup, as needed.
         */
        private void toggleFind() {
            // Reopening goes through openFindInPage, so the text field gets focus again as well.
            if (iNavigableLightweightBrowser.getComponent().isShowing()) {
                openFindInPage();
            } else {
                closeFindInPage();
            }
        }
    }

}
