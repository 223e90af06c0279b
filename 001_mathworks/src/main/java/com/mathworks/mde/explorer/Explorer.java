/*
 * Builds the Current Folder panel: a navigation context over a virtual file system, shared by a
 * file table, an address bar in a tool bar, and a detail area split below the table. getInstance
 * makes one panel at the engine's current folder. followEngineFolder ties the engine's folder and
 * the context together in both directions, and fFollowingEngine keeps an engine-driven move from
 * being written back to the engine. Table selection drives showDetails, whose asynchronous lookups
 * are dropped once the selection has moved on. borrowToolbar and returnToolbar move the tool bar
 * out of the panel and back.
 */
package com.mathworks.mde.explorer;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlwidgets.explorer.SourceControlManager;
import com.mathworks.mlwidgets.explorer.extensions.basic.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.model.table.DateColumn;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.IconColumn;
import com.mathworks.mlwidgets.explorer.model.table.NameColumn;
import com.mathworks.mlwidgets.explorer.model.table.SizeColumn;
import com.mathworks.mlwidgets.explorer.model.table.TypeColumn;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBar;
import com.mathworks.mlwidgets.explorer.widgets.address.AddressBarMode;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Current Folder tool of the desktop: the address bar, where a folder can be typed, with its file search (its tool bar, which the desktop may
 * borrow to show below the toolstrip) above the table of the current folder's files. The folder
 * follows the engine's current folder, and navigating in the tool changes the engine's; the
 * source-control plug-in checks each folder the tool shows.
 */
public final class Explorer extends MJPanel {
    /**
     * Static slot held apart from the panel; in this class it is read only through the getter.
     */
    private static DesktopExplorerAdapter sDesktopExplorerAdapter;
    /**
     * Guarded by the synchronized getInstance, so two threads asking at once still get one panel.
     */
    private static Explorer sInstance;

    /**
     * One location shared by the table, address bar, expansion provider and transfer handler, so a
     * move made through any of them shows in all.
     */
    private final NavigationContext fContext;
    private final FileTable fTable;
    private final AddressBar fAddressBar;
    private final JToolBar fToolbar;
    /**
     * Kept so showDetails can ask for an entry's description and detail panel after construction.
     */
    private final FileSystemExpansionProvider fProvider;
    private final MJPanel fDetails = new MJPanel(new BorderLayout());
    private final MJLabel fDetailHeader = new MJLabel();
    /**
     * The component now in the centre of fDetails; setDetailComponent removes it before adding the
     * next.
     */
    private JComponent fDetailComponent;
    /**
     * The entry showDetails was last given; asynchronous callbacks compare against it by identity
     * to drop stale results.
     */
    private FileSystemEntry fDetailEntry;
    /**
     * True while the desktop holds the tool bar; it keeps borrow and return from removing or
     * adding it twice.
     */
    private boolean fToolbarBorrowed;
    /**
     * True only while the engine's folder is being applied to the context, so the navigation
     * listener does not call setCWD back.
     */
    private boolean fFollowingEngine;

    /** The desktop that shows the tool; set by the desktop before the tool is made. */
    public static void setDesktopExplorerAdapter(DesktopExplorerAdapter adapter) {
        sDesktopExplorerAdapter = adapter;
    }

    public static DesktopExplorerAdapter getDesktopExplorerAdapter() {
        return sDesktopExplorerAdapter;
    }

    /** The one Current Folder tool, made the first time it is asked for. */
    public static synchronized Explorer getInstance() {
        if (sInstance == null) {
            sInstance = new Explorer(new File(MatlabPath.getCWD()));
        }
        return sInstance;
    }

    Explorer(File initialFolder) {
        super(new BorderLayout());
        setName("Current Folder");
        VirtualFileSystem system = new VirtualFileSystem();
        // Auto-mounters are registered before the context exists, so they already apply to the
        // first location.
        for (com.mathworks.matlab.api.explorer.AutoMounter mounter : ExplorerExtensionRegistry.getInstance().getAutoMounters()) {
            system.addAutoMounter(mounter);
        }
        try {
            fContext = new NavigationContext(system, ExplorerExtensionRegistry.getInstance(),
                    new FileLocation(initialFolder.getAbsoluteFile()));
        } catch (InvalidLocationException e) {
            // The exception leaves the constructor, so getInstance does not assign sInstance and
            // the next call tries again.
            throw new IllegalStateException("The current folder cannot be listed: " + initialFolder, e);
        }

        FileSystemExpansionProvider provider = new FileSystemExpansionProvider(fContext);
        fProvider = provider;
        List<GroupingTableColumn<FileSystemEntry>> columns = new ArrayList<GroupingTableColumn<FileSystemEntry>>();
        columns.add(new IconColumn(provider).getColumn());
        columns.add(new NameColumn(provider).getColumn());
        columns.add(new SizeColumn(provider).getColumn());
        columns.add(new DateColumn(provider).getColumn());
        columns.add(new TypeColumn(provider).getColumn());
        // The source-control plug-in's status column is offered, shown only when the user asks.
        SourceControlManager.initSourceControlManager();
        // The visible list is copied before the status column is added: that column can be chosen
        // but starts hidden.
        List<GroupingTableColumn<FileSystemEntry>> visible = new ArrayList<GroupingTableColumn<FileSystemEntry>>(columns);
        columns.add(SourceControlManager.getStatusColumn());
        GroupingTableConfiguration<FileSystemEntry> configuration =
                new GroupingTableConfiguration<FileSystemEntry>(columns, visible);
        configuration.addExpansionProvider(provider);
        // Sorted by name, ascending, because descending is FALSE.
        configuration.setSortColumnAndDescending(configuration.getColumnByKey("name"), Boolean.FALSE);

        final WorkMonitor monitor = new WorkMonitor();
        // The runnable reads the context's location when it runs, so Find Files opens on the
        // folder current at that moment, not the initial one.
        fTable = new FileTable(fContext, monitor, new Runnable() {
            public void run() {
                FindFilesLauncher.launch(fContext.getLocation().toFile().getPath());
            }
        }, configuration);
        List<ActionProvider> providers = ExplorerExtensionRegistry.getInstance().getActionProviders();
        fTable.setActionManager(new ActionManager("Explorer", fTable, providers));
        // One handler serves as both the send and the receive side of the table's transfers.
        FileTransferHandler transferHandler = new FileTransferHandler(fContext);
        fTable.addSendHandler(transferHandler);
        fTable.addReceiveHandler(transferHandler);
        SourceControlManager.setConfiguration(configuration, fTable, null);
        // Only the first folder is checked here; later folders are checked by the navigation
        // listener in followEngineFolder.
        SourceControlManager.checkForSourceControl(initialFolder.getAbsoluteFile());

        fAddressBar = new AddressBar(fContext, new NavigationHistory(fContext, 10), monitor,
                Arrays.asList(AddressBarMode.BREADCRUMB_MODE, AddressBarMode.SEARCH_MODE, AddressBarMode.LOCATION_TYPING_MODE), null);
        // Each change of the search text either restarts the search or, when the text is cleared,
        // ends it.
        fAddressBar.addSearchTextListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                search(fAddressBar.getSearchText());
            }
        });
        fToolbar = new MJToolBar();
        fToolbar.setFloatable(false);
        fToolbar.setName("Current Folder Tool Bar");
        fToolbar.add(fAddressBar.getComponent());

        add(fToolbar, BorderLayout.NORTH);
        fDetails.add(fDetailHeader, BorderLayout.NORTH);
        MJSplitPane split = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, new MJScrollPane(fTable), fDetails);
        // The table takes 70% of any extra height: a 100-pixel gain gives 70 pixels to the table
        // and 30 to the details.
        split.setResizeWeight(0.7);
        add(split, BorderLayout.CENTER);
        // Fills the detail area with the no-selection text before anything is selected.
        showDetails(null);
        fTable.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            public void valueChanged(List<FileSystemEntry> selectedItems) {
                // With none or several items selected, null is passed, so the no-selection text
                // shows.
                showDetails(selectedItems.size() == 1 ? selectedItems.get(0) : null);
            }
        });

        // Runs last, after fContext and the table exist, because both listeners use the context.
        followEngineFolder();
    }

    /** Keeps the tool and the engine on the same folder, whichever of them changes it. */
    private void followEngineFolder() {
        // The action listener moves its work to the event dispatch thread before it touches the
        // context.
        MatlabPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        FileLocation engineFolder = new FileLocation(new File(MatlabPath.getCWD()).getAbsoluteFile());
                        // Compares locations first, so a change that already matches the tool
                        // causes no navigation.
                        if (!engineFolder.equals(fContext.getLocation())) {
                            try {
                                // Set in a try with a finally, so an InvalidLocationException
                                // still clears the flag.
                                fFollowingEngine = true;
                                fContext.setLocation(engineFolder);
                            } catch (InvalidLocationException ignored) {
                                // A folder that cannot be listed leaves the tool where it is.
                            } finally {
                                fFollowingEngine = false;
                            }
                        }
                    }
                });
            }
        });
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                // Every navigation, whether from the engine or the user, has the new folder
                // checked for source control.
                SourceControlManager.checkForSourceControl(newLocation.toFile());
                // Only a user-driven move to a folder other than the engine's changes the engine's
                // folder; equal folders skip the call.
                if (!fFollowingEngine && !newLocation.equals(new FileLocation(new File(MatlabPath.getCWD()).getAbsoluteFile()))) {
                    MatlabPath.setCWD(newLocation.toString());
                }
            }

            // Search events need nothing here.
            public void searchStarted(SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    /** Lists the files of the current folder and its subfolders that match the text typed in the address bar's search; no text ends the search. */
    private void search(String text) {
        try {
            // Null or empty text ends the search: clearing the field to "" calls endSearch.
            if (text == null || text.isEmpty()) {
                fContext.endSearch();
            } else {
                // The predicate accepts every folder, so the search descends into all subfolders.
                fContext.search(new SearchCriteria(text), new Predicate<FileSystemEntry>() {
                    public boolean accept(FileSystemEntry folder) {
                        return true;
                    }
                });
            }
        } catch (InvalidLocationException ignored) {
            // A folder that cannot be searched leaves the table as it is.
        }
    }

    /** Shows the file's name and description and its detail panel (an .m file's help, a MAT-file's variables) below the table. */
    private void showDetails(final FileSystemEntry entry) {
        // Recorded first, so callbacks still pending for the previous entry no longer match.
        fDetailEntry = entry;
        // A placeholder shows at once: the no-selection text for null, the no-details text
        // otherwise, until a detail panel arrives.
        setDetailComponent(new MJLabel(ExplorerResources.getString(entry == null ? "detailviewer.noselection" : "detailviewer.nodetails")));
        fDetailHeader.setText(entry == null ? ExplorerResources.getString("detailviewer.header.default") : entry.getName());
        // With the area hidden no lookups run; setShowingDetails calls this again once the area is
        // shown.
        if (entry == null || !fDetails.isVisible()) {
            return;
        }
        fProvider.getDecorationAsynchronously(entry, CoreFileDecoration.DESCRIPTION, new ParameterRunnable<String>() {
            public void run(final String description) {
                // The result may come off the event thread, so the update is moved onto it before
                // the check.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // If A is selected and then B, A's late description fails this identity
                        // check and is dropped; an empty description leaves the name alone.
                        if (entry == fDetailEntry && description != null && !description.isEmpty()) {
                            fDetailHeader.setText(entry.getName() + ": " + description);
                        }
                    }
                });
            }
        });
        fProvider.getDecorationAsynchronously(entry, CoreFileDecoration.DETAIL_PANEL, new ParameterRunnable<DetailPanel>() {
            public void run(final DetailPanel panel) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A null panel or a panel without a component leaves the placeholder label
                        // in place.
                        if (entry == fDetailEntry && panel != null && panel.getComponent() != null) {
                            setDetailComponent(panel.getComponent());
                        }
                    }
                });
            }
        });
    }

    private void setDetailComponent(JComponent component) {
        // The old component is removed first, so the centre of fDetails holds one component.
        if (fDetailComponent != null) {
            fDetails.remove(fDetailComponent);
        }
        fDetailComponent = component;
        fDetails.add(component, BorderLayout.CENTER);
        // Revalidate and repaint make the swapped component lay out and show without waiting for
        // another event.
        fDetails.revalidate();
        fDetails.repaint();
    }

    public boolean isShowingDetails() {
        return fDetails.isVisible();
    }

    /** Shows or hides the detail area below the table (the context menu's Show Details). */
    public void setShowingDetails(boolean show) {
        fDetails.setVisible(show);
        // Rerunning showDetails with the current selection starts the lookups that were skipped
        // while the area was hidden.
        List<FileSystemEntry> selected = fTable.getSelectedItems();
        showDetails(selected.size() == 1 ? selected.get(0) : null);
        revalidate();
    }

    public NavigationContext getContext() {
        return fContext;
    }

    public FileTable getTable() {
        return fTable;
    }

    /** Hands the address bar's tool bar to the desktop, which shows it elsewhere until it is returned. */
    public JToolBar borrowToolbar() {
        // Only the first borrow removes the tool bar; repeated calls return the same one
        // unchanged.
        if (!fToolbarBorrowed) {
            remove(fToolbar);
            fToolbarBorrowed = true;
            revalidate();
            repaint();
        }
        return fToolbar;
    }

    /** Takes the tool bar back from the desktop. */
    public void returnToolbar() {
        // Does nothing unless the tool bar is out, so it is never added twice.
        if (fToolbarBorrowed) {
            add(fToolbar, BorderLayout.NORTH);
            fToolbarBorrowed = false;
            revalidate();
            repaint();
        }
    }
}
