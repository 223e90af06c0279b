/*
 * Builds the web gallery URL from the provider's domain plus the gallery path, query parameters
 * for viewer, products, release, language and entitlement, and an optional example id appended
 * through the builder. Every value except the fixed viewer comes from the ConfigDependencyProvider
 * each time getUrl runs, so preference changes show up in the next URL. The shorter constructors
 * fall back to a null id and a WebappConfigDependencyProvider.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;

public class ExampleGalleryWebappConfig implements ExampleGalleryConfig {
    private static final String MATLAB_VIEWER = "ml_desktop";
    private static final String ALL_PRODUCTS = "all";
    private static final String EXAMPLE_GALLERY_URI = "examples-gallery";
    private final String fExampleId;
    private final ConfigDependencyProvider fConfigDependencyProvider;

    public ExampleGalleryWebappConfig() {
        this(null);
    }
    
    public ExampleGalleryWebappConfig(String exampleId) {
        this(exampleId, new WebappConfigDependencyProvider());
    }

    public ExampleGalleryWebappConfig(String exampleId, ConfigDependencyProvider configProvider) {
        fExampleId = exampleId;
        fConfigDependencyProvider = configProvider;
    }

    @Override
    public Url getUrl() {
        UrlBuilder<WebUrl> uRL = getUrlBuilder();
        // A null id leaves the URL as the gallery path with its parameters only.
        if(fExampleId != null)
            uRL.append(fExampleId);
        return uRL.toUrl();
    }

    private UrlBuilder<WebUrl> getUrlBuilder() {
        try{
            // Plain concatenation relies on the domain ending in a slash, which
            // ExampleGalleryDomain enforces; otherwise the gallery path would merge into the last
            // domain segment.
            UrlBuilder<WebUrl> webUrlBuilder = new WebUrl(fConfigDependencyProvider.getExampleGalleryDomain() + EXAMPLE_GALLERY_URI).toUrlBuilder();
            webUrlBuilder.addParameter("viewer", getMatlabViewer());
            webUrlBuilder.addParameter("products", getProductList());
            webUrlBuilder.addParameter("release", getMatlabRelease());
            webUrlBuilder.addParameter("language", getLocale());
            webUrlBuilder.addParameter("entitlementid", getEntitlementId());
            return webUrlBuilder;
        }catch (MalformedURLException e) {
            return null;
        }
    }
    
    private String getEntitlementId() {
        return fConfigDependencyProvider.getEntitlementId();
    }

    private String getMatlabViewer() {
        return MATLAB_VIEWER;
    }

    private String getProductList() {
        return fConfigDependencyProvider.getProductList();
    }

    private String getLocale() {
        return fConfigDependencyProvider.getLocale();
    }

    private String getMatlabRelease() {
        return fConfigDependencyProvider.getMatlabRelease();
    }
}
