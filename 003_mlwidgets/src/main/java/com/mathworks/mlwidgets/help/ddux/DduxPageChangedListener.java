/*
 * Handles page-change events from a help browser and reports each new page through a
 * DduxCommandWrapper, using the documentation set, doc root and URL parser taken from one
 * DocConfig. Each URL is resolved to a DocPage and then handled in a fixed order. A URL with
 * search parameters is logged as a viewed search result and nothing more. Otherwise the code
 * checks whether the page is the shared custom-doc template. If so, and its helpdir lies under a
 * custom toolbox's absolute help location, a page built from that toolbox and the page parameter
 * is logged in place of the resolved one. In every other case the resolved page is logged as is.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.help.helpui.ddux.DduxCommandWrapper;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.helpsearch.AbsoluteHelpLocation;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.Url;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * Log help page view related information whenever page changed occurs within a help browser pane or tab.
 */
public class DduxPageChangedListener implements PageChangedListener {

    private final DduxHelpPageViewContext fDduxHelpPageViewContext;
    private final DocumentationSet fDocumentationSet;
    private final DocRoot<FileUrl> fLocalDocRoot;
    private final DocUrlParser fDocUrlParser;
    private final DduxCommandWrapper fDduxCommandWrapper;
    private final FileUrl fCustomDocTemplateUrl;

    public DduxPageChangedListener(DduxHelpPageViewContext dduxHelpPageViewContext, DocConfig<FileUrl> localDocConfig, DduxCommandWrapper ddux) {
        fDduxHelpPageViewContext = dduxHelpPageViewContext;
        fDocumentationSet = localDocConfig.getDocumentationSet();
        fLocalDocRoot = localDocConfig.getDocRoot();
        fDocUrlParser = localDocConfig.getDocUrlParser();
        fDduxCommandWrapper = ddux;
        // cache the custom template url for comparison with opened links
        fCustomDocTemplateUrl = fLocalDocRoot.buildGlobalPageUrl("templates/3pdoc.html");
    }

    public void pageChanged(PageChangedEvent e) {
        Url newPageUrl = e.getNewUrl();
        DocPage docPage = fDocUrlParser.resolve(newPageUrl);
        SearchResultData searchResultData = getSearchResultData(newPageUrl);
        // Search data takes precedence. For example, searchHighlight=fft with searchResultIndex=3
        // logs a search-result view for "fft" at position 3, and no page view is logged for that
        // change.
        if (searchResultData != null) {
            fDduxCommandWrapper.logSearchResultViewed(searchResultData.getSearchText(), searchResultData.getPosition(), docPage);
            return;
        }
        // Returns null unless the page is the custom template and a matching toolbox is found; in
        // that case the resolved page is logged instead.
        CustomDocData customDocData = getCustomDocData(newPageUrl, docPage);
        if (customDocData != null) {
            DocPage customDocPage = customDocData.toDocPage();
            fDduxCommandWrapper.logHelpPageView(fDduxHelpPageViewContext, customDocPage);
        } else {
            fDduxCommandWrapper.logHelpPageView(fDduxHelpPageViewContext, docPage);
        }
    }

    private SearchResultData getSearchResultData(Url newPageUrl) {
        String searchText = getSearchText(newPageUrl);
        int position = getPosition(newPageUrl);

        // -1 marks a missing or non-numeric index. An explicit searchResultIndex=-1 is therefore
        // also treated as not a search result.
        if (searchText != null && position != -1) {
            return new SearchResultData(searchText, position);
        }
        return null;
    }

    private static String getSearchText(Url newPageUrl) {
        return newPageUrl.getParameterValue("searchHighlight");
    }

    private static int getPosition(Url newPageUrl) {
        int position = -1;
        String positionString = newPageUrl.getParameterValue("searchResultIndex");
        if (positionString != null) {
            position = getPosition(positionString);
        }
        return position;
    }

    /**
     * Returns -1 when parsing fails, for example for "3a" or an empty string, so that bad input
     * falls back to a normal page-view log.
     */
    private static int getPosition(String positionString) {
        try {
            return Integer.parseInt(positionString);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static class SearchResultData {
        private final String iSearchText;
        private final int iPosition;

        private SearchResultData(String searchText, int position) {
            iSearchText = searchText;
            iPosition = position;
        }

        private String getSearchText() {
            return iSearchText;
        }

        private int getPosition() {
            return iPosition;
        }
    }

    private CustomDocData getCustomDocData(final Url newPageUrl, final DocPage docPage) {
        if (isDocPageCustomDocTemplateUrl(docPage)) {
            String helpDirString = newPageUrl.getParameterValue("helpdir");
            String relativeHtmlPath = newPageUrl.getParameterValue("page");
            String contentTypeString = newPageUrl.getParameterValue("pagetype");
            // Null when helpdir is malformed or is not a file URL; in that case no custom data is
            // produced.
            FileUrl helpDirUrl = getHelpDirFileUrl(helpDirString);
            if (helpDirUrl != null) {
                Path helpDirPath = helpDirUrl.getFile().toPath();
                // Null when pagetype is absent or matches no constant; the value is still passed
                // on to each toolbox lookup.
                ToolboxContentType contentType = getToolboxContentType(contentTypeString);
                // The first toolbox in the set's order whose help location contains helpdir wins,
                // and the loop returns at once.
                for (DocCustomToolbox customToolbox : (List<DocCustomToolbox>) (List) fDocumentationSet.getAllCustomToolboxes()) {
                    HelpLocation helpLocation = customToolbox.getToolboxHelpLocation(contentType).getHelpLocation();
                    // Toolboxes whose help location is not absolute cannot be compared as file
                    // paths and are skipped.
                    if (helpLocation instanceof AbsoluteHelpLocation) {
                        AbsoluteHelpLocation absoluteHelpLocation = (AbsoluteHelpLocation) helpLocation;
                        Path toolboxHelpPath = new File(absoluteHelpLocation.toString()).toPath();
                        // Path.startsWith compares whole name elements, so /x/tool/sub matches
                        // /x/tool but /x/toolbox does not.
                        if (helpDirPath.startsWith(toolboxHelpPath)) {
                            return new CustomDocData(customToolbox, relativeHtmlPath);
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean isDocPageCustomDocTemplateUrl(final DocPage docPage) {
        if (docPage != null && docPage.getRelativeUrl() != null) {
            String relativePath = docPage.getRelativeUrl().getRelativePath();
            FileUrl customDocTemplate = fLocalDocRoot.buildGlobalPageUrl(relativePath);
            if (customDocTemplate != null && customDocTemplate.equals(fCustomDocTemplateUrl)) {
                return true;
            }
        }
        return false;
    }

    private ToolboxContentType getToolboxContentType(String contentTypeString) {
        ToolboxContentType[] contentTypes = ToolboxContentType.values();
        for (ToolboxContentType contentType : contentTypes) {
            // Lowercases each constant's toString with the English locale, so the result does not
            // depend on the default locale. The pagetype value must already be lowercase to match:
            // a toString of ABC matches abc but not ABC.
            if (contentType.toString().toLowerCase(Locale.ENGLISH).equals(contentTypeString)) {
                return contentType;
            }
        }
        return null;
    }

    private FileUrl getHelpDirFileUrl(String helpDirString) {
        Url url;
        try {
            url = Url.parse(helpDirString);
            // Checking the type first keeps the FileUrl cast below from failing.
            if (url.getType() != Url.UrlType.FILE) {
                return null;
            }
            return (FileUrl) url;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Pairs the matched toolbox with the page parameter so the logged DocPage names the toolbox
     * rather than the shared template.
     */
    private static class CustomDocData {
        private final DocSetItem iDocSetItem;
        private final String iRelativePath;

        private CustomDocData(DocSetItem docSetItem, String relativePath) {
            iDocSetItem = docSetItem;
            iRelativePath = relativePath;
        }

        private DocPage toDocPage() {
            return new DocPage(iDocSetItem, iRelativePath);
        }
    }
}
