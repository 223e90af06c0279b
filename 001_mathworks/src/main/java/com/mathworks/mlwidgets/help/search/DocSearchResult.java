package com.mathworks.mlwidgets.help.search;

import com.mathworks.helpsearch.reference.RefEntityType;

/**
 * Documentation search result
 * 
 */
public interface DocSearchResult extends RankedSearchResult {
    
    /**
     * Gets the section
     * @return the section
     */
    public String getSection();

    /**
     * Returns true if this result is a reference page
     * @return true if this result is a reference page
     */
    public boolean isReferencePage();

    /**
     * Gets the reference page summary
     * @return the reference page summary
     */
    public String getRefPageSummary();

    /**
     * Gets the character encoding of the page the document search result refers to.
     * @return the page's character encoding
     */
    public String getFileEncoding();

    /**
     * Gets the reference page function name
     * @return the reference page function name
     */
    public String getRefPageFunction();

    /**
     * Gets the filename
     * @return the filename
     */
    public String getFilename();

    /**
     * Gets the body
     * @return the body
     */
    public String getBody();

    /**
     * Gets the result type
     * @return the result type
     */
    public ResultType getResultType();

    /**
     * Gets the full absolute path including protocol and filename of the resource
     * @return the absolute path
     */
    public String getFullUrl();

    /**
     * Gets the returned reference entity type
     * @return if an reference entity result, returns the refentity type.  Otherwise returns null.
     */
    public RefEntityType getReferenceEntityType();
    
    /**
     * Gets the name of the returned reference entity 
     * @return if result was derived from an RefEntity search index, returns the entity name.  Otherwise returns null.
     */
    public String getReferenceEntity();
    
}
