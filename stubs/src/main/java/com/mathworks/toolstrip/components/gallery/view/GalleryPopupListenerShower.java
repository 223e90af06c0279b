// Stand-in for the platform's view classes (com.mathworks.toolstrip.components.gallery.view), written from its callers.
package com.mathworks.toolstrip.components.gallery.view;

public class GalleryPopupListenerShower implements com.mathworks.toolstrip.components.PopupListener {

    private final com.mathworks.toolstrip.components.gallery.model.GalleryModel fModel;
    private final com.mathworks.toolstrip.components.gallery.GalleryOptions fOptions;
    private final com.mathworks.toolstrip.components.gallery.GalleryViewSetting fSetting;

    /** Shows the gallery's items in the popup of a drop-down button (the options' extension under them). */
    public GalleryPopupListenerShower(com.mathworks.toolstrip.components.gallery.model.GalleryModel model,
                                      com.mathworks.toolstrip.components.gallery.GalleryOptions options,
                                      com.mathworks.toolstrip.components.gallery.GalleryViewSetting setting) {
        fModel = model;
        fOptions = options;
        fSetting = setting;
    }

    public void onPopupEvent(javax.swing.JComponent invoker, PopupCallback callback) {
        com.mathworks.toolstrip.components.gallery.popupview.CategorizedView view = new com.mathworks.toolstrip.components.gallery.popupview.CategorizedView(
                fModel, fOptions, fOptions.getPopupViewType(), 0, null, null, true, true);
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(view.getComponent(), java.awt.BorderLayout.CENTER);
        if (fOptions.getPopupExtension() != null) panel.add(fOptions.getPopupExtension(), java.awt.BorderLayout.SOUTH);
        callback.show(panel);
    }
}
