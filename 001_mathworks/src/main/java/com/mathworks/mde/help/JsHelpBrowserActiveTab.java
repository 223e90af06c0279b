package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.JsHelpBrowserContainerParametersDocUrlRule;
import com.mathworks.mlwidgets.help.OverloadFunctionNavigationRule;
import com.mathworks.mlwidgets.help.messages.HelpConnectorNonceNavigationRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tracks the active JsHelpBrowserClient.
 */
class JsHelpBrowserActiveTab {
    
    /** Active HelpBrowser tab. */
    private static JsHelpBrowserClient sActiveHelpBrowserTab = null;
    
    /** Stack of closed tabs. */
    private static Stack<Url> sClosedHelpBrowserUrls = new Stack<Url>();
    
    /** Set of all open HelpBrowser tabs. */
    private static Set<JsHelpBrowserClient> sHelpBrowserTabs = 
        Collections.synchronizedSet(new LinkedHashSet<JsHelpBrowserClient>());

    private static Set<ChangeListener> sListeners = Collections.synchronizedSet(new HashSet<ChangeListener>());
    
    static private DocUrlNavigationRuleHandler sRuleHandler;
    
    static {
        // These rules determine which URL parts removeRules strips before tab locations are
        // compared.
        Collection rules = new ArrayList<>();
        rules.add(new OverloadFunctionNavigationRule());
        rules.add(new JsHelpBrowserContainerParametersDocUrlRule());
        rules.add(new HelpConnectorNonceNavigationRule());
        sRuleHandler = new DocUrlNavigationRuleHandler(rules);
    }

    /**
     * Static holder only; not instantiated.
     */
    private JsHelpBrowserActiveTab() {}
    
    /**
     * Add the given HelpBrowserTab to the set of open tabs.
     * @param helpBrowserTab the HelpBrowserTab
     */
    static synchronized void addHelpBrowserTab(JsHelpBrowserClient helpBrowserTab) {
        sHelpBrowserTabs.add(helpBrowserTab);
    }
    
    /**
     * Remove the given HelpBrowserTab from the set of open tabs.
     * @param helpBrowserTab the help browser tab
     */
    static synchronized void removeHelpBrowserTab(JsHelpBrowserClient helpBrowserTab) {
        sHelpBrowserTabs.remove(helpBrowserTab);
        // The active tab is cleared only when the last tab closes.
        if (sHelpBrowserTabs.isEmpty()) {
            setActiveHelpBrowserTab(null);
        }
        // The closed location is recorded after removal, whether or not this was the last tab. The
        // stack has no size limit, and locations that fail to parse are dropped.
        pushClosedHelpBrowserUrl(helpBrowserTab.getCurrentLocation());
    }
    
    /**
     * Set the given HelpBrowserTab to be the active tab.
     * @param helpBrowserTab the HelpBrowserTab
     */
    static synchronized void setActiveHelpBrowserTab(JsHelpBrowserClient helpBrowserTab) {
        // Reassigns and notifies only when switching between tabs whose names differ (ignoring
        // case), or when either side is null. Re-activating the same tab fires no event, while
        // passing null always clears the active tab and notifies.
        if (sActiveHelpBrowserTab == null || helpBrowserTab == null || 
            !sActiveHelpBrowserTab.getName().equalsIgnoreCase(helpBrowserTab.getName())) {
            sActiveHelpBrowserTab = helpBrowserTab;
            notifyListeners();
        }
    }
    
    /**
     * Store the location of a closed help browser page in a stack.
     * Locations that cannot be parsed are not added to the stack.
     */
    private static synchronized void pushClosedHelpBrowserUrl(String url) {
        final Url docUrl = Url.parseSilently(url);
        if (docUrl != null) {
            sClosedHelpBrowserUrls.push(docUrl);
        }
    }
    
    /**
     * Remove the most recently added URL
     * @return the removed URL, or null if there is none
     */
    static synchronized Url popLastClosedHelpBrowserUrl() {
        return !sClosedHelpBrowserUrls.empty() ? sClosedHelpBrowserUrls.pop() : null;
    }

    /**
     * View the most recently added URL
     * @return the most recent URL, or null if there is none
     */
    static synchronized Url peekLastClosedHelpBrowserUrl() {
        return !sClosedHelpBrowserUrls.empty() ? sClosedHelpBrowserUrls.peek() : null;
    }

    /**
     * Get the active tab.
     * @return the active tab
     */
    static synchronized JsHelpBrowserClient getActiveHelpBrowserTab() {
        return sActiveHelpBrowserTab;
    }
    
    /**
     * Get the number of open Help Browser Tabs.
     * @return the number of open tabs
     */
    static synchronized int getNumberHelpBrowserTabs() {
        return sHelpBrowserTabs.size();
    }

    /**
     * Get the HelpBrowser tab showing the given URL
     * @return HelpBrowser tab showing the given URL
     */
    static synchronized JsHelpBrowserClient getHelpBrowserTabShowingUrl(Url url) {
        // Returns null for a null URL, an unparseable URL, or when no open tab shows the page.
        if (url == null) {
            return null;
        }
        
        // Both the requested URL and each tab's location go through getUrlForPath. They are
        // therefore compared in the same normalized form, with the release stripped for web
        // addresses and navigation-rule parameters removed.
        Url displayedUrl = getUrlForPath(url.toString(), DocCenterDocConfig.getInstance());
        if (displayedUrl == null) {
            return null;
        }

        // The active tab is checked first, so it wins when several tabs show the same page.
        JsHelpBrowserClient activeTab = getActiveHelpBrowserTab();
        if (activeTab != null) {
            // Check if the active tab is showing the given URL
            Url activeTabUrl = getUrlForPath(activeTab.getCurrentLocation(), JsHelpBrowserClient.getDocConfig());
            if (activeTabUrl != null && activeTabUrl.equals(displayedUrl)) {
                return activeTab;
            }
        }

        // Make defensive copy of the HelpBrowser tabs.
        List<JsHelpBrowserClient> tabs = new ArrayList<JsHelpBrowserClient>(sHelpBrowserTabs);
        for (JsHelpBrowserClient tab : tabs) {
            Url tabUrl = getUrlForPath(tab.getCurrentLocation(), JsHelpBrowserClient.getDocConfig());
            if (tabUrl != null && tabUrl.equals(displayedUrl)) {
                return tab;
            }
        }
        return null;
    }
    
    private static Url getUrlForPath(String path, DocConfig<? extends Url> docConfig) {
        // The release is stripped before parsing, so two web addresses that differ only by release
        // compare equal.
        final Url url = Url.parseSilently(removeReleaseFromPathIfNecessary(path));
        if (url != null) {
            final DocUrlType docUrlType = docConfig.getDocRoot().getDocUrlType(url);
            // Strips the parameters added by the rules in sRuleHandler, so they do not affect URL
            // equality.
            return sRuleHandler.removeRules(url.toUrlBuilder(), docUrlType);
        }
        return null;
    }

    private static String removeReleaseFromPathIfNecessary(String path) {
        if (path != null && HelpBrowserUtils.isWebAddress(path)) {
            return ReferenceDataUtils.removeReleaseFromPath(path);
        }
        return path;
    }

    /**
     * Not synchronized on the class lock; the listener set is itself a synchronized set.
     */
    static void addListener(ChangeListener l) {
        sListeners.add(l);
    }

    static void removeListener(ChangeListener l) {
        sListeners.remove(l);
    }
    
    /**
     * Listeners always run on the event dispatch thread. If the caller is already on it, they run
     * immediately, still inside the synchronized setter. The event source is the Runnable, not
     * this class.
     */
    private static void notifyListeners() {
        Runnable invoker = new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so a listener may add or remove listeners without a
                // concurrent modification error.
                for (ChangeListener l : new ArrayList<ChangeListener>(sListeners)) { // Defensive copy
                    l.stateChanged(new ChangeEvent(this));
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            invoker.run();
        } else {
            SwingUtilities.invokeLater(invoker);
        }
    }

}
