// Stand-in for the platform's old table toolkit (com.mathworks.mwt.table), written from its callers.
package com.mathworks.mwt.table;

import java.net.URL;
import javax.swing.ImageIcon;

/** An image loaded from the class path, with a text label. */
public class LabeledImageResource {
    private final String fPath;
    private final String fLabel;

    public LabeledImageResource(String resourcePath, String label) {
        fPath = resourcePath;
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }

    /** The image, or null when there is none at the path. */
    public ImageIcon getImageIcon() {
        URL url = LabeledImageResource.class.getResource(fPath);
        return url == null ? null : new ImageIcon(url);
    }

    public String toString() {
        return fLabel;
    }
}
