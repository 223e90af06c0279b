package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.DemoInfoItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;

/**
 * 
 * Implementation of SearchResult from which search engine results from demo
 * searches must inherit.
 *  
 */
public abstract class DemoSearchResult implements SearchResult, DemoInfoItem {

    /**
     * Lazily initialize but never null after that. 
     */
    private String fFilename;
    
    public String getTitle() {
        return getLabel();
    }
    
    public final String getFilename() {
        // An empty or null relative name is returned unchanged; it is a link rather than a demo
        // file.
        if ((getRelativeFilename() != null) && (getRelativeFilename().length() != 0)) {
            // The absolute path is resolved once and cached, so later changes to the relative name
            // are not picked up.
            if ((null == fFilename) && (null != getRelativeFilename())) {
                fFilename = DemoInfoUtils.getAbsolutePath(getXmlFilename(), getRelativeFilename());
            }
            return fFilename;
        } else {
            // Not a demo file but a link.
            return getRelativeFilename();
        }
    }
    
    /**
     * Get the relative filename.  Can be a site.xml filename, a demo file, a link web address.
     */
    protected abstract String getRelativeFilename();
}
