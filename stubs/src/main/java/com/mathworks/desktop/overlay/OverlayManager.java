// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** Shows overlays in the popup layer of a window's layered pane. */
public class OverlayManager {
    private final JRootPane fRootPane;
    private final List<Overlay> fOverlays = new ArrayList<Overlay>();

    OverlayManager(JRootPane rootPane) { fRootPane = rootPane; }

    public Overlay addOverlay(JComponent component, OverlayConstraints c) {
        JLayeredPane layered = fRootPane.getLayeredPane();
        Point p = new Point(c.fX, c.fY);
        if (c.fAnchor != null) {
            Point corner = new Point(0, 0);
            if (c.fPosition == AnchorPosition.NORTHEAST || c.fPosition == AnchorPosition.SOUTHEAST) corner.x = c.fAnchor.getWidth();
            if (c.fPosition == AnchorPosition.SOUTHWEST || c.fPosition == AnchorPosition.SOUTHEAST) corner.y = c.fAnchor.getHeight();
            p = SwingUtilities.convertPoint(c.fAnchor, corner.x + c.fX, corner.y + c.fY, layered);
        }
        component.setBounds(p.x, p.y, c.fWidth, c.fHeight);
        layered.add(component, JLayeredPane.POPUP_LAYER);
        layered.revalidate();
        layered.repaint();
        Overlay o = new Overlay(component, c);
        fOverlays.add(o);
        return o;
    }

    public void removeOverlay(Overlay overlay) {
        if (overlay == null || !fOverlays.remove(overlay)) return;
        JLayeredPane layered = fRootPane.getLayeredPane();
        layered.remove(overlay.getComponent());
        layered.repaint();
    }

    /** Sizes the overlay that holds the component to the component's preferred size. */
    public void packOverlay(JComponent component) {
        for (Overlay o : fOverlays) {
            if (o.getComponent() == component || SwingUtilities.isDescendingFrom(component, o.getComponent())) {
                o.getComponent().setSize(o.getComponent().getPreferredSize());
                o.getComponent().revalidate();
            }
        }
    }

    /** Removes every overlay that goes away on its own. */
    public void removePopups() {
        for (Overlay o : new ArrayList<Overlay>(fOverlays)) if (o.getConstraints().getMode() == Overlay.Mode.AUTO) removeOverlay(o);
        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); // the toolstrip's drop-down popups
    }
    /** Shows an overlay that supplies its own component and bounds (Overlay.layout, in the window's coordinates). */
    public void addOverlay(Overlay overlay, OverlayConstraints ignored) {
        JLayeredPane layered = fRootPane.getLayeredPane();
        JComponent component = overlay.getComponent();
        Window window = SwingUtilities.getWindowAncestor(fRootPane);
        Rectangle r = window == null ? null : overlay.layout(window);
        if (r != null) component.setBounds(SwingUtilities.convertRectangle(window, r, layered));
        else component.setSize(component.getPreferredSize());
        layered.add(component, JLayeredPane.POPUP_LAYER);
        fOverlays.add(overlay);
        layered.revalidate();
    }

    /** Repaints the overlay's component. */
    public void repaint(Overlay overlay) {
        overlay.getComponent().repaint();
    }

    /** Sizes the overlay's component to its preferred size. */
    public void packOverlay(Overlay overlay) {
        JComponent c = overlay.getComponent();
        c.setSize(c.getPreferredSize());
        c.revalidate();
    }

    /** Lets clicks on the component keep the manager's popups open, so several picks can be made. */
    public void setAllowMultiSelect(JComponent component, boolean allow) {
        component.putClientProperty("OverlayManager.allowMultiSelect", allow);
    }
}
