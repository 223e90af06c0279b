/*
 * Collects the release, documentation language and query parameters of one reference-service
 * request, and builds a resource route from the first two. Callers read getRequestResourcesRoute
 * for the path and getParams for the query, and parameters keep the order in which they were
 * added.
 */
package com.mathworks.mlwidgets.help.webserviceclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides utility methods to help extract, construct and return request information. Enables passing of request
 * information together in a more uniform way.
 */
public class HelpReferenceServiceRequestInfo
{
    private static final String WEB_REFERENCE_ROUTE = "search/reference/web";

    private Map<String, String> fParams;
    private String fRelease;
    private String fDocLanguage;

    public HelpReferenceServiceRequestInfo(String release, String locale)
    {
        fParams = new LinkedHashMap<>();
        fRelease = release;
        fDocLanguage = locale;
    }

    private String getDocLanguage()
    {
        return fDocLanguage;
    }

    private String getRelease()
    {
        return fRelease;
    }

    public String getRequestResourcesRoute()
    {
        // For language L and release R the route is search/reference/web/L/R, language before
        // release; a null value appears as the text "null".
        return String.format("%s/%s/%s", WEB_REFERENCE_ROUTE, getDocLanguage(), getRelease());
    }

    /**
     * A null key is dropped silently, while a null value is stored.
     */
    public void addParameter(String key, String value)
    {
        if (key != null) {
            getParams().put(key, value);
        }
    }

    public Map<String, String> getParams()
    {
        return fParams;
    }

    /**
     * Replaces the whole map, so parameters added earlier are gone and later addParameter calls
     * write into the given map.
     */
    public void setParams(Map<String, String> params)
    {
        fParams = params;
    }
}
