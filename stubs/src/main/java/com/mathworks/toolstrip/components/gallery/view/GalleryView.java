// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.gallery.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

/** Shows the items of a gallery model as buttons; a click runs the item's action. */
public class GalleryView extends JPanel {
    private GalleryModel fModel;
    private final GalleryOptions fOptions;
    private final JPanel fItems = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
    private final JLabel fOverlay = new JLabel();
    private boolean fBusy;
    private Action fOverlayAction;
    private final ChangeListener fModelListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) { rebuild(); }
    };

    public GalleryView(GalleryModel model) { this(model, new GalleryOptions()); }

    public GalleryView(GalleryModel model, GalleryOptions options) {
        super(new BorderLayout());
        fOptions = options;
        add(fItems, BorderLayout.CENTER);
        add(fOverlay, BorderLayout.SOUTH);
        setModel(model);
    }

    public GalleryModel getModel() { return fModel; }

    public void setModel(GalleryModel model) {
        if (fModel != null) fModel.removeChangeListener(fModelListener);
        fModel = model == null ? new GalleryModel() : model;
        fModel.addChangeListener(fModelListener);
        rebuild();
    }

    public GalleryOptions getOptions() { return fOptions; }
    public boolean isBusy() { return fBusy; }
    public void setBusy(boolean busy) { fBusy = busy; fItems.setEnabled(!busy); }
    public void setOverlayText(String text) { fOverlay.setText(text); }
    public void setOverlayAction(Action action) { fOverlayAction = action; fOverlay.setText(action == null ? null : (String) action.getValue(Action.NAME)); }
    public void addPopupListener(Object listener) { }
    /** The gallery's open popup window; this view shows all its items inline and opens none, so null. */
    public javax.swing.JWindow getPopup() { return null; }

    private void rebuild() {
        fItems.removeAll();
        for (Category c : fModel.getCategories()) {
            for (final Item i : fModel.getItems(c)) {
                JButton b = i.getAction() != null ? new JButton(i.getAction()) : new JButton(i.getLabel());
                b.setName(i.getName());
                b.setEnabled(i.isEnabled());
                fItems.add(b);
            }
        }
        fItems.revalidate();
        fItems.repaint();
    }
}
