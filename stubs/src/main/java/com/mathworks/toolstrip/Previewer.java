// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

/** Shows a preview of a tool's effect while the pointer rests on it. */
public interface Previewer {
    void showPreview();
    void hidePreview();
}
