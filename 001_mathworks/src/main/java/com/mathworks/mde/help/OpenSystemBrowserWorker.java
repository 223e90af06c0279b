/*
 * Prepares a help URL and hands it to MATLAB's web function with the -browser option, so it opens
 * in the system browser. The constructor finalizes the URL once: it is rebuilt from the doc root
 * when the parser resolves it to a doc page. Then the navigation rules supplied by the doc config
 * are applied, chosen by the URL's type. runOnMatlabThread only passes on the stored string.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.util.Collection;

class OpenSystemBrowserWorker extends MatlabWorker {

    private final Url iUrl;

    OpenSystemBrowserWorker(final DocCenterDocConfig<WebUrl> docConfig, final Url url) {
        iUrl = finalizeUrl(docConfig, url);
    }

    OpenSystemBrowserWorker(final DocCenterDocConfig<WebUrl> docConfig, final DocPage page) {
        this(docConfig, docConfig.getDocRoot().buildDocPageUrl(page));
    }

    public Object runOnMatlabThread() throws Exception {
        // The third argument is the number of outputs requested from web, and all of them are
        // discarded since the method returns null.
        Matlab.mtFeval("web", new Object[]{iUrl.toString(), "-browser"}, 3);
        return null;

    }

    public void runOnAWTEventDispatchThread(Object o) {

    }

    private static Url finalizeUrl(final DocCenterDocConfig<WebUrl> docConfig,  final Url url) {
        Url finalUrl = url;
        final DocPage docPage = docConfig.getDocUrlParser().resolve(url);
        if (docPage != null) {
            finalUrl = docConfig.getDocRoot().buildDocPageUrl(docPage);
        }
        return applyNavigationRules(docConfig, finalUrl);
    }

    private static Url applyNavigationRules(final DocCenterDocConfig<WebUrl> docConfig, final Url url) {
        final DocUrlNavigationRuleHandler navigationRules = getDocUrlNavigationRuleHandler(docConfig);
        final DocUrlType urlType = getDocUrlType(docConfig, url);
        return navigationRules.applyRules(url.toUrlBuilder(), urlType);
    }

    private static DocUrlNavigationRuleHandler getDocUrlNavigationRuleHandler(final DocCenterDocConfig<WebUrl> docConfig){
        // Unlike the help window worker, the rule set is fetched from the doc config on each call
        // rather than taken from a fixed static list.
        final Collection<DocUrlNavigationRule> rules  = docConfig.getDocUrlNavigationRules();
        return new DocUrlNavigationRuleHandler(rules);
    }

    private static DocUrlType getDocUrlType(final DocConfig<WebUrl> docConfig, final Url url) {
        return docConfig.getDocRoot().getDocUrlType(url);
    }
}
