package com.mathworks.mlwidgets.text.mcode;

/**
 * M Mcode Kit
 */
public class DefaultMatlabMKit extends MatlabMKit {
    /**
     * Creates a new instance of MKit
     */
    public DefaultMatlabMKit() {
    }
    
    /**
     * Content type is the inherited M_MIME_TYPE constant.
     */
    public String getContentType() {
        return M_MIME_TYPE;
    }
}
