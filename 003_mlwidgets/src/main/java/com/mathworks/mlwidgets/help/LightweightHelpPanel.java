/*
 * Provides a Swing panel that shows documentation pages in an embedded browser. It uses a Chromium
 * adapter when one can be built and otherwise falls back to an HTML renderer adapter. Navigation
 * requests pass through getNavigationUrl, which rewrites the URL for the doc configuration and
 * applies that configuration's rules for the URL type together with the panel's custom rules,
 * before the browser loads it. Help pages and F1 topics are resolved to URLs through the doc
 * configuration and then take the same path.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.Url;
import com.mathworks.html.jxbrowser.chromium.LightweightChromiumBrowser;
import com.mathworks.mlwidgets.help.lightweight.HtmlRendererAdapter;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserAdapter;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserUtils;
import com.mathworks.mlwidgets.help.lightweight.LightweightHelpPanelActions;
import com.mathworks.mlwidgets.help.lightweight.LightweightHelpPanelContextMenuHandler;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJPanel;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

public class LightweightHelpPanel extends MJPanel {
    
    private final LightweightBrowserAdapter fLightweightBrowser;
    private final DocConfig<? extends Url> fDocConfig;
    private final DocConfigUrlBuilder fDocConfigUrlBuilder;
    /**
     * Initialized with the field, so it already exists when the constructor adds the F1 rule
     * before the other fields are assigned.
     */
    private final Collection<DocUrlNavigationRule> fCustomRules = new ArrayList<>();
    private final Map<Url.UrlType, Collection<DocUrlNavigationRule>> fDocUrlNavigationRuleMap;
    /**
     * When true, a navigation to the address already shown is skipped instead of reloading the
     * page.
     */
    private boolean fSuppressLoadForCurrentLocation = false;

    public LightweightHelpPanel() {
        this(null);
    }

    public LightweightHelpPanel(DocConfig<? extends Url> docConfig) {
        this(docConfig, HelpDisplayType.HELP);
    }

    /**
     * With a null config the shared DocCenterDocConfig instance is used; the F1 query-string rule
     * for the display type is always the first custom rule.
     */
    public LightweightHelpPanel(DocConfig<? extends Url> docConfig, HelpDisplayType displayType) {
        setLayout(new BorderLayout());
        addDocUrlNavigationRules(new F1QueryStringDocUrlRule(displayType));
        fDocConfig = docConfig != null ? docConfig :
                DocCenterDocConfig.getInstance();
        fDocConfigUrlBuilder = new DocConfigUrlBuilder(fDocConfig); 
        fLightweightBrowser = createLightweightBrowser();
        fDocUrlNavigationRuleMap = fDocConfig.getDocUrlNavigationRules();
        if (fLightweightBrowser != null) {
            add(fLightweightBrowser.getComponent(), BorderLayout.CENTER);
        }
    }
    
    /**
     * Tries the Chromium adapter first; on BrowserCreationException the panel uses the
     * HTMLRenderer-based adapter instead.
     */
    private LightweightBrowserAdapter createLightweightBrowser() {
       try {
            return createLightweightComponent();
       } catch (BrowserCreationException e) {
            return createIceRender();
       }
    }
    
    /**
     * Adds DocUrlNavigationRules to have the ability to modify the Url that's set as the current location. 
     */
    public void addDocUrlNavigationRules(DocUrlNavigationRule... docUrlNavigationRules) {
       addDocUrlNavigationRules(Arrays.asList(docUrlNavigationRules));       
    }
    
    /**
     * Rules accumulate in insertion order and are applied on every later navigation; none are ever
     * removed.
     */
    public void addDocUrlNavigationRules(Collection<DocUrlNavigationRule> docUrlNavigationRules) {
        fCustomRules.addAll(docUrlNavigationRules);
    }

    public DocConfig<? extends Url> getDocConfig() {
        return fDocConfig;
    }

    public void dispose() {
        fLightweightBrowser.dispose();
    }

    public void setSuppressLoadForCurrentLocation(boolean suppressLoad) {
        fSuppressLoadForCurrentLocation = suppressLoad;
    }

    /**
     * A string that Url.parse rejects is loaded as is, bypassing the doc config rewrite and all
     * navigation rules.
     */
    public void setCurrentLocation(String location) {
        try {
            setCurrentLocation(Url.parse(location));
        } catch (MalformedURLException e) {
            fLightweightBrowser.load(location);
        }
    }

    public void setCurrentLocation(Url url) {
        Url intendedUrl = getNavigationUrl(url);
        Url currentLoc = Url.parseSilently(getCurrentLocation());
        // Example: with suppression on and both the intended and current URL equal to X, nothing
        // loads; with suppression off, the page is loaded even when it is already shown.
        if (!fSuppressLoadForCurrentLocation || !intendedUrl.equals(currentLoc)) {
            fLightweightBrowser.load(intendedUrl);
        }
    }

    public String getCurrentLocation() {
        return fLightweightBrowser.getCurrentLocation();
    }

    /**
     * Returns false and loads nothing when the doc set has no product with this short name.
     */
    public boolean showHelpPage(String productShortName, String relativePath) {
        DocProduct product = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        if (product != null) {
            DocPage docPage = new DocPage(product, relativePath);
            Url url = fDocConfigUrlBuilder.buildDocPageUrl(docPage);
            setCurrentLocation(url);
            return true;
        }
        return false;
    }
    
    /**
     * A null keyword is ignored; if the topic cannot be resolved, the exception message is shown
     * as the panel's HTML text instead of a page.
     */
    public void displayTopic(String f1KeyWord, String product) {
        if (f1KeyWord == null) {
           return; 
        }
        MLHelpTopicUrlRetrieverFactory mlHelpTopicUrlRetrieverFactory = new MLHelpTopicUrlRetrieverFactory(fDocConfig);
        try {
            setCurrentLocation(mlHelpTopicUrlRetrieverFactory.buildMatlabMapFileRetriever(f1KeyWord).getUrlForTopic(product));
        } catch (HelpTopicException e) {
            LightweightBrowserUtils.setHtmlText(this, e.getMessage());
        }
    }

    /**
     * The rule handler is chosen by the type of the rewritten URL, not of the input, and receives
     * the doc URL type that HelpUtils derives from the config.
     */
    private Url getNavigationUrl(Url url) {
        url = fDocConfigUrlBuilder.getUrlForDocConfig(url);
        DocUrlNavigationRuleHandler ruleHandler = getRuleHandlerForUrlType(url.getType());
        return ruleHandler != null ? 
                ruleHandler.applyRules(url.toUrlBuilder(), HelpUtils.getDocUrlTypeForUrl(fDocConfig, url)) : url;
    }

    /**
     * Starts from the config's rules for this URL type and then calls copyOf with the panel's
     * custom rules, so both sets take part.
     */
    private DocUrlNavigationRuleHandler getRuleHandlerForUrlType(Url.UrlType urlType) {
       return new DocUrlNavigationRuleHandler(fDocUrlNavigationRuleMap.get(urlType)).
               copyOf(fCustomRules);
    }
    
    public Component getComponent() {
        return fLightweightBrowser.getComponent();
    }
    
    /**
     * This will delegate the js script to the browser execution
     * @param script the js script
     */
    public void executeScript(String script) {
        fLightweightBrowser.executeScript(script);
    } 
    
    public String getHtmlText() {
        return fLightweightBrowser.getHtmlText();
    }
    
    /**
     * Fallback renderer, used only when the Chromium browser cannot be created.
     */
    private static LightweightBrowserAdapter createIceRender() {
       return new HtmlRendererAdapter(new HTMLRenderer(true));
    }
    
    private LightweightBrowserAdapter createLightweightComponent() throws BrowserCreationException {
        LightweightChromiumBrowserAdapter adaptedBrowser = new LightweightChromiumBrowserAdapter();
        wrapingContextMenuAndKeybinding(adaptedBrowser.getLightweightBrowser());
        return adaptedBrowser;
    }
    
    /**
     * Wiring happens only when the built browser is a LightweightChromiumBrowser; other browser
     * types keep their default menu and keys.
     */
    private void wrapingContextMenuAndKeybinding(LightweightBrowser jxBrowser) {
        if (jxBrowser instanceof LightweightChromiumBrowser) {
            LightweightChromiumBrowser lightweightBrowser = (LightweightChromiumBrowser) jxBrowser;
            LightweightHelpPanelActions lightweightHelpPanelActions = new LightweightHelpPanelActions(this, lightweightBrowser);
            setContextMenuHandler(getUnderlyingBrowser(lightweightBrowser), new LightweightHelpPanelContextMenuHandler(lightweightBrowser,
                                 lightweightHelpPanelActions));
            // Key bindings go on the Swing component, while the context menu handler goes on the
            // underlying Chromium Browser.
            lightweightHelpPanelActions.setUpKeyBindings((JComponent)lightweightBrowser.getComponent()); 
        }
    }
    
    private static void setContextMenuHandler(Browser browser, LightweightHelpPanelContextMenuHandler contextMenuHandler) {
        browser.setContextMenuHandler(contextMenuHandler);
    }

    @Deprecated
    private static Browser getUnderlyingBrowser(LightweightChromiumBrowser jxBrowser) {
        Browser browser  = null;
        try {
            Method m = jxBrowser.getClass().getDeclaredMethod("getBrowser");
            m.setAccessible(true);
            browser = (Browser)m.invoke(jxBrowser);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            ;
        }
        return browser;
    }
}
