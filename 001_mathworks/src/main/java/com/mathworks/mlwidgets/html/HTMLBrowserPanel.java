package com.mathworks.mlwidgets.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentClient;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PostVMInit;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Top-level HTML Browser panel component.
 *
 * Hosts an HtmlComponent in the center of the panel and can optionally add a
 * toolbar, an address box and a status bar that displays mouse over link text.
 *
 * @deprecated
 */
@Deprecated public class HTMLBrowserPanel extends MJPanel implements HtmlComponentClient
{
//----------------------------------------------------------------------
// MEMBER VARIABLES
//----------------------------------------------------------------------


    // Reusable html component implementation
    private HtmlComponent fHtmlComponent;

    // Main toolbars
    private HtmlActionsToolBar fToolbar;

    // Address box for entering and selecting locations
    private HTMLBrowserAddressBox fAddressToolbar;

    // Component at the bottom of the viewer that display mouse over text
    private MJStatusBar fStatusBar;

    // Frame that the HTMLBrowserPanel uses to update the title
    private static MJFrame fFrame;

    // Listener that listens for window title changes
    private MyPageChangedListener fPageChangedListener = null;

    private List<StatusChangedListener> fStatusChangedListeners = new ArrayList<StatusChangedListener>();

//----------------------------------------------------------------------
// TESTING
//----------------------------------------------------------------------
    public static void main(String[] args)
    {
        // Outside a running MATLAB session the Java side is initialized here so the HTML component
        // can be built standalone.
        if (!Matlab.isMatlabAvailable())
            PostVMInit.perform(true, false);

        // The frame is static and shared by all panels. Any panel's page change retitles it, and
        // panels built outside main leave titles alone while it is null.
        fFrame = new MJFrame();
        fFrame.getContentPane().setLayout(new BorderLayout());
        HTMLBrowserPanel panel = new HTMLBrowserPanel("https://www.mathworks.com");
        panel.addAddressBox(false);
        panel.addStatusBar();
        fFrame.getContentPane().add(panel, BorderLayout.CENTER);
        fFrame.setSize(800, 600);
        fFrame.setLocation(20, 40);
        fFrame.setVisible(true);
        fFrame.setTitle("HTML Browser Panel");
        fFrame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
    }

//----------------------------------------------------------------------
// CONSTRUCTION
//----------------------------------------------------------------------

    public HTMLBrowserPanel()
    {
        // The cast picks the String constructor. A null url leaves the component without an
        // initial location.
        this((String)null);
    }
    
    public HTMLBrowserPanel(String url)
    {
        // Builds the default renderer through the factory. Use the two-argument constructor to
        // supply a different HtmlComponent.
        this(HtmlComponentFactory.buildHtmlComponent(), url);
    }

    public HTMLBrowserPanel(HtmlComponent htmlComponent, String url)
    {
        // Layout
        setLayout(new BorderLayout());

        // Start with the guts of the HTML renderer
        fHtmlComponent = htmlComponent;
        // The listener is kept in a field so that dispose can unregister exactly this instance.
        fPageChangedListener = new MyPageChangedListener();
        fHtmlComponent.addPageChangedListener(fPageChangedListener);

        // HTML component in the middle
        add(fHtmlComponent.getComponent(), BorderLayout.CENTER);

        // Go to a source if we are given one
        if (url != null)
            fHtmlComponent.setCurrentLocation(url);
    }

    /**
     * Sets the HTML component visible or invisible. We override here so that we can
     * toggle the visibility of the component in sync with the panel visibility.
     *
     * @param bShow The value true makes the component visible, false makes the component invisible.
     */
    @Override
    public void setVisible(boolean bShow)
    {
        super.setVisible(bShow);
        // The embedded component's visibility is set as well as the panel's. A rendering component
        // that ignores its parent's state would otherwise stay visible.
        fHtmlComponent.getComponent().setVisible(bShow);
    }

    /**
     * Adds a toolbar to the panel. Must be called before addAddressBox whose implementation relies
     * on the fToolbar member variable to be non-null.
     */
    public void addToolbar()
    {
        // The toolbar uses the component's own actions, so its buttons act on this panel's page.
        fToolbar = new HtmlActionsToolBar(fHtmlComponent.getActions());
        fToolbar.setFloatable(false);
        add(fToolbar, BorderLayout.NORTH);
    }

    /**
     * Adds a status bar to the bottom of the container.
     */
    public void addStatusBar()
    {
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");
        add(fStatusBar, BorderLayout.SOUTH);

        // Add a listener so that the status bar can display link related info.
        addStatusTextListener(new MouseOverLinkListener());
    }

    /**
     * Dispose of all native resources associated with this object.
     */
    public void dispose()
    {
        // The page listener is removed before the component is disposed, so no page events reach
        // this panel during or after teardown.
        if (fPageChangedListener != null)
            fHtmlComponent.removePageChangedListener(fPageChangedListener);
        
        fHtmlComponent.dispose();
    }

    /**
     * Adds the address box to the top of the panel. We position differently if
     * we are to wrap the tool bar along with the address bar. This method does
     * nothing unless addToolbar has already been called so that fToolbar has been initialized.
     *
     * @param bWrapToolbar The value true positions the address bar below the
     * tool bar, but still to the north of the panel.
     */
    public void addAddressBox(boolean bWrapToolbar)
    {
        // Without a toolbar there is nowhere to place the address box, so this call does nothing
        // and fAddressToolbar stays null. The page listener then skips address box updates.
        if (fToolbar == null)
            return;

        fAddressToolbar = new HTMLBrowserAddressBox(new AddressBoxActionListener());
        if (bWrapToolbar)
        {
            // Remove just the toolbar and add it back together with the
            // address box in a panel to the north.
            remove(fToolbar);
            // One column that takes all the width. Rows: toolbar, address box, then a fixed 3px
            // gap below.
            FormLayout layout = new FormLayout("default:grow","pref, pref, 3px");
            MJPanel toolbarPanel = new MJPanel(layout);
            CellConstraints cc = new CellConstraints();
            toolbarPanel.add(fToolbar, cc.xy(1,1));
            toolbarPanel.add(fAddressToolbar, cc.xy(1,2));
            add(toolbarPanel, BorderLayout.NORTH);
        }
        else
        {
            // Without wrapping, the address box goes inline at the end of the existing toolbar,
            // after a separator.
            fToolbar.addSeparator();
            fToolbar.add(fAddressToolbar);
        }
    }

    /**
     * ActionListener for use by the address box.
     */
    private class AddressBoxActionListener implements ActionListener
    {
        public AddressBoxActionListener()
        {
        }

        /**
         * Called when the user selects a new address from the option dropdown address box in the
         * <code>fAddressToolbar</code>.
         *
         * @param event An ActionEvent whose action command corresponds to a valid url.
         */
        public void actionPerformed(ActionEvent event)
        {
            String gotoUrl = event.getActionCommand();
            // Status 1: page load started
            notifyStatusChangedListeners(1);
            setCurrentLocation(gotoUrl);
        }
    }

    /**
     * Adds the address box to the tool bar parameter.
     *
     * @param toolbar The tool bar that receives the address box.
     * @see #addAddressBox(boolean)
     */
    public void addAddressBox(HtmlActionsToolBar toolbar)
    {
        // Unlike addAddressBox(boolean), this works without addToolbar. The address box goes into
        // the given toolbar, which is not added to this panel.
        fAddressToolbar = new HTMLBrowserAddressBox(new AddressBoxActionListener());
        toolbar.addSeparator();
        toolbar.add(fAddressToolbar);
    }

    /**
     * Adds a listener that can receive text only status updates.
     *
     * @param l The listener to add for later notification.
     */
    public void addStatusTextListener(StatusTextListener l)
    {
        fHtmlComponent.addStatusTextListener(l);
    }

    /**
     * Removes a listener that can receive text status updates.
     *
     * @param l The listener to remove.
     */
    public void removeStatusTextListener(StatusTextListener l)
    {
        fHtmlComponent.removeStatusTextListener(l);
    }

    /**
     * Passes through to the implementation.
     * @return The HtmlComponent that is the implementation for this class.
     */
    public HtmlComponent getHtmlComponent()
    {
        return(fHtmlComponent);
    }

    /**
     * Sets the current HTML document. The location parameter can be an absolute URL or a file specification.
     *
     * @param locationParam An absolute URL or a file name or directory name.
     */
    public void setCurrentLocation(String locationParam)
    {
        fHtmlComponent.setCurrentLocation(locationParam);
    }

    /**
     * Sets the current HTML document.
     *
     * @param locationParam The URL of the document to show.
     */
    public void setCurrentLocation(Url locationParam)
    {
        fHtmlComponent.setCurrentLocation(locationParam);
    }

    /**
     * Returns the current location associated with the HTML component.
     *
     * @return The current location as reported by the HTML component.
     */
    public String getCurrentLocation() {
        return fHtmlComponent.getCurrentLocation();
    }

    /**
     * Returns the current HTML text.
     *
     * @return Returns the current page HTML text.
     */
    public String getHtmlText() {
        return fHtmlComponent.getHtmlText();
    }

    /**
     * Sets the HTML text.
     *
     * @param htmlText The value htmlText is the HTML text to load.
     */
    public void setHtmlText(String htmlText) {
        fHtmlComponent.setHtmlText(htmlText);
    }

    /**
     * Used to set focus to the browser component when a user needs to
     * click again on the browser after clicking on another component.
     * 
     * @return True if the focus request is likely to succeed.
     */
    public boolean placeFocusInBrowser() {
        // The null check lets this be called before a component is set. The call returns false on
        // failure and throws nothing.
        return fHtmlComponent != null && fHtmlComponent.getComponent().requestFocusInWindow();
    }

    /**
     * Listens to status text changes so that mouse over link text can be
     * shown in the status bar.
     */
    private class MouseOverLinkListener implements StatusTextListener
    {
        /**
         * Updates the status bar when the mouse is over a link.
         *
         * @param e The event that contains text description of where the link is pointing to.
         */
        public void statusChanged(StatusTextChangedEvent e)
        {
            // The listener is only registered by addStatusBar, but the null check keeps it
            // harmless if registered without a status bar.
            if (fStatusBar == null)
                return ;

            final String text = e.getStatusText();

            // Status text can arrive on any thread, and Swing components may only be touched on
            // the event dispatch thread. Text already on that thread is applied right away to
            // avoid a needless deferral.
            if (SwingUtilities.isEventDispatchThread())
            {
                // An empty status text clears the bar rather than showing a blank string.
                if (text.length() == 0)
                    fStatusBar.clearText();
                else
                    fStatusBar.setText(text);
            }
            else
            {
                // Run on event dispatch thread because the status text can come from other threads.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (text.length() == 0)
                            fStatusBar.clearText();
                        else
                            fStatusBar.setText(text);
                    }
                });
            }
        }
    }

    /**
     * Listens for page changes so that the address box, the frame title and
     * the status changed listeners can be updated.
     */
    private class MyPageChangedListener implements com.mathworks.html.PageChangedListener
    {
        /**
         * Adds the new URL to the address box and updates the window title.
         *
         * @param event The event comes from the current HTML component contained by the panel.
         */
        public void pageChanged(PageChangedEvent event)
        {
            final Url url = event.getNewUrl();
            String urlString = url.toString();
            final String title = event.getTitle();

            if (fAddressToolbar != null)
            {
                // Remove trailing / so that we don't put in duplicates in the address box list
                if (urlString.length() > 0 && urlString.charAt(urlString.length() - 1) == '/')
                    urlString = urlString.substring(0, urlString.length() - 1);
                fAddressToolbar.addUrlToCombobox(title, urlString);
            }

            // Update the base frame's window title
            if (fFrame != null)
            {
                // A page with no real title reports its URL as the title. For a "text" protocol
                // page that URL means nothing to a user, so a localized "untitled" string is shown
                // instead.
                if (urlString.equals(title)
                        && url.getProtocol().equals("text"))
                    fFrame.setTitle(HTMLUtils.sRes.getString("icecontainer.address_box_untitled"));
                else
                    fFrame.setTitle(title);
            }
            
           
            
            // Notify listeners the page has finished loading (status 0)
            notifyStatusChangedListeners(0);
        }
    }

    public void executeScript(String script)
    {
        fHtmlComponent.executeScript(script);
    }

    public void executeScript(String script, HtmlDataListener<String> listener)
    {
        fHtmlComponent.executeScript(script, listener);
    }

    //*********************************************
    // StatusChanged Code
    //*********************************************

    public void addStatusChangedListener(StatusChangedListener scl)
    {
        fStatusChangedListeners.add(scl);
    }

    public void removeStatusChangedListener(StatusChangedListener scl)
    {
        // Only the first listener equal to scl is removed. A listener added twice must be removed
        // twice.
        for (int i=0; i<fStatusChangedListeners.size(); i++)
        {
            if (fStatusChangedListeners.get(i).equals(scl))
            {
                fStatusChangedListeners.remove(i);
                return;
            }
        }
        
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread. The list must not
     * be changed from inside statusChanged, since iteration is live over it.
     */
    void notifyStatusChangedListeners(int status)
    {
        StatusChangedListener.StatusChangedEvent sce = new StatusChangedListener.StatusChangedEvent(status);
        for (StatusChangedListener scl : fStatusChangedListeners)
        {
            scl.statusChanged(sce);
        }
        
    }

    /**
     * Like status text, this may be called off the event dispatch thread. Off that thread, the
     * cursor change is deferred to it.
     */
    public void setWaitCursor(final boolean isWaitCursor)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            setAllWaitCursors(isWaitCursor);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setAllWaitCursors(isWaitCursor);
                }
            });
        }
    }

    /**
     * The cursor is set on both the panel and the embedded component, because a child with its own
     * cursor does not show its parent's.
     */
    private void setAllWaitCursors(boolean isWaitCursor)
    {
        if (isWaitCursor)
        {
            Cursor hourglass = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            setCursor(hourglass);
            fHtmlComponent.getComponent().setCursor(hourglass);
        }
        else
        {
            Cursor defaultCursor = Cursor.getDefaultCursor();
            setCursor(defaultCursor);
            fHtmlComponent.getComponent().setCursor(defaultCursor);
        }
    }
}
