/*
 * Provides the single desktop group that holds web browser tabs. getInstance creates it on first
 * call, and the private constructor configures it once: document bar and toolbar behaviour, icons
 * and name from WebBrowserUtils, and a new-tab action. getInstance is synchronized, so concurrent
 * first calls still build only one instance.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.desk.DTGroupBase;

import java.awt.event.ActionEvent;

/**
 * A document type that handles the associated web browser tab.
 *
 */
@SuppressWarnings("serial")
public class WebBrowserGroup extends DTGroupBase {
    private static WebBrowserGroup sInstance = null;

    /**
     * Private token that only code inside this class can pass to the constructor.
     */
    private static final Object sCOK = new Object();

    public static synchronized WebBrowserGroup getInstance() {
        if (sInstance == null) {
            sInstance = new WebBrowserGroup(sCOK);
        }
        return sInstance;
    }

    private WebBrowserGroup(Object cok) {
        // Any object other than the token is rejected with IllegalArgumentException, and a null
        // argument fails on the equals call itself.
        if (!cok.equals(sCOK)) {
            throw new IllegalArgumentException("Web Browser Group is a singleton.");
        } 
        setOfferToolBarToggles(false);
        setDontMergeMenu(true);
        setNeverReopenEmpty(true);        
        setShowSingleEntryDocumentBar(true);
        setWillSupplyToolstripTabs(false);
        setPlaceToolBarsWithDocumentBar(true);
        setNewAction(new NewTabAction()); 
        setIcon(WebBrowserUtils.getIcon());
        setSmallIcon(WebBrowserUtils.getSmallIcon());
        setGroupName(WebBrowserUtils.getWebGroupName());
    }
    
    static final String NEW_WEB_BROWSER_ACTION_NAME = "New Web Browser";
    
    private static class NewTabAction extends MJAbstractAction {
        NewTabAction() {
            super(WebBrowserUtils.sRes.getString("action.new"));
            setButtonOnlyIcon(MiscellaneousIcon.ADD_ENTRY.getIcon());
            setTip(WebBrowserUtils.sRes.getString("action.new"));
            setComponentName(NEW_WEB_BROWSER_ACTION_NAME);
        }
        
        /**
         * Each press of the group's new action opens one more browser through
         * WebBrowser.createBrowser.
         */
        public void actionPerformed(ActionEvent e) {
            WebBrowser.createBrowser();
        }
    }
}
