/*
 * Wraps a lightweight help panel as one dockable help browser tab on the desktop, with a toolbar
 * (back, forward, print, favorites, settings), a status bar and a favorites popup menu. The
 * constructor registers the tab with JsHelpBrowserActiveTab and with the desktop. It then
 * subscribes to page-info, title and usage-logging messages, all keyed by the panel's name.
 * Page-info and title events update the stored title, which the new-favorite action reads when it
 * prefills the shortcut editor. The favorites menu is rebuilt on the Swing event thread whenever
 * the shortcut favorites change, and dispose removes the subscriptions the constructor made.
 */
package com.mathworks.mde.help;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.BasicHtmlActionLabels;
import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.FileUrl;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpComponentHelper;
import com.mathworks.mlwidgets.help.HelpPanelActionsManager;
import com.mathworks.mlwidgets.help.HelpToolBar;
import com.mathworks.mlwidgets.help.JsBasicHelpActions;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserUtils;
import com.mathworks.mlwidgets.help.messages.ChangeTitleMessageHandler;
import com.mathworks.mlwidgets.help.messages.DduxPageViewedCommandLogger;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.IconUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;

/**
 * Implements both listener interfaces so that messages routed by the panel's name reach
 * pageInfoChanged and titleChanged on this instance.
 */
public class JsHelpBrowserClient extends DTClientBase implements HelpPanelCurrentLocationHandler.PageInfoListener,
        ChangeTitleMessageHandler.TitleChangedListener {

    /**
     * Key-binding context under which the new-favorite and organize-favorites actions register
     * their bindings.
     */
    public static final String HELP_BROWSER_CONTEXT = "HelpBrowser"; //$NON-NLS-1$
    private static final ResourceBundle PREFER_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private static final ResourceBundle DOC_CTR_RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_DocCenterInfo_notranslation");
    private static final BasicHtmlActionLabels fLabels = new DefaultHtmlActionLabels();
    /**
     * The panel's getName() is the key for the page-info, title, usage-logging and action-manager
     * registrations made in the constructor, and dispose uses the same key to remove them.
     */
    private LightweightHelpPanel fLightweightHelpPanel = new LightweightHelpPanel("helpbrowser"); //$NON-NLS-1$
    private final MJStatusBar fStatusBar;
    /**
     * Captured from the favorites dropdown in the constructor; addActionsToFavoritesMenu clears
     * and refills it, and the dropdown's mouse listener shows it.
     */
    private JPopupMenu fPopupMenu;

    private MJAbstractAction fNewFavoriteAction;
    private MJAbstractAction fOrganizeFavoritesAction;
    private final ActionListener fShortCutsListener;

    private String fClientUrl;
    private final AncestorListener fAncestorListener;
    private String fClientTitle;
    
    /**
     * Order matters here: the name is set before setClientName copies it, and the dropdown and its
     * popup exist before the toolbar and the favorites actions use them. The favorites menu is
     * filled later on the event thread, after both actions have been assigned.
     */
    JsHelpBrowserClient() {
        super();
        this.setLayout(new BorderLayout());
        // For example, if getNextClientNum returns 3, the name is "New Help Browser 3".
        // JsHelpBrowserActiveTab compares these names case-insensitively to decide whether the
        // active tab changed.
        this.setName(getUniqueClientName());
        
        this.add(fLightweightHelpPanel.getComponent(), BorderLayout.CENTER);
        
        this.setClientName(this.getName());
        
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Doc Center Status Bar");
        fStatusBar.getAccessibleContext().setAccessibleName("Doc Center Status Bar");
        this.setStatusBar(fStatusBar);
        
        this.setDontMergeMenu(true);
        this.setDontReopen(true);
        this.setGroup(MLHelpBrowserGroup.getInstance());
        this.setMultipleInstances(true);
        this.setPermitUserUndock(false);
        
        // The popup is taken from the dropdown before the button is handed to the toolbar, so the
        // menu-building code and the mouse listener share the same menu.
        DropdownButton jDropdownButton = getFavoritesButton();
        fPopupMenu = jDropdownButton.getPopupMenu();
        Collection<MJButton> customButtons = getDocCenterToolBarButtons(jDropdownButton);
        ComponentBuilder helpToolbar = new HelpToolBar(getActions(), new HelpComponentHelper(), customButtons);
        JToolBar toolbar = (JToolBar)helpToolbar.getComponent();
        this.setToolBar(toolbar);
        
        // Adds this client to JsHelpBrowserActiveTab's ordered set of open tabs, which
        // getHelpBrowserTabShowingUrl searches.
        addToActiveTab();
        addClientToDesktop();
        
        fNewFavoriteAction = new NewFavoriteAction(this);
        fOrganizeFavoritesAction = new OrganizeFavoritesAction(this);
        addActionsToFavoritesMenu();
        // Rebuilds the favorites menu whenever the shortcut favorites change; dispose removes this
        // listener.
        fShortCutsListener = new HelpShortcutsListener();
        ShortcutUtils.addFavoritesListener(fShortCutsListener);
        fAncestorListener = new DduxAncestorListener(this);
        addAncestorListener(fAncestorListener);
        
        // Focus that lands on the client container is passed on to the embedded browser.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                requestFocusInBrowser();
            }
        });
        
        BrowserDTClientMessageChannel.activateAll();
        
        // The panel name filters the messages, so only this tab's page and title changes reach it.
        HelpPanelCurrentLocationHandler.addPageInfoListener(this, fLightweightHelpPanel.getName());
        ChangeTitleMessageHandler.addTitleChangedListener(this, fLightweightHelpPanel.getName());

        DduxPageViewedCommandLogger.registerHelpPanelDduxContext(DduxHelpPageViewContext.JS_HELP_BROWSER, fLightweightHelpPanel.getName());
    }
    
    /**
     * Takes the basic actions for the panel and registers back and forward with
     * HelpPanelActionsManager under the panel name. The returned EnumMap holds only back, forward
     * and print, ordered by the enum's declaration order.
     */
    private Map<StandardHtmlActionId, ? extends Action> getActions() {
        JsBasicHelpActions basicActions = new JsBasicHelpActions(fLightweightHelpPanel, new DefaultHtmlActionLabels());
        Map<StandardHtmlActionId, ? extends Action> actionMap = basicActions.getBasicActions();
        Map<StandardHtmlActionId, Action> tbarActionMap = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
        Action backAction = actionMap.get(StandardHtmlActionId.GO_BACK);
        Action forwardAction = actionMap.get(StandardHtmlActionId.GO_FORWARD);
        
        HelpPanelActionsManager.setHelpPanelActions(fLightweightHelpPanel.getName(), new Action[]{backAction,forwardAction});
        
        tbarActionMap.put(StandardHtmlActionId.GO_BACK, backAction);
        tbarActionMap.put(StandardHtmlActionId.GO_FORWARD, forwardAction);
        tbarActionMap.put(StandardHtmlActionId.PRINT, actionMap.get(StandardHtmlActionId.PRINT));
        
        return tbarActionMap;
    }
    
    /**
     * JsHelpBrowserActiveTab uses this configuration to normalize each tab's location before
     * comparing URLs.
     */
    public static DocConfig<? extends Url> getDocConfig() {
        return DocCenterDocConfig.getInstance();
    }
    
    /**
     * The LinkedHashSet keeps insertion order, so the favorites button comes before the settings
     * button.
     */
    private static Collection<MJButton> getDocCenterToolBarButtons(final MJButton favoriteButton) {
        final Collection<MJButton> result = new LinkedHashSet<MJButton>();
        final MJButton settingsButton = new MJButton();
        settingsButton.setName("SettingsButton");
        settingsButton.getAccessibleContext().setAccessibleName("SettingsButton");
        settingsButton.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.settings"));
        settingsButton.setIcon(DocumentIcon.ACTIONS.getIcon());
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the preferences dialog at the help area named in the preferences resource
                // bundle.
                MLPrefsDialogServices.showPrefsDialog(PREFER_RES.getString("area.help"));
            }
        });
        result.add(favoriteButton);
        result.add(settingsButton);
        return result;
    }
    
    /**
     * Each call takes a fresh number from the group, so tabs opened in turn get names such as "New
     * Help Browser 1", then "New Help Browser 2".
     */
    private static String getUniqueClientName() {
        int num = MLHelpBrowserGroup.getNextClientNum();
        return "New Help Browser " + String.valueOf(num);
    }
    
    /**
     * Get the current location.
     * @return the current location
     */
    public String getCurrentLocation() {
        return fLightweightHelpPanel.getCurrentLocation();
    }

    /**
     * Get the current iframe location. Will be set only if the page currently 
     * being displayed has an iframe.
     * @return the current iframe location
     */
    public String getCurrentIframeLocation() {
        return fLightweightHelpPanel.getCurrentIframeLocation();   
    }
    
    public Component getComponent() {
        return fLightweightHelpPanel.getComponent();
    }
    
    /**
     * Public entry point; it always moves focus into the browser after navigating.
     */
    public void setCurrentLocation(Url url) {
        setCurrentLocation(url, true);
    }

    /**
     * With assignFocus false, the panel navigates and focus stays where it was.
     */
    private void setCurrentLocation(Url url, boolean assignFocus) {
        fLightweightHelpPanel.setCurrentLocation(url);
        if (assignFocus) {
            requestFocusInBrowser();
        }
    }

    void executeScript(final String scriptContent) {
        fLightweightHelpPanel.executeScript(scriptContent);
    }

    /**
     * The client is shown on the desktop before the HTML is loaded, and setHtmlText then focuses
     * the browser.
     */
    void showClientText(final String htmlText) {
        MLDesktop.getInstance().showClient(this, null, true);
        setHtmlText(htmlText);
    }
    
    void setHtmlText(String htmlText) {
        LightweightBrowserUtils.setHtmlText(fLightweightHelpPanel, htmlText);
        requestFocusInBrowser();
    }

    String getHtmlText() {
        return fLightweightHelpPanel.getHtmlText();
    }
    
    /**
     * Dispose of the web browser
     */
    public void dispose() {
        ShortcutUtils.removeFavoritesListener(fShortCutsListener);
        HelpPanelCurrentLocationHandler.removePageInfoListener(fLightweightHelpPanel.getName());
        ChangeTitleMessageHandler.removeTitleChangedListener(fLightweightHelpPanel.getName());
        DduxPageViewedCommandLogger.unregisterHelpPanelDduxContext(fLightweightHelpPanel.getName());
        removeAncestorListener();
        fLightweightHelpPanel.dispose();
    }
    
    /**
     * Focus on the page
     */
    void requestFocusInBrowser() {
        requestFocusInBrowser(false);
    }

    /**
     * The client is always selected on the desktop. On Mac, focus goes into the browser only when
     * updateHelpNavigator is true; on other platforms it always does.
     */
    void requestFocusInBrowser(boolean updateHelpNavigator) {
        MLDesktop.getInstance().setClientSelected(this, true);
        if (updateHelpNavigator || !PlatformInfo.isMacintosh()) {    // Platform specific
            fLightweightHelpPanel.requestFocusInBrowser();
        }
    }
    
    /**
     * Add the client to the set of HelpBrowser tabs
     */
    private void addToActiveTab() {
        JsHelpBrowserActiveTab.addHelpBrowserTab(this);
    }
    
    /**
     * Add the client to the desktop
     */
    private void addClientToDesktop() {
        MLDesktop.getInstance().addClient(this,
                HelpUtils.getLocalizedString("doccenter.doc.title"),
                false, null, true, null);
    }
    
    /**
     * Set the visibility of the client
     * @param visible <code>true</code> for visible client
     */
    private void showClient(boolean visible) {
        MLDesktop.getInstance().showClient(this, null, visible);
    }
    
    /**
     * Show the client and set the URL
     */
    public void showClient(Url url, boolean assignFocus) {
        // assignFocus is passed both as the visible flag to showClient and as the focus flag to
        // setCurrentLocation.
        showClient(assignFocus);
        setCurrentLocation(url, assignFocus);
    }
        
    /**
     * Synchronized with getClientTitle, so the favorites action reads a title that is not
     * half-updated. The desktop tab title is updated in the same call.
     */
    synchronized void setClientTitle(final String title) {
        fClientTitle = title;
        setDTClientTitle(title);
    }

    synchronized String getClientTitle() {
        return fClientTitle;
    }

    private synchronized void setDTClientTitle(String title) {
        setTitle(title);
    }    
    
    synchronized void setClientUrl(String url) {
        fClientUrl = url;
    }
    
    /**
     * Create a drop-down button to be used as the Favorites menu-button that
     * conforms to the style found on the Doc Center toolbar.
     * 
     * @return the favorites drop-down button
     */
    private DropdownButton getFavoritesButton() {
        // On Mac the button gets extra margins. An icon is used when the image resource resolves;
        // otherwise the localized alt text is shown as the label.
        DropdownButton ddb = new DropdownButton(); 
        
        if (PlatformInfo.isMacintosh()) {
            ddb.setMargin(new Insets(5, 6, 6, 6));
        }
        
        ddb.setName("FavoritesButton");
        ddb.getAccessibleContext().setAccessibleName("FavoritesButton");
        ddb.setToolTipText(HelpUtils.getLocalizedString("doccenter.toolbar.favorites"));

        // Create button icon/ label
        String altText = HelpUtils.getLocalizedString("doccenter.toolbar.button.favorites.alttext"); //$NON-NLS-1$
        URL favoriteURL = HelpBrowserUtils.getImageURL(DOC_CTR_RES.getString("toolbar.resource.directory.path"), DOC_CTR_RES.getString("toolbar.image.favorites")); //$NON-NLS-1$ //$NON-NLS-2$
        Icon iconFavorites = null;
        
        // getImageURL may return null, in which case iconFavorites stays null and the text branch
        // below is taken.
        if (favoriteURL != null) {
            iconFavorites = new ImageIcon(favoriteURL, altText);
            iconFavorites = IconUtils.scaleForDPI((ImageIcon) iconFavorites);
        }
        
        if (iconFavorites != null) {
            ddb.setIcon(iconFavorites);
        } else {
            ddb.setText(altText);
        }
        
        // The popup opens at the point where the mouse is released, relative to the button.
        ddb.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Intentionally empty; the menu is shown on release
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                fPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
        
        return ddb;
    }
    
    /**
     * Deferred to the event thread because the shortcuts listener may call it from any thread.
     * Each run clears the menu, adds the two fixed actions, then adds a separator and one item per
     * user favorite only if there is at least one.
     */
    private void addActionsToFavoritesMenu() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fPopupMenu.removeAll();
                fPopupMenu.add(fNewFavoriteAction);
                fPopupMenu.add(fOrganizeFavoritesAction);
                List<MJAbstractAction> userFavorites = getUserFavoriteActions();
                if (userFavorites != null && !userFavorites.isEmpty()) {
                    fPopupMenu.addSeparator();
                    for (MJAbstractAction action : userFavorites) {
                        fPopupMenu.add(action);
                    }
                }
            }
        });
    }

    /**
     * Builds one UserFavoriteAction per shortcut in the default help category, in stored order. It
     * returns an empty list when the category lookup yields null.
     */
    private static List<MJAbstractAction> getUserFavoriteActions() {
        final List<MJAbstractAction> userFavoritesActions = new Vector<MJAbstractAction>();
        final Vector<Shortcut> userFavorites = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());
        if (userFavorites != null) {
            for (int i=0; i< userFavorites.size(); i++) {
                Shortcut shortcut = userFavorites.elementAt(i);
                MJAbstractAction action = new UserFavoriteAction(shortcut.getLabel(), shortcut.getCallback(), shortcut.getIcon());
                userFavoritesActions.add(action);
            }
        }
        return userFavoritesActions;
    }

    /**
     * If keyboard focus is on this client or on its panel component, focus is pushed into the
     * browser with updateHelpNavigator true, so this also happens on Mac. The page title and URL
     * from the event are then stored.
     */
    public void pageInfoChanged(HelpPanelCurrentLocationHandler.PageInfoEvent event) {
        Component lib = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if(this.equals(lib) || this.getComponent().equals(lib)) {
            requestFocusInBrowser(true);
        }

        setClientTitle(event.getHelpPanelPageInfo().getPageTitle());
        setClientUrl(event.getHelpPanelPageInfo().getPageUrl());
    }

    /**
     * Title-only updates change the stored and displayed title but leave the stored URL as it was.
     */
    public void titleChanged(ChangeTitleMessageHandler.TitleChangedEvent event) {
        setClientTitle(event.getNewTitle());
    }
    
    private class NewFavoriteAction extends MJAbstractAction {
        private final JsHelpBrowserClient fMlHelpBrowser;
        NewFavoriteAction(JsHelpBrowserClient browser) {
            fMlHelpBrowser = browser;
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT, "create-new-favorite", this);
        }
        /**
         * Opens the shortcut editor prefilled with the current tab title and the installed-web
         * command for the current location. Nothing happens when that command is null or empty.
         */
        public void actionPerformed(ActionEvent e) {
            final String installedWebCommand = new AddressLocator(new JsDocCenterInfoProvider()).getInstalledWebCommand();
            if (installedWebCommand != null && !installedWebCommand.isEmpty()) {
                final String title = fMlHelpBrowser.getClientTitle();
                ShortcutEditor.invoke(HelpUtils.getLocalizedString("favorites.editor"), title, installedWebCommand, ShortcutUtils.getHelpIconString(), ShortcutUtils.getDefaultHelpCategoryName(), true);
            }
        }
    }
    
    private class HelpShortcutsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            addActionsToFavoritesMenu();
        }
    }
    
    private class OrganizeFavoritesAction extends MJAbstractAction {
        private final JsHelpBrowserClient fMlHelpBrowser;
        OrganizeFavoritesAction(JsHelpBrowserClient browser) {
            fMlHelpBrowser = browser;
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HELP_BROWSER_CONTEXT, "organize-favorites", this);
        }
        public void actionPerformed(ActionEvent e) {
            // The organizer runs on its own named thread. The component's window is cast to Frame
            // as the organizer's owner.
            new Thread(new Runnable() {
                public void run() {
                    ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(fMlHelpBrowser));
                }
            }, "JsOrganizeFavoritesAction").start(); //$NON-NLS-1$
        }
    }
    
    /**
     * Supplies the current location and the doc configurations that
     * {@link AddressLocator} needs for converting locations to file or
     * web URLs.
     */
    private static class JsDocCenterInfoProvider implements AddressLocator.HelpLocatorInfoProvider {
        private final MLHelpBrowser fDocCenterHandler = JsHelpBrowser.getInstance();
        /**
         * Serves as the base for the local and web configurations below, while getCurrentDocConfig
         * fetches the instance each time it is called.
         */
        private DocConfig<? extends Url> iDocConfig = DocCenterDocConfig.getInstance();

        public String getCurrentLocation() {
            return fDocCenterHandler.getCurrentLocation();
        }
        
        public DocConfig<? extends Url> getCurrentDocConfig() {
            return DocCenterDocConfig.getInstance();
        }

        public DocConfig<FileUrl> getLocalDocConfig() {
            return iDocConfig.toLocalConfig();
        }

        /**
         * Returns null when the web configuration cannot be built because of a malformed URL.
         */
        public DocConfig<WebUrl> getWebDocConfig() {
            try {
                return iDocConfig.toWebConfig();
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }

    /**
     * Guards against a null listener before it is removed.
     */
    private void removeAncestorListener() {
        if (fAncestorListener != null) {
            removeAncestorListener(fAncestorListener);
        }
    }

    /**
     * Posted to the event thread so callers on any thread can update the status bar text.
     */
    void setStatusBarText(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fStatusBar.setText(message);
            }
        });
    }
}
