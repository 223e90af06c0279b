/*
 * Panel that wraps an HTMLRenderer in a BorderLayout and can add a toolbar, an address box and a
 * status bar around it. MyPageChangedListener carries page changes from the renderer into the
 * address box and into the title of the static frame. AddressBoxActionListener carries addresses
 * chosen in the address box back to the renderer, or to its link error page for "linkerr:"
 * commands. addAddressBox(boolean, boolean) needs addToolbar to have run first, and the
 * toolbar-button methods need it as well. dispose detaches the page listener and disposes the
 * renderer; main shows the panel in a standalone frame.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PostVMInit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EtchedBorder;

public class HTMLBrowserPanel extends MJPanel
{

    private HTMLRenderer fHtmlRenderer;
    private HTMLBrowserToolbar fToolbar;
    private HTMLBrowserAddressBox fAddressToolbar;
    private MJStatusBar fStatusBar;
    /**
     * Static and set only by main, so it is shared by every panel instance; while it is null, page
     * changes leave frame titles alone.
     */
    private static MJFrame fFrame;
    private MyPageChangedListener fPageChangedListener = null;

    public static void main(String[] args)
    {
        // Without MATLAB, the VM post-initialization is run with the Java look and feel rather
        // than the native one.
        if (!Matlab.isMatlabAvailable()) {
            // use the Java Look and Feel rather than the native one
            boolean nativeLookAndFeel = false;
            PostVMInit.perform(!nativeLookAndFeel, false);
        }
        fFrame = new MJFrame();
        fFrame.getContentPane().setLayout(new BorderLayout());
        HTMLBrowserPanel browserPanel =
            new HTMLBrowserPanel("http://www.vendor.example");
        browserPanel.addAddressBox(false, false);
        browserPanel.addStatusBar();
        fFrame.getContentPane().add(browserPanel, BorderLayout.CENTER);
        fFrame.setSize(800, 600);
        fFrame.setLocation(20, 40);
        fFrame.setVisible(true);
        fFrame.setTitle("HTML Browser Panel");
        fFrame.setDefaultCloseOperation(fFrame.DISPOSE_ON_CLOSE);

    }

    public HTMLBrowserPanel()
    {
        this(null);
    }

    public HTMLBrowserPanel(String initUrl)
    {
        setLayout(new BorderLayout());
        fHtmlRenderer = new HTMLRenderer();
        fPageChangedListener = new MyPageChangedListener();
        fHtmlRenderer.addPageChangedListener(fPageChangedListener);
        add(fHtmlRenderer, BorderLayout.CENTER);
        fHtmlRenderer.setBorder(new EtchedBorder());
        // A null URL skips the initial load; the no-argument constructor relies on this.
        if (initUrl != null) {
            fHtmlRenderer.setCurrentLocation(initUrl);
        }
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Visibility is forwarded to the renderer as well as the panel.
        fHtmlRenderer.setVisible(visible);
    }

    public void addToolbar()
    {
        fToolbar = new HTMLBrowserToolbar(fHtmlRenderer);
        fToolbar.setFloatable(false);
        add(fToolbar, BorderLayout.NORTH);
    }

    public void addStatusBar()
    {
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");
        add(fStatusBar, BorderLayout.SOUTH);
        // The status bar then shows the text of the link under the mouse.
        addMouseOverLinkListener(new MouseOverLinkListener());
    }
    
    public void dispose()
    {
        // dispose detaches the page listener before disposing the renderer.
        if (fPageChangedListener != null)
        {
            fHtmlRenderer.removePageChangedListener(fPageChangedListener);
        }
        fHtmlRenderer.dispose();
    }

    private class MouseOverLinkListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // Without a status bar, hover events are ignored.
            if (fStatusBar != null) {
                String cmd = evt.getActionCommand();

                // An empty command clears the status text; any other
                // command is shown in the status bar.

                if (cmd.equals("")) {
                    fStatusBar.clearText();
                } else {
                    fStatusBar.setText(cmd);

                }
            }
        }
    }

    /**
     * Listens for page changes.  Sets titles in address
     * box, and frame title if we have one.
     */
    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged(PageChangedEvent event)
        {
            String urlStr = event.getFullUrl();
            String title = event.getTitle();

            if (fAddressToolbar != null) {
                //take out last slash
                if (urlStr.length() > 0) {
                    if (urlStr.charAt(urlStr.length() - 1) == '/') {
                        urlStr = urlStr.substring(0, urlStr.length() - 1);
                    }
                }
                
                fAddressToolbar.addUrlToCombobox(title, urlStr);
            }

            if (fFrame != null) {
                if (urlStr.equals(title)) {
                    if (title.startsWith("text://")) {
                        title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
                    }
                }
                fFrame.setTitle(title);
            }

        }
    }

    private class AddressBoxActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            String cmd = evt.getActionCommand();
            if (cmd.startsWith("linkerr:")) {
                // The "linkerr:" prefix is 8 characters long, so "linkerr:foo.html" passes
                // "foo.html" to the error page.
                fHtmlRenderer.showLinkErrPage(cmd.substring(8));
            } else {
                setCurrentLocation(cmd);
            }
        }

    }
    
    /**
     * Adds an address bar to this browser panel.  Does nothing if there is no toolbar.
     * @param addToToolbar if true, puts the address bar on its own row below the toolbar.
     * If false, adds it to the toolbar.
     */
    public void addAddressBox(boolean addToToolbar, boolean showTitles)
    {
        // Without a toolbar from addToolbar, no address box is created.
        if (fToolbar == null) {
            return;
        }
        fAddressToolbar =
                new HTMLBrowserAddressBox(showTitles, new AddressBoxActionListener());
        // When true, the toolbar is moved into a two-row grid, with the address box in the second
        // row.
        if (addToToolbar) {
            remove(fToolbar);
            MJPanel panel = new MJPanel (new GridLayout(2, 1));
            panel.add(fToolbar);
            panel.add(fAddressToolbar);
            add(panel, BorderLayout.NORTH);
        } else {
            fToolbar.addSeparator();
            fToolbar.add(fAddressToolbar);
        }
    }

    public void addAddressBox(HTMLBrowserToolbar toolbar, boolean showTitles)
    {
        fAddressToolbar =
                new HTMLBrowserAddressBox(showTitles, new AddressBoxActionListener());
        // With a null toolbar, a new HTMLBrowserToolbar is built on this renderer and receives the
        // box; this method adds neither one to the panel.
        if (toolbar == null) {
            toolbar = new HTMLBrowserToolbar(fHtmlRenderer);
        }
        toolbar.addSeparator();
        toolbar.add(fAddressToolbar);
    }

    public void setShowTitlesInAddressBox(boolean showTitles)
    {
        // Requires an address box from one of the addAddressBox overloads.
        fAddressToolbar.setShowTitlesInAddressBox(showTitles);
    }

    public void addMouseOverLinkListener(ActionListener l)
    {
        fHtmlRenderer.addMouseOverLinkListener(l);
    }
        
    public void removeMouseOverLinkListener(ActionListener l)
    {
        fHtmlRenderer.removeMouseOverLinkListener(l);
    }

    public void addButtonToToolbar(MJAbstractAction action)
    {
        // Requires addToolbar to have run first.
        fToolbar.addCustomButton(action);
    }

    public void removeButtonFromToolbar(MJAbstractAction action)
    {
        fToolbar.removeCustomButton(action);
    }

    /**
     * Returns the underlying HTMLRenderer.
     */
    public HTMLRenderer getHTMLRenderer()
    {
        return fHtmlRenderer;
    }

    public void setCurrentLocation(String urlStr)
    {
        fHtmlRenderer.setCurrentLocation(urlStr);
    }

    public void setCurrentLocationAndHighlightKeywords(String urlStr,
                                                       String[] keywords)
    {
        fHtmlRenderer.setCurrentLocationAndHighlightKeywords(urlStr, keywords);
    }

    public void setHtmlText(String htmlText)
    {
        fHtmlRenderer.setHtmlText(htmlText);
    }

    public void setHtmlTextAndHighlightKeywords(String htmlText,
                                                String[] keywords)
    {
        fHtmlRenderer.setHtmlTextAndHighlightKeywords(htmlText, keywords);
    }
    
    public boolean placeFocusInBrowser()
    {
        if (fHtmlRenderer != null) {
            // Returns false when the focus request is certain to fail.
            return fHtmlRenderer.requestFocusInWindow();
        } else {
            return false;
        }
    }

}
