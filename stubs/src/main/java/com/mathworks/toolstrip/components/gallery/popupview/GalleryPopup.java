// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.popupview;

/** The popup that shows a whole gallery. */
public class GalleryPopup {
    /** Hears the popup show and hide. */
    public interface Listener {
        void galleryPopupShown(GalleryPopup popup);
        void galleryPopupHidden(GalleryPopup popup);
    }
}
