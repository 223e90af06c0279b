/*
 * Builds the buttons of the address bar's breadcrumb row: a history drop-down, a left-arrow button
 * that lists ancestors not shown in the row, and one breadcrumb button per path element. Each
 * button pairs an AddressBarButton with a PopupMenuCustomizer that fills its popup when called,
 * and menu items navigate either by restoring a history item or by calling setLocation on the
 * bar's NavigationContext. Breadcrumb popups get their entries from DocumentLocationMenuGenerator,
 * which reads a UiFileList either on a new thread or inline. DocumentLocationToMenuItemConverter
 * turns each entry into a menu item. getBreadcrumbLabel shortens the label of a lone breadcrumb
 * with an ellipsis until the row fits the parent's width.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.fileutils.UIFileUtils;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mlwidgets.explorer.util.MenuUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class AddressBarButtonUtils
{
    private AddressBarButtonUtils()
    {
    }
    
    /**
     * Creates the down-arrow button listing restorable history items; the customizer reads
     * addressBar.getHistory() each time it runs, so the menu reflects the history at that moment
     * rather than when the button was built.
     */
    static AddressBarButton createHistoryButton(final JComponent parent, final AddressBar addressBar)
    {
        AddressBarButton button = new AddressBarButton(addressBar,
            AddressBarIcon.getDownArrow(),
            parent,
            false,
            new PopupMenuCustomizer()
            {
                public void customize(JPopupMenu popupMenu)
                {
                    List<MJMenuItem> items = new LinkedList<MJMenuItem>();
                    
                    // One menu entry per restorable item, in the order getRestorableItems returns
                    // them.
                    for (final NavigationHistory.HistoryItem item : addressBar.getHistory().getRestorableItems()) {
                        final String name = item.toString();

                        final MJMenuItem menuItem = new CopyableMenuItem(name);

                        // The item only offers a display string, so its icon is found by mapping
                        // that string through i18nFix_mapFriendlyPathToRealPath and building a
                        // FileLocation from the result.
                        String realPathString = MacEncodingBugWorkaround.i18nFix_mapFriendlyPathToRealPath(name);

                        menuItem.setIcon(MacEncodingBugWorkaround.getIconUsingPath(new FileLocation(realPathString)));

                        menuItem.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                try {
                                    item.restore();
                                }
                                catch (InvalidLocationException x) {
                                    // Restoring throws InvalidLocationException when the stored
                                    // location can no longer be entered; the warning dialog is
                                    // posted with invokeLater so it opens after the menu action
                                    // returns instead of inside it.
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run()
                                        {
                                            MJOptionPane.showMessageDialog(parent,
                                             MessageFormat.
                                         format(ExplorerResources.getString("changedir.error"),
                                                "'" + item.toString() + "'"),
                                                 ExplorerResources.getString("changedir.error.title"),
                                                 MJOptionPane.WARNING_MESSAGE);
                                        }
                                    });
                                }
                            }
                        });

                        items.add(menuItem);
                    }

                    // The menu width is the parent's width less 6 pixels.
                    MenuUtils.createScrollingMenu(parent, popupMenu, items, parent.getWidth() - 6, false);
                }
            });

        button.getComponent().setName("HistoryButton");
        return button;
    }
    
    /**
     * Creates the left-arrow button shown when leading path elements are left out of the row;
     * location is the deepest hidden element, and the popup lists it and then each ancestor up to
     * the root, nearest first.
     */
    static AddressBarButton createPathExtensionButton(final JComponent parent,
                                                             final AddressBar addressBar,
                                                             final FileLocation location)
    {
        AddressBarButton button = new AddressBarButton(addressBar,
            AddressBarIcon.getLeftArrow(),     
            new PopupMenuCustomizer()
            {
                public void customize(JPopupMenu popupMenu)
                {
                    final NavigationContext context = addressBar.getContext();
                    
                    final List<MJMenuItem> items = new LinkedList<MJMenuItem>();
                    // Walks upward with getParent until it returns null; for a hidden /a/b/c the
                    // items come out as c, b, a.
                    FileLocation parentLocation = location;
                    while (parentLocation != null) {
                        String parentName = addressBar.getContext().getSystem().decodeName(parentLocation.getName());

                        // Elements whose decoded name is empty, such as a nameless root, get no
                        // item, but the walk still goes on to their parents.
                        if (parentName.length() > 0) {
                            MJMenuItem item = new CopyableMenuItem(parentName);
                            item.setIcon(UiFileSystemUtils.getIconEvenIfNonExistent(context.getSystem(),
                                                                                                     parentLocation, 
                                                                                                     context.getExtensions()));
                            // parentLocation changes on every pass, so the listener captures this
                            // final copy to navigate to this pass's element.
                            final FileLocation target = parentLocation;
                            items.add(item);
                            item.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    try {
                                        addressBar.getContext().setLocation(target);
                                    }
                                    catch (InvalidLocationException x) {
                                    }
                                }                            
                            });
                        }

                        parentLocation = parentLocation.getParent();
                    }

                    MenuUtils.createScrollingMenu(parent, popupMenu, items);
                }                        
            });
        
        button.getComponent().setName("PathPrefixExtensionButton");
        return button;
    }
    
    /**
     * An IOException while checking for subfolders counts as having none, so the breadcrumb shows
     * no arrows instead of failing.
     */
    private static boolean hasFolders(FileList list)
    {
        try {
            return list.hasFolders();
        }
        catch (IOException iox) {
            return false;
        }
    }
    
    /**
     * Creates one breadcrumb button for location. nextLocation is the following visible element,
     * or null for the last. truncateName allows the label to be shortened. forceHasChildren keeps
     * the arrows even without subfolders, which calculateVisiblePath uses so that it measures the
     * widest form. Clicking the label navigates to location; the arrow opens a menu of its
     * children.
     */
    static AddressBarButton createBreadcrumbButton(final JComponent parent,
                                                          final AddressBar addressBar,
                                                          final FileLocation[] visiblePath,
                                                          final FileLocation location,
                                                          final FileLocation nextLocation,
                                                          final boolean truncateName,
                                                          final boolean forceHasChildren)
    {
        final NavigationContext context = addressBar.getContext();
        // Arrows are dropped only for the last element (nextLocation null), and only when the
        // context is searching or the context's current list has no folders; any element followed
        // by another keeps them.
        final boolean empty = !forceHasChildren &&
                nextLocation == null && (addressBar.getContext().isSearching() ||
                                         !hasFolders(context.getList()));
        
        final String name = addressBar.getContext().getSystem().decodeName(location.getName());        
        // An empty decoded name never gets a label, and the root gets one only when the bar shows
        // the root; a button without a label does nothing on click.
        final boolean hasLabel = name.length() > 0 && (
            !location.equals(FileLocation.ROOT) ||
            addressBar.isRootVisible());      

        AddressBarButton button = new AddressBarButton(addressBar,
            (hasLabel ? getBreadcrumbLabel(parent, addressBar, visiblePath, location, truncateName) : null),  
            empty ? null : AddressBarIcon.getDownArrow(), 
            empty ? null : AddressBarIcon.getRightArrow(),
            true,                 
            new Runnable()
            {               
                public void run()
                {
                    try {
                        if (hasLabel){
                            // The path string goes through i18nFix_mapFriendlyPathToRealPath and
                            // is rebuilt as a FileLocation before it is handed to setLocation.
                            final FileLocation fileLocation = new FileLocation(
                                    MacEncodingBugWorkaround.i18nFix_mapFriendlyPathToRealPath(location.toString()));
                            context.setLocation(fileLocation);
                        }
                    }
                    catch (InvalidLocationException x) {
                    }
                }                     
            },
            new PopupMenuCustomizer()
            {
                public void customize(final JPopupMenu popupMenu)
                {
                    // A new generator is built each time the popup is filled, so every opening
                    // reads a fresh listing of location.
                    final DocumentLocationMenuGenerator generator =
                            new DocumentLocationMenuGenerator(addressBar, location);
                    
                    // nextLocation's parent is ROOT when this button stands for the root, and in
                    // that case showRoots is passed on to the scrolling menu.
                    final boolean showRoots = nextLocation != null &&
                            nextLocation.getParent().equals(FileLocation.ROOT); 
                                      
                    // A null comparator keeps the order in which the generator delivers entries;
                    // the converter bolds nextLocation so the branch on the current path stands
                    // out.
                    MenuUtils.createScrollingMenu(addressBar.getComponent(), popupMenu,
                                                  generator,
                                                  !addressBar.isSortedAlphabetically() ?
                                                  null : new AlphabeticalComparator(), 
                                                  new DocumentLocationToMenuItemConverter(addressBar, nextLocation, generator),
                                                  0, showRoots);
                    popupMenu.setName("ScrollingMenuItemList");
                }                        
            }); 
        
        // The name carries the decoded element name, e.g. "PathComponentButton_src" for a folder
        // named src.
        button.getComponent().setName("PathComponentButton_" + name);
        return button;
    }
    
    /**
     * For URL locations the DISPLAY_NAME decoration replaces the decoded name, with the full URL
     * string as fallback when it is null; an IOException keeps the decoded name.
     */
    private static String getBreadcrumbLabel(final JComponent parent,
                                             final AddressBar addressBar,
                                             final FileLocation[] visiblePath,
                                             final FileLocation location,
                                             final boolean truncate)
    {
        String defaultName = addressBar.getContext().getSystem().decodeName(location.getName());
        
        if (location.isUrl()) {
            try {
                FileSystemEntry entry = addressBar.getContext().getSystem().getEntry(location);
                defaultName = UiFileSystemUtils.getDecorationSynchronously(entry,
                                                                                 CoreFileDecoration.DISPLAY_NAME,
                                                                                 addressBar.getContext().getExtensions());
                if (defaultName == null) {
                    defaultName = location.toString();
                }
            }
            catch (IOException iox) {
            }
        }
        
        // Shortening happens only when it is requested and the visible path has one element; with
        // truncate false visiblePath is never read, so it may be null.
        if (!truncate || visiblePath.length > 1) {
            return defaultName;
        }
        
        Icon friendlyMapping = MacEncodingBugWorkaround.getIconUsingPath(addressBar.getContext().getLocation());
        
        // Estimates the rest of the row by measuring throwaway components: the current-location
        // icon, an extension button, a right arrow and a history button, plus 18 pixels.
        int extraWidth = (int)(new MJLabel(friendlyMapping).getPreferredSize().getWidth() +
            createPathExtensionButton(parent, addressBar, location).getComponent().getPreferredSize().getWidth() +
            new MJLabel(AddressBarIcon.getRightArrow()).getPreferredSize().getWidth() +
            createHistoryButton(parent, addressBar).getComponent().getPreferredSize().getWidth()) + 
            18;
        
        int nameWidth = (int)new MJLabel(defaultName, false).getPreferredSize().getWidth();
        
        String name = defaultName;
        
        // Each pass cuts one more trailing character, starting at 4, and appends "...". For
        // "Documents" (9 chars) this gives "Docum..." and then "Docu...", stopping once the width
        // fits or at i = 8 ("D..."). Names of 4 characters or fewer are never cut.
        for (int i = 4; i < defaultName.length() && nameWidth + extraWidth > parent.getWidth(); i++) {
            name = defaultName.substring(0, defaultName.length() - i) + "...";
            nameWidth = (int)new MJLabel(name, false).getPreferredSize().
                                                        getWidth();
        }
        
        return name;
    }
    
    /**
     * Supplies a breadcrumb popup's entries and icons. The constructor opens location's file list,
     * run streams its entries into a receiver, and convert provides each entry's icon.
     */
    private static class DocumentLocationMenuGenerator implements ParameterRunnable<AsyncReceiver<FileSystemEntry>>,
                                                                  Converter<FileLocation, Icon>
    {
        private final AddressBar fAddressBar;
        private final UiFileList fList;
        
        DocumentLocationMenuGenerator(AddressBar addressBar, FileLocation location)
        {
            fAddressBar = addressBar; 

            FileList list = null;

            // The path string is mapped through i18nFix_mapFriendlyPathToRealPath before the list
            // is requested; on IOException list stays null.
            String realLocationString = MacEncodingBugWorkaround.i18nFix_mapFriendlyPathToRealPath(location.toString());
            FileLocation realLocation = new FileLocation(realLocationString); 
            try {
                list = fAddressBar.getContext().getSystem().getList(new FileLocation(realLocation.toString()));
            }
            catch (IOException iox) {
            }
            
            // Wraps the list with the bar's request queue and refresh daemon so that reading goes
            // through them.
            fList = new UiFileList(fAddressBar.getRequestQueue(),
                                   list,
                                   false,
                                   true,
                                   fAddressBar.getRefreshDaemon());
        }
        
        public Icon convert(FileLocation location)
        {
            return MacEncodingBugWorkaround.getFriendlyIconUsingSubfolderAPI(location);
        }
        
        /**
         * Each entry read from fList is passed to argReceiver, and the receiver's boolean result
         * is returned to the reader.
         */
        public void run(final AsyncReceiver<FileSystemEntry> argReceiver)
        {
            Runnable loader = new Runnable()
            {
                public void run()
                {           
                    fList.addCompletionListener(new Runnable() 
                    {
                         public void run()
                         {
                         }
                    });                         
                    
                    fList.read(new AsyncReceiver<FileSystemEntry>()
                    {
                        public boolean receive(FileSystemEntry x)
                        {
                            return argReceiver.receive(x);
                        }                        
                    });
                }
            };
            
            // Reads on a new thread when the context supports asynchronous access; otherwise reads
            // inline on the caller's thread.
            if (fAddressBar.getContext().supportsAsyncFileSystemAccess()) {
                (new Thread(loader)).start();
            }
            else {
                loader.run();
            }
        }
    }
    
    /**
     * Builds one CopyableMenuItem per entry, with the decoded name as its label, the icon from
     * fIconRetriever, and an action that navigates to the entry.
     */
    private static class DocumentLocationToMenuItemConverter implements Converter<FileSystemEntry, MJMenuItem>
    {
        private final AddressBar fAddressBar;
        private final FileLocation fLocationToHighlight;
        private final Converter<FileLocation, Icon> fIconRetriever;
        
        DocumentLocationToMenuItemConverter(AddressBar addressBar,
                                            FileLocation locationToHighlight,
                                            Converter<FileLocation, Icon> iconRetriever)
        {
            fAddressBar = addressBar;
            fLocationToHighlight = locationToHighlight;
            fIconRetriever = iconRetriever;
        }
        
        public MJMenuItem convert(final FileSystemEntry x)
        {
            Icon icon = fIconRetriever.convert(x.getLocation());
            

            MJMenuItem temp = new CopyableMenuItem(fAddressBar.getContext().getSystem().decodeName(x.getName()));
            final MJMenuItem item = temp;
            
            
            
            item.setIcon(icon);
            
            // A null highlight, as for the last breadcrumb, leaves every item in the plain font.
            if (fLocationToHighlight != null) {
                if (x.getLocation().equals(fLocationToHighlight)) {
                    item.setFont(item.getFont().deriveFont(Font.BOLD));
                }
            }

            item.addActionListener(new ActionListener()
            {            
                public void actionPerformed(ActionEvent e)
                {
                    try {
                        fAddressBar.getContext().setLocation(x.getLocation());
                    }
                    catch (InvalidLocationException ex) {   
                    }
                }
            });
            
            return item;
        }
    }
    
    /**
     * Compares the raw entry names with compareFileNamesForDisplay, not the decoded labels.
     */
    private static class AlphabeticalComparator implements Comparator<FileSystemEntry>
    {
        public int compare(FileSystemEntry x, FileSystemEntry y)
        {
            return UIFileUtils.compareFileNamesForDisplay(x.getName(), y.getName());
        }
    }
    
    /**
     * toString returns the visible label text instead of the default component description.
     */
    private static class CopyableMenuItem extends MJMenuItem
    {
        CopyableMenuItem(String text)
        {
            super(text, false);
        }
        
        public String toString()
        {
            return getText();
        }
    }
}
