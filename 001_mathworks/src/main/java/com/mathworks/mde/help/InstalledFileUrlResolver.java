package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.ClassicDocConversionDocUrlRule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Resolver which helps to locate installed doc resources on the local disk.  It is applicable to
 * docs that use the file:// protocol.  It handles the rules for functional docs and classic docs
 * in a way appropriate for the file url protocol.
 *
 */
public class InstalledFileUrlResolver {
    private final DocConfig<FileUrl> fLocalDocConfig;
    private final DocRoot<WebUrl> fSystemBrowserDocUrlBuilder;

    private final DocUrlNavigationRuleHandler fRuleHandler;

    public InstalledFileUrlResolver(
            DocConfig<FileUrl> localDocConfig, DocRoot<WebUrl> systemBrowserDocUrlBuilder) {
        fLocalDocConfig = localDocConfig;
        fSystemBrowserDocUrlBuilder = systemBrowserDocUrlBuilder;

        // The raw Collection is what DocUrlNavigationRuleHandler receives; only the
        // classic-to-functional conversion rule is applied.
        Collection rules = new ArrayList<>();
        rules.add(new ClassicDocConversionDocUrlRule());
        fRuleHandler = new DocUrlNavigationRuleHandler(rules);
    }

    /**
     * For a given file url - does whatever is necessary to try to get that
     * location to resolve to an existing resource.
     *
     * @param url The initial, input url
     * @return Either the same url instance, or a different one which points to a place to
     *         load the same "page".
     */
    public Url resolveFileUrl(FileUrl url) {
        // An existing file is returned as the same instance, without any rule conversion.
        if (fileUrlExists(url)) {
            return url;
        }

        // Resolution order: the original file, then the converted path parsed as a doc page, then
        // the doc-set item URL or the global page, and finally the system-browser web URL.
        FileUrl modifiedUrl = convertClassicDocPath(url);
        final DocPage docPage = getDocPage(modifiedUrl);

        if (docPage != null) {
            if (docPage.getDocSetItem() != null) {
                // The doc-set item URL is returned without checking that the file exists, unlike
                // the global-page branch.
                return fLocalDocConfig.getDocRoot().buildDocSetItemUrl(docPage.getDocSetItem(), docPage.getRelativeUrl());
            } else {
                // This cast assumes the local doc root builds file URLs, which follows from its
                // DocConfig<FileUrl> type.
                final FileUrl globalUrl = fLocalDocConfig.getDocRoot().buildGlobalPageUrl(docPage.getRelativeUrl());
                if (fileUrlExists(globalUrl)) {
                    return globalUrl;
                } else {
                    return buildSystemBrowserUrl(docPage);
                }
            }
        }

        // null means the URL could not be mapped to any doc page; callers must handle that.
        return null;
    }

    /**
     * Test to see if a file url points at an existing resource.
     *
     * @param url The url to test
     */
    protected boolean fileUrlExists(FileUrl url) {
        return url.getFile().exists();
    }

    /**
     * @param url A url which, typically, points to a non-existent resource
     * @return a corresponding docPage representation
     */
    protected DocPage getDocPage(FileUrl url) {
        return fLocalDocConfig.getDocUrlParser().resolve(url);
    }

    /**
     * Given a docPage, build a url that loads that page from the system browser.
     *
     * @param docPage The doc page
     * @return a web server url which points at this doc resource
     */
    protected Url buildSystemBrowserUrl(DocPage docPage) {
        return fSystemBrowserDocUrlBuilder.buildDocPageUrl(docPage);
    }

    /**
     * Apply whatever navigation rules are necessary to try to convert a classic url
     * into the equivalent functional one.
     *
     * @param url The input url
     * @return either a converted url, or the same instance if no modification was necessary
     */
    protected FileUrl convertClassicDocPath(FileUrl url) {
        // The rule type comes from the original URL, not the builder, and the result is cast back
        // to FileUrl.
        return fRuleHandler.applyRules(url.toUrlBuilder(), getDocUrlTypeForUrl(url));
    }

    private DocUrlType getDocUrlTypeForUrl(Url url) {
        return fLocalDocConfig.getDocRoot().getDocUrlType(url);
    }
}
