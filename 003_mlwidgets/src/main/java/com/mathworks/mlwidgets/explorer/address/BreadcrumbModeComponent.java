package com.mathworks.mlwidgets.explorer.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.BusyAffordance;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Stack;

import javax.swing.JComponent;

/**
 * The address bar component that shows the current location as a breadcrumb bar:
 * a current location icon, a button per visible path component, and a history button.
 * Clicking the bar switches to location typing mode.
 */
final class BreadcrumbModeComponent implements AddressBarModeComponent {

    // The AddressBar with which this View is associated.
    private final AddressBar fAddressBar;

    // The panel containing all of the buttons, changed in rebuild().
    private final AddressBarButtonPanel fButtons;
    
    // The main component of this class.
    private final MJPanel fComponent;

    // Label that contains the "current location" icon on the far left.
    private final IconLabel fIconLabel;
    
    private DocumentLocation[] fVisiblePath;

    private final BusyAffordance fBusyAffordance;

    /**
     * Creates a new breadcrumb bar-like view.
     *
     * @param addressBar the address bar with which to associate this view
     */
    BreadcrumbModeComponent(final AddressBar addressBar) {
        fAddressBar = addressBar;
        fButtons = new AddressBarButtonPanel();
        fBusyAffordance = fAddressBar.createBusyAffordance();
        fComponent = new MJPanel();
        fIconLabel = new IconLabel();
        rebuild();

        startTypingOnClick();
    }

    /** Rebuild all of the components in this view. */
    private void rebuild() {
        // Read once at the start so the whole rebuild uses one consistent busy state.
        final boolean busy = fAddressBar.getWorkMonitor().isBusy();

        // Clear existing components.
        fButtons.removeAll();

        // Get the path that we can show on the screen.
        fVisiblePath = calculateVisiblePath();

        // For clarity.
        final DocumentLocation[] path = fAddressBar.getPath();
        // The extension button shows when ancestors are hidden, or when only the root is hidden
        // and it has a name; with the root unnamed and alone hidden there is nothing useful to
        // offer.
        final boolean displayLocationNameTrailingIcon =
                (fVisiblePath.length == path.length - 1 && // all but the root are visible
                path[0].getName().length() > 0) ||  // and the root has a name
                fVisiblePath.length < path.length - 1; // or, more than the root is hidden

        // The icon column is 20 pixels wide.
        CellConstraints iconConstraints = new CellConstraints();
        
        // The first column is 20 pixels for the icon; the second grows to take the rest for the
        // buttons.
        fComponent.setLayout(new FormLayout("center:20px, fill:d:grow", "p"));

        fComponent.removeAll();
        fComponent.setBackground(fAddressBar.getBackground());
        
        fButtons.getComponent().setBackground(fAddressBar.getBackground());

        // Add the left-side icon for the current location.
        fIconLabel.setIcon(fAddressBar.getContext().getLocation().getIcon());
        fIconLabel.setToolTipText(fAddressBar.getContext().getLocation().getPath());
        fIconLabel.getComponent().setName("CurrentLocationIcon");
        if (!busy) {
            // While busy the busy affordance takes the icon's place in the same cell.
            fComponent.add(fIconLabel.getComponent(), iconConstraints.xy(1, 1));
        } else {
            fComponent.add(fBusyAffordance.getComponent(), iconConstraints.xy(1, 1));
        }

        // Add the path extension button.
        if (displayLocationNameTrailingIcon) {
            // Its menu starts at the deepest hidden location, the one just before the first
            // visible crumb.
            fButtons.add(AddressBarButtonUtils.createPathExtensionButton(fComponent, fAddressBar,
                                               path[path.length - fVisiblePath.length - 1]));
        }

        // Add the breadcrumb buttons.
        for (int i = 0; i < fVisiblePath.length; i++) {
            // Each crumb highlights the following visible crumb in its menu; the last crumb has
            // none.
            fButtons.add(AddressBarButtonUtils.createBreadcrumbButton(fComponent, fAddressBar, fVisiblePath,
                    fVisiblePath[i], i + 1 < fVisiblePath.length ? fVisiblePath[i + 1] : null, true, false));
        }

        // Add a gap before the history button.
        fButtons.addGap();

        // Add the history button.
        fButtons.add(AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar));
        
        fComponent.setBackground(fAddressBar.getBackground());
        fComponent.add(fButtons.getComponent(), iconConstraints.xy(2, 1));
        fComponent.revalidate();
        fComponent.repaint();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void notifyResized() {
        // Any resize rebuilds everything, because how many crumbs fit depends on the width.
        rebuild();
    }

    public void notifyDataChanged() {
        rebuild();        
    }

    public void notifyActivating(MouseEvent event) { }

    public void notifyActivated(boolean b) { }
        
    /**
     * Calculates the range of buttons that can be displayed in this component.
     *
     * @return an array of document locations representing a complete or partial path
     */
    private DocumentLocation[] calculateVisiblePath() {
        // Crumbs are pushed from the end of the path, so popping the stack restores root-to-leaf
        // order.
        Stack<DocumentLocation> visiblePath = new Stack<DocumentLocation>();

        DocumentLocation[] path = fAddressBar.getPath();
        final DocumentContext context = fAddressBar.getContext();

        // Track how much space we've used below.
        // Start with the width of the history button and the current location label.
        AddressBarButton history = AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar);

        // Start with the width of the current location icon
        AddressBarButton extension = AddressBarButtonUtils.createPathExtensionButton(
                fComponent, fAddressBar, path[0]);
        // The 8 extra pixels keep the bar from looking cramped; the extension button is measured
        // for the root whether or not it will be shown.
        int pathWidth = (int) (new MJLabel(context.getLocation().getIcon()).getPreferredSize().getWidth()
                + extension.getComponent().getPreferredSize().getWidth()
                + history.getComponent().getPreferredSize().getWidth()) + 8;

        /*
         * We'll add breadcrumbs that will fit from the end of the path back to the beginning
         * (unless, of course, the path can be shown completely without being truncated).
         * Note that we fudge a few values to make sure the display doesn't seem cramped.
         */
        for (int i = path.length - 1; i >= 0; i--) {
            // Measured without estimate and with noIcons set so the arrows always count toward the
            // width.
            JComponent breadcrumb = AddressBarButtonUtils.createBreadcrumbButton(fComponent, fAddressBar,
                                             fVisiblePath, path[i], null, false, true).getComponent();
            // Stops at the first crumb that does not fit, so only a contiguous tail of the path is
            // shown.
            if (pathWidth + breadcrumb.getPreferredSize().getWidth() < fComponent.getWidth()) {
                visiblePath.push(path[i]);
                pathWidth += breadcrumb.getPreferredSize().getWidth();
            } else {
                break;
            }
        }

        // If nothing will fit, just display the last path component.
        if (visiblePath.empty()) {
            // Guarantees at least one crumb, the current location, even if it overflows the width.
            visiblePath.push(path[path.length - 1]);
        }

        // Reverse the stack and return it.
        DocumentLocation[] ret = new DocumentLocation[visiblePath.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = visiblePath.pop();
        }
        return ret;
    }
    
    /**
     * Causes the address bar to switch to LOCATION_TYPING_MODE when the address bar is clicked.
     */
    private void startTypingOnClick() {
        MouseAdapter startTypingListener = new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent mouseEvent) {
                // Clicks only switch mode while in breadcrumb mode, and only if the namespace
                // supports typing mode.
                if (fAddressBar.getMode().equals(AddressBarMode.BREADCRUMB_MODE)) {
                    fAddressBar.setModeIfSupported(AddressBarMode.LOCATION_TYPING_MODE, mouseEvent);
                }
            }
        };
        // Both the icon label and busy affordance get the listener, since either may be in the
        // icon cell.
        fButtons.getComponent().addMouseListener(startTypingListener);
        fIconLabel.getComponent().addMouseListener(startTypingListener);
        fBusyAffordance.getComponent().addMouseListener(startTypingListener);
    }
}
