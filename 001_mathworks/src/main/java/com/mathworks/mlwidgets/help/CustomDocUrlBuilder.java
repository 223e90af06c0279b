/*
 * Builds the URL of the custom doc page customdoc/3pdoc.html, which presents a third-party
 * toolbox's documentation or examples, with the toolbox locations encoded as query parameters.
 * getCustomToolboxPageUrl first fills in parameters for the content type currently shown, then
 * adds parameters for each other content type the toolbox provides. Directory URLs first have the
 * navigation rules removed by the rule handler before they are embedded. Subclasses supply the
 * parts that depend on the doc product: the language directory, toolbox URL building, the page
 * existence check and the MATLAB resources URL.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.jmi.Matlab;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class for translating toolbox content metadata into a custom doc URL.
 * @param <T> the type of Url that will be used with the doc product for which this builder is used.
 */
public abstract class CustomDocUrlBuilder<T extends Url> {

    private final DocRoot<T> fDocRoot;
    /**
     * Built once from the doc root; every result starts from a builder made over this template.
     */
    private final T fTemplateUrl;
    /**
     * Holds the navigation rules so they can be removed from toolbox directory URLs before those
     * URLs are embedded as parameters.
     */
    private final DocUrlNavigationRuleHandler fRuleHandler;

    /**
     * Constructor
     * @param docRoot doc root instance for creating URLs
     */
    public CustomDocUrlBuilder(DocRoot<T> docRoot) {
        this(docRoot, Collections.<DocUrlNavigationRule>emptyList());
    }

    /**
     * Constructor
     * @param docRoot doc root instance for creating URLs
     * @param docUrlNavigationRules List of rules to apply to URLs built from this class.
     */
    public CustomDocUrlBuilder(DocRoot<T> docRoot, List<DocUrlNavigationRule> docUrlNavigationRules) {
        fDocRoot = docRoot;
        fTemplateUrl = fDocRoot.buildGlobalPageUrl("customdoc/3pdoc.html");
        // The handler gets an unmodifiable view of the caller's list, so it cannot modify the
        // list, but later changes the caller makes are still visible through the view.
        fRuleHandler = new DocUrlNavigationRuleHandler(Collections.unmodifiableCollection(docUrlNavigationRules));
    }
   
    /**
     * Gets a URL which points at the custom doc page (/customdoc/3pdoc.html).
     * @param customDocPageUrl the custom doc page URL that is currently displayed in the doc browser.
     * @return the corresponding URL.
     */
    public T getCustomToolboxPageUrl(T customDocPageUrl,
                                     DocCustomToolbox docCustomToolbox,
                                     ToolboxContentType currentToolboxContentType,
                                     T currentToolboxRelativeUrl,
                                     RelativeUrl currentToolboxLandingPage) {
        // customDocPageUrl supplies the pageexists flag and the parameters that are carried over.
        // currentToolboxRelativeUrl is the toolbox directory URL for the current content type.
        UrlBuilder<T> urlBuilder = createCustomToolboxUrl(customDocPageUrl, currentToolboxContentType, currentToolboxRelativeUrl, currentToolboxLandingPage);
        if (urlBuilder != null) {
            addOtherTypesToToolboxUrl(urlBuilder, docCustomToolbox, currentToolboxContentType);
            return urlBuilder.toUrl();
        } else {
            return null;
        }
    }

    private UrlBuilder<T> createCustomToolboxUrl(T customDocPageUrl,
                                          ToolboxContentType currentToolboxContentType,
                                          T overviewPageUrl,
                                          RelativeUrl currentToolboxLandingPage) {
        Map<String, String> oldParams = customDocPageUrl.getParameters();
        UrlBuilder<T> urlBuilder = UrlBuilder.fromUrl(fTemplateUrl);
        // Locale.ENGLISH keeps the lowercasing independent of the default locale, so EXAMPLE
        // always becomes example.
        urlBuilder.setParameter("pagetype", currentToolboxContentType.toString().toLowerCase(Locale.ENGLISH));
        String pageExistsParamText = pageExists(customDocPageUrl) ? "true" : "false";
        urlBuilder.setParameter("pageexists", pageExistsParamText);
        addCustomToolboxPage(urlBuilder, currentToolboxContentType, overviewPageUrl, currentToolboxLandingPage);
        urlBuilder.setParameter("3pdocurl", "true");
        // Parameters of the currently displayed page are added after the builder's own parameters.
        urlBuilder.addParameters(oldParams);
        return urlBuilder;
    }

    private void addOtherTypesToToolboxUrl(UrlBuilder<T> customToolboxUrlBuilder,
                                                            DocCustomToolbox docCustomToolbox,
                                                            ToolboxContentType currentContentType) {
        // Covers all content types except the current one. For each, the toolbox's help location,
        // if present, is turned into a URL and its page parameters are added, so a single URL
        // carries the locations of both documentation and examples.
        Set<ToolboxContentType> otherContentTypes = EnumSet.allOf(ToolboxContentType.class);
        otherContentTypes.remove(currentContentType);
        for (ToolboxContentType contentType : otherContentTypes) {
            ToolboxHelpLocation toolboxHelpLocation = docCustomToolbox.getToolboxHelpLocation(contentType);
            if (toolboxHelpLocation != null) {
                T url = buildToolboxUrl(toolboxHelpLocation.getHelpLocation());
                if (url != null) {
                    // The landing page string of the toolbox help location becomes the page
                    // parameter for that content type.
                    addCustomToolboxPage(customToolboxUrlBuilder, contentType, url, RelativeUrl.fromString(toolboxHelpLocation.getLandingPage()));
                }
            }
        }
    }

    private void addCustomToolboxPage(UrlBuilder<T> customToolboxUrlBuilder, ToolboxContentType contentType, T currentToolboxUrl, RelativeUrl currentToolboxRelativeUrl) {
        // removeRules reverses the navigation rules on the toolbox URL for the CONTENT type, so
        // the embedded directory URL carries no changes added by those rules.
        Url directoryUrl = fRuleHandler.removeRules(currentToolboxUrl.toUrlBuilder(), DocUrlType.CONTENT);
        // Content types other than DOC and EXAMPLE add no parameters.
        switch(contentType) {
            case DOC:
                customToolboxUrlBuilder.setParameter("helpdir", directoryUrl.toString());
                customToolboxUrlBuilder.setParameter("page", currentToolboxRelativeUrl.toString());
                break;
            case EXAMPLE:
                // Example pages use exampledir and examplepage, plus localized labels and the
                // MATLAB root, doc root and resources locations.
                customToolboxUrlBuilder.setParameter("exampledir", directoryUrl.toString());
                customToolboxUrlBuilder.setParameter("examplepage", currentToolboxRelativeUrl.toString());
                customToolboxUrlBuilder.setParameter("productlink", HelpUtils.getLocalizedString("demos.productlink"));
                customToolboxUrlBuilder.setParameter("mfile", HelpUtils.getLocalizedString("demos.mfile"));
                customToolboxUrlBuilder.setParameter("mfiledesc", HelpUtils.getLocalizedString("demos.mfiledesc"));
                customToolboxUrlBuilder.setParameter("model", HelpUtils.getLocalizedString("demos.model"));
                customToolboxUrlBuilder.setParameter("modeldesc", HelpUtils.getLocalizedString("demos.modeldesc"));
                customToolboxUrlBuilder.setParameter("video", HelpUtils.getLocalizedString("demos.video"));
                customToolboxUrlBuilder.setParameter("videodesc", HelpUtils.getLocalizedString("demos.videodesc"));
                customToolboxUrlBuilder.setParameter("mgui", HelpUtils.getLocalizedString("demos.mgui"));
                customToolboxUrlBuilder.setParameter("mguidesc", HelpUtils.getLocalizedString("demos.mguidesc"));
                customToolboxUrlBuilder.setParameter("uses", HelpUtils.getLocalizedString("demos.uses"));
                // The subclass derives the language directory from the directory URL string after
                // rule removal.
                customToolboxUrlBuilder.setParameter("languageDir", getLanguageDir(directoryUrl.toString()));
                customToolboxUrlBuilder.setParameter("matlabroot", Matlab.matlabRoot());
                customToolboxUrlBuilder.setParameter("docroot", HelpPrefs.getDocRoot());
                String matlabResDir = getMatlabResDir();
                customToolboxUrlBuilder.setParameter("matlabres", matlabResDir);
                break;
        }
    }

    /**
     * Returns the MATLAB resources URL with the rules removed, as a string. If the subclass
     * returns null, it returns an empty string, so the matlabres parameter is always set.
     */
    private String getMatlabResDir() {
        Url url = getMatlabResUrl();
        String matlabResDir = "";
        if (url!= null) {
            matlabResDir = fRuleHandler.removeRules(url.toUrlBuilder(), DocUrlType.CONTENT).toString();
        }
        return matlabResDir;
    }

    /**
     * Lets subclasses build URLs from the same doc root as the template.
     */
    protected DocRoot<T> getDocRoot() {
        return fDocRoot;
    }

    /**
     * Receives the example directory URL string and returns the value of the languageDir
     * parameter.
     */
    protected abstract String getLanguageDir(String currentDirUrlStr);

    /**
     * Returning null means that content type is left out of the URL.
     */
    protected abstract T buildToolboxUrl(HelpLocation helpLocation);

    /**
     * The result is sent as the pageexists parameter, either true or false.
     */
    protected abstract boolean pageExists(T url);

    /**
     * May return null, in which case matlabres is set to an empty string.
     */
    protected abstract T getMatlabResUrl();
}
