/*
 * Immutable value holding a product short name, a full URL and an entity name.
 */
package com.mathworks.mlwidgets.help;

public class ReferencePageInfo
{
    private final String fShortName;
    private final String fFullUrl;
    private final String fEntityName;

    public ReferencePageInfo(final String shortName, final String fullUrl, final String entityName)
    {
        fShortName = shortName;
        fFullUrl = fullUrl;
        fEntityName = entityName;
    }

    /**
     * Leaves the entity name null.
     */
    public ReferencePageInfo(final String shortName, final String fullUrl)
    {
        this(shortName, fullUrl, null);
    }

    public String getShortName()
    {
        return fShortName;
    }

    public String getFullUrl()
    {
        return fFullUrl;
    }

    public String getEntityName()
    {
        return fEntityName;
    }

}
