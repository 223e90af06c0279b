package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.MenuUtils;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentHistory;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Helper methods for creating various buttons for the address bar, e.g. the
 * breadcrumb buttons that display the individual path segments.  This abstracts
 * away most of the details of constructing the buttons themselves.
 */
final class AddressBarButtonUtils {

    // No instantiation allowed.
    private AddressBarButtonUtils() {
    }

    /**
     * Creates a history button for the given address bar.
     *
     * @param parent the component on which this button is found
     * @param addressBar the address bar with which to associate the button
     * @return a history button
     */
    static AddressBarButton createHistoryButton(final JComponent parent, final AddressBar addressBar) {
        // The menu is filled lazily each time it pops up, so it always lists the history as it is
        // at that moment.
        AddressBarButton button = new AddressBarButton(addressBar, AddressBarIcon.getDownArrow(), parent, false,
                                      new PopupMenuCustomizer() {
            @Override
            public void customize(JPopupMenu menu) {
                List<Component> children = new LinkedList<Component>();
                for (final DocumentHistory.HistoryItem item : addressBar.getHistory().getRestorableItems()) {
                    MJMenuItem menuItem = new CopyableMenuItem(item.toString());
                    menuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                // A failed restore leaves the current location unchanged and is
                                // not logged.
                                item.restore();
                            } catch (InvalidLocationException ex) {
                                // Not much we can do here.
                            }
                        }
                    });
                    children.add(menuItem);
                }

                // The menu is made 6 pixels narrower than the parent component.
                MenuUtils.createScrollingMenu(parent, menu, children, parent.getWidth()-6, false);
            }
        });
        button.getComponent().setName("HistoryButton");
        return button;
    }

    /**
     * Creates a prefix extension button for the given address bar.
     *
     * @param parent the component on which this button is found
     * @param addressBar the address bar with which to associate the button
     * @param location the location whose ancestors are offered in the menu
     * @return a path extension button
     */
    static AddressBarButton createPathExtensionButton(JComponent parent, final AddressBar addressBar,
                                                      final DocumentLocation location) {

        // Unlike the history button, this button is built without the parent component.
        AddressBarButton button = new AddressBarButton(addressBar, AddressBarIcon.getLeftArrow(),
                                      new PopupMenuCustomizer() {
            @Override
            public void customize(JPopupMenu menu) {
                List<Component> children = new LinkedList<Component>();
                // Walks from the given location up through every ancestor to the root, so the menu
                // lists the location first and the root last.
                DocumentLocation currentLocation = location;
                while (currentLocation != null) {
                    // Locations with an empty name get no menu item, but the walk still continues
                    // past them to their parents.
                    if (currentLocation.getName().length() > 0) {
                        MJMenuItem menuItem = new CopyableMenuItem(currentLocation.getName(),
                                           currentLocation.getIcon());
                        // A final copy is needed because the listener captures it while the loop
                        // variable keeps changing.
                        final DocumentLocation target = currentLocation;
                        children.add(menuItem);
                        menuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                try {
                                    addressBar.getContext().setLocation(target);
                                } catch (InvalidLocationException ex) {
                                    Log.logException(ex);
                                }
                            }
                        });
                    }
                    
                    currentLocation = currentLocation.getParent();
                }

                MenuUtils.createScrollingMenu(parent, menu, children);
            }
        });

        button.getComponent().setName("PathPrefixExtensionButton");
        return button;
    }

    /**
     * Creates a breadcrumb button for the given address bar.
     *
     * @param parent a component on the screen determining their width
     * @param addressBar the address bar with which to associate the button
     * @return a breadcrumb button
     */
    static AddressBarButton createBreadcrumbButton(JComponent parent, final AddressBar addressBar,
            final DocumentLocation[] path, final DocumentLocation location,
            final DocumentLocation nextLocation, boolean estimate,
            boolean noIcons) {

        final DocumentContext context = addressBar.getContext();
        // A button is uninteresting, and gets no arrow icons, only when it is the last crumb and
        // the current listing has no children; with noIcons set it always keeps its arrows.
        boolean uninteresting = !noIcons && nextLocation == null && !context.getListing().hasChildren();
        
        // A location with an empty name gets no label, and clicking it does not navigate.
        boolean hasLabel = location.getName().length() > 0;
        
        AddressBarButton button = new AddressBarButton(addressBar,
                                      hasLabel ? getBreadcrumbLabel(parent, addressBar, path, location, estimate) : null,
                                      uninteresting ? null : AddressBarIcon.getDownArrow(),
                                      uninteresting ? null : AddressBarIcon.getRightArrow(),
                                      true,
                                      new Runnable() {
             @Override
             public void run() {
                 try {
                     if (hasLabel) {
                         context.setLocation(location);
                     }
                 } catch (InvalidLocationException e) {
                     Log.logException(e);
                 }
             }
        },
                                      new PopupMenuCustomizer() {
             @Override
             public void customize(JPopupMenu menu) {
                 // Children are fetched asynchronously, sorted case-insensitively only when the
                 // address bar asks for alphabetical order, and the next location in the path is
                 // shown in bold.
                 MenuUtils.createScrollingMenu(addressBar.getComponent(), menu,
                         new DocumentLocationMenuGenerator(addressBar, location),
                         !addressBar.isSortedAlphabetically() ? null : new AlphabeticalComparator(),
                         new DocumentLocationToMenuItemConverter(addressBar, nextLocation), 0);
            }
        });

        // The component name includes the location name, so two crumbs with the same name get the
        // same component name.
        button.getComponent().setName("PathComponentButton_" + location.getName());

        return button;
    }
    
    private static String getBreadcrumbLabel(JComponent parent, AddressBar addressBar, DocumentLocation[] path,
                                             DocumentLocation location, boolean estimate) {
        // Truncation is only attempted when estimating for a path of at most one element;
        // otherwise the full name is returned.
        if (estimate && path.length <= 1) {
            // Estimate the amount of context we have on either side of this label.
            int padding = 18;
            // Left context adds the current icon, a path extension button and a right arrow;
            // padding adds 18 pixels and the history button width.
            int leftContext = (int) (new MJLabel(addressBar.getContext().getLocation().getIcon()).getPreferredSize().getWidth());
            leftContext += createPathExtensionButton(parent, addressBar, location).getComponent().getPreferredSize().getWidth();
            leftContext += new MJLabel(AddressBarIcon.getRightArrow()).getPreferredSize().getWidth();
            padding += createHistoryButton(parent, addressBar).getComponent().getPreferredSize().getWidth();

            // How much width does a label occupy?
            int width = (int) new MJLabel(location.getName()).getPreferredSize().getWidth();

            // Gradually chop away at the string until we can fit it inside the panel.
            String label = location.getName();
            // Each pass drops one more character before appending "...", starting with four, so a
            // 10 character name first becomes 6 characters plus "..."; it stops once it fits or
            // only one character would remain.
            for (int nChop = 4; nChop < location.getName().length() && width + leftContext + padding > parent.getWidth(); nChop++) {
                label = location.getName().substring(0, location.getName().length() - nChop) + "...";
                width = (int) new MJLabel(label).getPreferredSize().getWidth();
            }

            return label;
        } else {
            return location.getName();
        }
    }
    
    /**
     * Supplies the children of a location asynchronously for the popup menu.
     */    
    private static class DocumentLocationMenuGenerator implements
            ParameterRunnable<AsyncReceiver<DocumentLocation>> {

        private final DocumentLocation fLocation;
        private final AddressBar fAddressBar;

        DocumentLocationMenuGenerator(AddressBar addressBar, DocumentLocation location) {
            fAddressBar = addressBar;
            fLocation = location;
        }

        @Override
        public void run(final AsyncReceiver<DocumentLocation> receiver) {
            try {
                // An invalid location leaves the receiver without any children, so the menu stays
                // empty.
                fAddressBar.getContext().getNamespace().openListing(fLocation, false).getChildrenAsynchronously(
                        receiver);
            } catch (InvalidLocationException e) {
            }
        }
    }

    /**
     * Turns locations into menu items, showing the location to highlight in bold.
     */
    private static class DocumentLocationToMenuItemConverter implements
            Converter<DocumentLocation, MJMenuItem> {

        private final AddressBar fAddressBar;
        private final DocumentLocation fLocationToHighlight;

        DocumentLocationToMenuItemConverter(AddressBar addressBar, DocumentLocation locationToHighlight) {
            fAddressBar = addressBar;
            fLocationToHighlight = locationToHighlight;
        }

        public MJMenuItem convert(final DocumentLocation x) {
            MJMenuItem menuItem = new CopyableMenuItem(x.getName(), x.getIcon());

            // Equality, not identity, decides which item is bold; with no location to highlight no
            // item is bold.
            if (fLocationToHighlight != null && x.equals(fLocationToHighlight)) {
                Font font = menuItem.getFont();
                font = font.deriveFont(Font.BOLD);
                menuItem.setFont(font);
            }

            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        fAddressBar.getContext().setLocation(x);
                    } catch (InvalidLocationException ex) {
                        Log.logException(ex);
                    }
                }
            });
            return menuItem;
        }
    }

    private static class AlphabeticalComparator implements Comparator<DocumentLocation> {

        public int compare(DocumentLocation o1, DocumentLocation o2) {
            // The sort ignores case, so "a" and "A" compare as equal and their order is left to
            // the sort.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }

    }
    
    /**
     * A menuitem that implements toString, so that it will show properly in copy/paste
     */
    private static class CopyableMenuItem extends MJMenuItem {
        CopyableMenuItem(String text) {
            super(text);
        }
        
        CopyableMenuItem(String text, Icon icon) {
            super(text, icon);
        }
        
        @Override
        public String toString() {
            // Returning the text makes copy and paste of the menu item give its label instead of
            // the default object description.
            return getText();
        }
    }
}
