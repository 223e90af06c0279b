/*
 * Builds a help URL and asks MATLAB to show it in a context-sensitive help web window. The
 * constructor fixes the final URL once. If the doc config's parser resolves the given URL to a doc
 * page, the URL is rebuilt from the doc root. A rule handler then rewrites it according to the
 * URL's type. When the worker runs on the MATLAB thread, getParams packs that URL, a title and the
 * optional position and size into arguments for a MATLAB function. All instances share one static
 * rule list.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.help.helpui.WebTemplateDocUrlRule;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.help.CshLinkHandleDocUrlRule;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mlwidgets.help.F1QueryStringDocUrlRule;
import com.mathworks.mlwidgets.help.HelpDisplayType;
import com.mathworks.mlwidgets.help.WebDocLoginDocUrlRule;
import com.mathworks.mlwidgets.help.docconfig.WebDocConfig;
import com.mathworks.mlwidgets.help.messages.HelpConnectorNonceNavigationRule;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class OpenCefWindowWorker extends MatlabWorker {

    private static final String TITLE = HelpUtils.getLocalizedString("cshelpviewer.title");
    /**
     * Filled once when the class is initialized, and the doc center location preference is read
     * only then. The three web rules are present only if the location was WEB at that moment.
     */
    private static final Collection<DocUrlNavigationRule> DOC_URL_NAVIGATION_RULES = new ArrayList<DocUrlNavigationRule>();
    static {
        DOC_URL_NAVIGATION_RULES.add(new F1QueryStringDocUrlRule(HelpDisplayType.CONTEXT_SENSITIVE_HELP));
        DOC_URL_NAVIGATION_RULES.add(new CshLinkHandleDocUrlRule(CshLinkHandleDocUrlRule.HelpCshLinkClickHandleType.CSH));
        if (DocCenterLocalizationPrefs.getDocCenterLocation() == DocLocation.WEB) {
            WebDocConfig config = new WebDocConfig();
            DOC_URL_NAVIGATION_RULES.add(new WebTemplateDocUrlRule(config.getDocConfigBase().getRelease()));
            DOC_URL_NAVIGATION_RULES.add(new WebDocLoginDocUrlRule());
            DOC_URL_NAVIGATION_RULES.add(new HelpConnectorNonceNavigationRule());
        }
    }

    private final Url fUrl;
    private Point fLocation;
    private Dimension fSize;

    OpenCefWindowWorker(DocCenterDocConfig<? extends Url> docConfig, Url url, Point loc, Dimension size) {
        fUrl = finalizeUrl(docConfig, url);
        fLocation = loc;
        fSize = size;
    }

    OpenCefWindowWorker(DocCenterDocConfig<? extends Url> docConfig, DocPage page, Point loc, Dimension size) {
        this(docConfig, docConfig.getDocRoot().buildDocPageUrl(page), loc, size);
    }

    public Object runOnMatlabThread() throws Exception {
        // Requests no return values from the MATLAB function, so null is the only result passed
        // on.
        Matlab.mtFeval("matlab.internal.doc.ui.java.cshWebWindow", getParams(), 0);
        return null;
    }

    /**
     * Arguments are the URL string followed by name/value pairs, all as strings. For a location of
     * (100, 200) and a size of 400 by 300, the list is url, title, TITLE, xloc, 100, yloc, 200,
     * width, 400, height, 300.
     */
    private Object[] getParams() {
        List<Object> params = new ArrayList<Object>();
        params.add(fUrl.toString());
        params.add("title");
        params.add(TITLE);
        // A null location or size leaves its name/value pairs out of the argument list.
        if (fLocation != null) {
            params.add("xloc");
            params.add(String.valueOf(fLocation.x));
            params.add("yloc");
            params.add(String.valueOf(fLocation.y));
        }
        if (fSize != null) {
            params.add("width");
            params.add(String.valueOf(fSize.width));
            params.add("height");
            params.add(String.valueOf(fSize.height));
        }
        return params.toArray();
    }

    public void runOnAWTEventDispatchThread(Object o) {
    }

    private Url finalizeUrl(final DocCenterDocConfig<? extends Url> docConfig,  final Url url) {
        Url finalUrl = url;
        // A null page means the URL is not a recognized doc page, so it is kept as given before
        // the rules run.
        final DocPage docPage = docConfig.getDocUrlParser().resolve(url);
        if (docPage != null) {
            finalUrl = docConfig.getDocRoot().buildDocPageUrl(docPage);
        }
        return applyNavigationRules(docConfig, finalUrl);
    }

    private Url applyNavigationRules(final DocCenterDocConfig<? extends Url> docConfig, final Url url) {
        final DocUrlNavigationRuleHandler navigationRules = getDocUrlNavigationRuleHandler();
        final DocUrlType urlType = getDocUrlType(docConfig, url);
        return navigationRules.applyRules(url.toUrlBuilder(), urlType);
    }

    private DocUrlNavigationRuleHandler getDocUrlNavigationRuleHandler() {
        // A new handler is made on each call, but it wraps the shared static rule list.
        return new DocUrlNavigationRuleHandler(DOC_URL_NAVIGATION_RULES);
    }

    private static DocUrlType getDocUrlType(final DocCenterDocConfig<? extends Url> docConfig, final Url url) {
        return docConfig.getDocRoot().getDocUrlType(url);
    }
}
