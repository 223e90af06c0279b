// Stand-in for the platform's view classes (com.mathworks.toolstrip.components.gallery.view), written from its callers.
package com.mathworks.toolstrip.components.gallery.view;

public class GalleryPopupListenerShower {
}
