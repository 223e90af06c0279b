package com.mathworks.mlwidgets.html;

import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.FileExtensionHandler;
import com.mathworks.html.HtmlComponentWrapper;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.ProxySettings;
import com.mathworks.html.RequestHandler;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * MJHtmlPanel encapsulates an HTML browser panel using the Browser API.
 */

public class MJHtmlPanel extends HtmlComponentWrapper<HtmlPanel> implements ComponentBuilder{
    private final MJHtmlPanelActions fActions;
    private final HtmlPanel fHtmlPanel;
    private final int fRegistryId;
    private boolean fUsingCustomPopupHandler = false;
    private MatlabRequestHandler fMatlabRequestHandler = null;
    
    public static final String BROWSER_INFO_PROPERTY = "MJHtmlPanel.BrowserInfo";

    static {
        // Runs once per class load, so proxy tracking, the certificate URL filter and the default
        // file opener are set up before any panel exists, and are shared by every panel in the
        // JVM.
        setupProxyListener();
        CertificateErrorRules.addUrlFilter(new ConnectorSecurePortFilter());
        FileExtensionHandler.setDefaultFileOpener(new MatlabFileOpener());
    }

    private static void setupProxyListener() {
        updateProxySettings();

        // Proxy preferences can change while panels are open; this listener re-applies them so
        // later page loads use the current settings.
        HTMLPrefs.addProxyListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateProxySettings();
            }
        });
    }

    private static void updateProxySettings() {
        if (HTMLPrefs.getUseProxy()) {
            String host = HTMLPrefs.getProxyHost();
            String portStr = HTMLPrefs.getProxyPort();
            // User name and password are passed only when proxy authentication is turned on;
            // otherwise both are null.
            String user = HTMLPrefs.getUseProxyAuthentication() ? HTMLPrefs.getProxyUsername() : null;
            String password = HTMLPrefs.getUseProxyAuthentication() ? HTMLPrefs.getProxyPassword() : null;
            // A missing port becomes 0. A port string that is not a number throws
            // NumberFormatException out of this method, and on the class-loading path that fails
            // class initialization.
            ProxySettings.configureProxy(host, portStr != null ? Integer.parseInt(portStr) : 0, user, password);
            ProxySettings.setAuthenticationFailureHandler(new ProxyCredentialsDialog());
        } else {
            // Turning the proxy preference off clears any proxy that was configured earlier.
            ProxySettings.clearProxySettings();
        }
    }

    private MJHtmlPanel(HtmlPanel htmlPanel, MJHtmlPanelActions actions) {
        super(htmlPanel);
        fHtmlPanel = htmlPanel;
        fActions = actions;
        // The actions must be handed to the panel before the registry call below makes this
        // wrapper reachable by other code.
        fHtmlPanel.setActions(actions);
        fHtmlPanel.addLoadFailureHandlers(new MLLoadFailureHandlerMap());
        DefaultOverlayManager.tagAsHeavyweight(htmlPanel.getComponent());
        // Registration must be undone through dispose(), or the registry keeps holding this panel.
        fRegistryId = HtmlComponentRegistry.registerHtmlComponent(this);
    }

    static MJHtmlPanel createBrowser() {
        return createBrowser(new HtmlPanel());
    }

    static MJHtmlPanel createBrowser(HtmlPanel htmlPanel) {
        MJHtmlPanelActions actions = new MJHtmlPanelActions(htmlPanel);
        final MJHtmlPanel instance = new MJHtmlPanel(htmlPanel, actions);
        JComponent component = instance.getComponent();
        component.putClientProperty("mwjavaguitest.instance", instance); // lets this MJHtmlPanel be found from its component
        // The browser info is captured once at creation and is not refreshed afterwards.
        component.putClientProperty(BROWSER_INFO_PROPERTY, instance.getBrowserInfo());
        
        // Finish setup outside the constructor since it's dangerous to escape
        // a partially constructed object
        BrowserQueue.invokeLater(new Runnable() {

            public void run() {
                instance.finishSetup();
            }

        });

        return instance;
    }

    /**
     * Finish setting up the browser. This function must be called asynchronously after we have finished
     * constructing the MJHtmlPanel instance. We could do this from within the constructor but it's
     * not a good idea to escape a partially constructed object.
     */
    private synchronized void finishSetup() {
        // The MatlabRequestHandlerListener methods do nothing until this assignment runs.
        // Listeners added before then are silently dropped.
        fMatlabRequestHandler = new MatlabRequestHandler(this, fRegistryId);
        addRequestHandler(fMatlabRequestHandler);

        // A listener set through setPopupWindowListener before this runs wins. Both methods are
        // synchronized, so the flag and the listener are changed as one step.
        if (!fUsingCustomPopupHandler) {
            fHtmlPanel.setNewBrowserListener(new DefaultNewBrowserListener());
        }

        // Key bindings touch Swing components, so they are moved from the browser queue onto the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setUpKeyBindings();
            }
        });
    }

    private void setUpKeyBindings() {
        HTMLAcceleratorHelper acceleratorHelper = new HTMLAcceleratorHelper(getComponent());
        // The cast assumes every action in the combined collection is a javax.swing.Action.
        for (Object o : getActions().getAllActions()) {
            acceleratorHelper.addAction((Action) o);
        }
    }

    /**
     * Add a builder that creates a right-click menu for this control.
     * 
     * @param builder A builder that creates a right-click menu for this control.
     */
    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fHtmlPanel.setHtmlContextMenuBuilder(builder);
    }

    /**
     * Set what this control does when the user selects the 'Home' menu option.
     * 
     * @param home The URL of the home page for this control.
     */
    public void setHomeUrl(String home) {
        fHtmlPanel.setHomeUrl(home);
    }

    /**
     * Get the wrapped object for accessing under the HtmlComponent layer.
     * 
     * @return The underlying component for this class.
     */
    public JComponent getComponent() {
        return getWrappedComponent().getComponent();
    }

    /**
     * Disposes of the widget.
     */
    @Override
    public void dispose() {
        // The registry entry is removed before the wrapped panel is disposed.
        HtmlComponentRegistry.removeHtmlComponent(fRegistryId);
        super.dispose();
    }

    public MJHtmlPanelActions getActions() {
        return fActions;
    }

    /**
     * Registers a listener that receives new window and tab requests. Gives MATLAB the
     * opportunity to override the default behavior of opening a new window or tab.
     * <p>
     * Note: You need to call MJHtmlPanel.setPopupWindowListener instead of HtmlPanel.setNewBrowserListener
     * if you want to override this behavior.
     * 
     * @param listener A listener that determines the behavior when pop-up windows are opened.
     */
    public synchronized void setPopupWindowListener(NewBrowserListener listener) {
        // Passing null clears the custom flag, so a later finishSetup installs the default
        // listener again.
        fUsingCustomPopupHandler = listener != null;
        fHtmlPanel.setNewBrowserListener(listener);
    }

    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return fHtmlPanel.getContextMenuBuilder();
    }
    
    
    public int getRegistryId() {
        return fRegistryId;
    }
    
    public void addRequestHandler(RequestHandler requestHandler) {
        fHtmlPanel.addRequestHandler(requestHandler);
    }
    
    public BrowserInfo getBrowserInfo(){
        return BrowserInfo.forHtmlComponent(this);
    }

    public synchronized void addMatlabRequestHandlerListener(MatlabRequestHandlerListener listener){
        if (fMatlabRequestHandler != null){
            fMatlabRequestHandler.addMatlabRequestHandlerListener(listener);
        }
    }

    public synchronized void removeMatlabRequestHandlerListener(MatlabRequestHandlerListener listener){
        if (fMatlabRequestHandler != null){
            fMatlabRequestHandler.removeMatlabRequestHandlerListener(listener);
        }
    }


}
