// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ResourceBundle;
import com.mathworks.mwswing.SimpleElement;

/** Reads and writes the extra parts of a tool element that a product adds to tool set files. */
public interface TSToolSetExtensionHandler {
    Object readExtension(SimpleElement parentNode, ResourceBundle resourceBundle, TSToolSetContents.ToolParameters toolParameters);
    void writeExtension(org.w3c.dom.Document document, org.w3c.dom.Element parentElement, TSToolSetContents.Tool tool, Object element);
}
