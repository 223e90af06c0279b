// Stand-in for the platform's gallery classes (com.mathworks.toolstrip.components.gallery), written from its callers.
package com.mathworks.toolstrip.components.gallery;

public class GalleryViewSetting {

    private final com.mathworks.toolstrip.factory.TSToolSetContents.Tool fTool;

    /** How the gallery of the tool shows (its options are the tool's). */
    public GalleryViewSetting(com.mathworks.toolstrip.factory.TSToolSetContents.Tool tool) {
        fTool = tool;
    }

    public com.mathworks.toolstrip.factory.TSToolSetContents.Tool getTool() {
        return fTool;
    }
}
