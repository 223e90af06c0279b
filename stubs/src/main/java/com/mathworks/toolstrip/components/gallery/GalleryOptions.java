// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery;

import javax.swing.JComponent;

/** How a gallery shows. */
public class GalleryOptions {
    public enum PopupViewType { COMPACT, CATEGORIZED, COMPACT_LIST }

    private PopupViewType fPopupViewType = PopupViewType.CATEGORIZED;
    private JComponent fPopupExtension;

    public void setPopupViewType(PopupViewType t) { fPopupViewType = t; }
    public PopupViewType getPopupViewType() { return fPopupViewType; }
    public void setPopupExtenson(JComponent extension) { fPopupExtension = extension; }
    public JComponent getPopupExtension() { return fPopupExtension; }
}
