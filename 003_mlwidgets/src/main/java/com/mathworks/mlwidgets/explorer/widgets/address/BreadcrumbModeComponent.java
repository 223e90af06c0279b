/*
 * Shows the current location as one row: a location icon, or a busy indicator, in a scaled
 * 20-pixel column, then an optional path-extension button, breadcrumb buttons for the part of the
 * path that fits, and a history button. A State snapshot records the busy flag, whether the
 * current list has folders, and which path elements fit. notifyDataChanged rebuilds only when the
 * snapshot differs, while resize and activation always rebuild. Clicking the row switches to
 * location typing.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class BreadcrumbModeComponent implements AddressBarModeComponent
{
    private final AddressBar fAddressBar;
    private final AddressBarButtonPanel fButtons;
    private final MJPanel fComponent;
    private final IconLabel fIconLabel;
    private final BusyAffordance fBusyAffordance;
    private State fState;

    BreadcrumbModeComponent(AddressBar addressBar)
    {
        fAddressBar = addressBar;        
        fButtons = new AddressBarButtonPanel();
        fBusyAffordance = addressBar.createBusyAffordance();
        fComponent = new MJPanel();
        fIconLabel = new IconLabel();
        // fState is still null while this first State is built, so calculateVisiblePath gets a
        // null previous path.
        fState = new State();

        rebuild();
        startTypingOnClick();
    }

    private void rebuild()
    {
        fButtons.removeAll();
        
        FileLocation[] completePath = fAddressBar.getPath();        
        FileLocation[] visiblePath = fState.getVisiblePath();
        // && binds tighter than ||. With 5 path elements, 4 visible needs a named first element
        // and 3 visible always qualifies.
        boolean hasExtensionButton = visiblePath.length == completePath.length - 1 &&
                completePath[0].getName().length() > 0 || visiblePath.length < completePath.length - 1;
        
        CellConstraints constraints = new CellConstraints();                
        fComponent.setLayout(new FormLayout("center:" + ResolutionUtils.scaleSize(20) + "px, fill:d:grow","p"));        
        fComponent.removeAll();

        fComponent.setBackground(fAddressBar.getBackground());
        fButtons.getComponent().setBackground(fAddressBar.getBackground());
        
        String currentLocationString = fAddressBar.getContext().getLocation().toString();
        fIconLabel.setIcon(MacEncodingBugWorkaround.getIconUsingPath(fAddressBar.getContext().getLocation()));
        fIconLabel.setToolTipText(currentLocationString);
        fIconLabel.getComponent().setName("CurrentLocationIcon");        
        
        // The busy indicator takes the icon's place in column 1 until a rebuild with a non-busy
        // State.
        if (!fState.isBusy()){
            fComponent.add(fIconLabel.getComponent(), constraints.xy(1, 1));
        }
        else {
            fComponent.add(fBusyAffordance.getComponent(), constraints.xy(1, 1));
        }
        
        if (hasExtensionButton) {
            // Passes the deepest hidden element: with 5 elements and 3 visible that is index 5 - 3
            // - 1 = 1.
            fButtons.add(AddressBarButtonUtils.createPathExtensionButton(fComponent, fAddressBar, completePath[completePath.length -
                    visiblePath.length - 1]));
        }

        for (int i = 0; i < visiblePath.length; i++) {
            fButtons.add(
                AddressBarButtonUtils.createBreadcrumbButton(fComponent, fAddressBar,
                                                                    visiblePath, visiblePath[i],
                                                                    (i + 1 < visiblePath.length ?
                                                                     visiblePath[i + 1] : null),
                                                                    true, false));
        }
        
        fButtons.addGap();        
        fButtons.add(AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar));                
        fComponent.setBackground(fAddressBar.getBackground());
        fComponent.add(fButtons.getComponent(), constraints.xy(2, 1));
        fComponent.revalidate();
        fComponent.repaint();
    }

    public JComponent getComponent()
    {
        return fComponent;
    }
    
    public void notifyResized()
    {
        // A new width changes which elements fit, so the equality check is skipped and the row is
        // rebuilt.
        fState = new State();
        rebuild();
    }

    public void notifyDataChanged()
    {
        State newState = new State();
        
        if (!newState.equals(fState)) {
            fState = newState;
            rebuild();
        }
    }

    public void notifyActivating(MouseEvent x)
    {
    }

    public void notifyActivated(boolean justChangedTo)
    {
        // The new State and rebuild are deferred to a later event so that they run after the
        // current event has finished.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fState = new State();
                rebuild();                
            }
        });
    }
        
    public void setToolTipText(String tt)
    {
        // The assertion is checked only when assertions are enabled.
        assert EventQueue.isDispatchThread() : "This method must be called on the EDT";

        fIconLabel.setToolTipText(tt);
    }

    private class State
    {
        private final boolean fBusy;
        private final boolean fHasFolders;
        private final FileLocation[] fVisiblePath;

        State()
        {
            // An IOException leaves hasFolders false, as does an active search.
            fBusy = fAddressBar.getWorkMonitor().isBusy();
            boolean hasFolders = false;
            try {
                hasFolders = !fAddressBar.getContext().isSearching() && 
                             fAddressBar.getContext().getList().hasFolders();
            }
            catch (IOException iox) {
            }
            fHasFolders = hasFolders;
            fVisiblePath = calculateVisiblePath();
        }

        boolean isBusy()
        {
            return fBusy;
        }

        FileLocation[] getVisiblePath()
        {
            // Defensive copy, since the array itself is mutable
            return fVisiblePath.clone();
        }

        public boolean equals(Object x)
        {
            return fBusy == ((State)x).fBusy &&
                   fHasFolders == ((State)x).fHasFolders &&
                   Arrays.equals(fVisiblePath, ((State)x).fVisiblePath);
        }

        /**
         * Hashes fHasFolders alone, which equals also compares, so equal states hash alike.
         */
        public int hashCode()
        {
            return (fHasFolders ? 1 : 0);
        }
    }

    /**
     * Adds elements from the deepest toward the root while their widths fit. The budget starts
     * with the icon, extension button and history button plus 8 pixels. It stops at the first
     * element that does not fit, so the result is always a contiguous tail of the path. If nothing
     * fits, only the last element is kept. Popping reverses the stack back into path order: for
     * [/, a, b, c] with b and c fitting, it returns [b, c].
     */
    private FileLocation[] calculateVisiblePath()
    {
        Stack<FileLocation> stack = new Stack<FileLocation>();
        FileLocation[] path = fAddressBar.getPath();
        AddressBarButton temp = AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar);
        final AddressBarButton historyButton = temp;
        temp = AddressBarButtonUtils.createPathExtensionButton(fComponent, fAddressBar, path[0]);
        final AddressBarButton pathExtensionButton = temp;

        int totalPreferredWidth = (int)(new MJLabel(MacEncodingBugWorkaround.
                        getIconUsingPath(fAddressBar.getContext().getLocation())).getPreferredSize().getWidth() +
                pathExtensionButton.getComponent().getPreferredSize().getWidth() +
                historyButton.getComponent().getPreferredSize().getWidth()) + 8;
        
        FileLocation[] visiblePath = (fState == null ? null : fState.getVisiblePath());
        
        for (int i = path.length - 1; i >= 0; i--) {
            AddressBarButton breadcrumb = AddressBarButtonUtils.createBreadcrumbButton(fComponent, fAddressBar, visiblePath, path[i], null, false, true);

            JComponent b = breadcrumb.getComponent();
            
            // Before layout the width is 0, so nothing fits and the empty-stack case keeps only
            // the last element.
            if (totalPreferredWidth + b.getPreferredSize().getWidth() < fComponent.getWidth()) {
                stack.push(path[i]);
                totalPreferredWidth += b.getPreferredSize().getWidth();
            }
            else {
                break;
            }
        }
        
        if (stack.empty()) {
            stack.push(path[path.length - 1]);
        }
        
        FileLocation[] result = new FileLocation[stack.size()];
        
        for (int i = 0; i < result.length; i++) {
            result[i] = stack.pop();
        }
        
        return result;
    }

    private void startTypingOnClick()
    {
        final MouseListener typingStarter = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // One listener serves the buttons panel, the icon and the busy indicator, and it
                // switches only while the bar is still in breadcrumb mode.
                if (fAddressBar.getMode().equals(AddressBarMode.BREADCRUMB_MODE)) {
                    fAddressBar.setModeIfSupported(AddressBarMode.LOCATION_TYPING_MODE, e);
                }
            }
        };

        fButtons.getComponent().addMouseListener(typingStarter);
        fIconLabel.getComponent().addMouseListener(typingStarter);
        fBusyAffordance.getComponent().addMouseListener(typingStarter);
    }    
}
