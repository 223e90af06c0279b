/*
 * Builds a Swing address bar for a file explorer that shows the current location through one of
 * several interchangeable mode components, kept in a map keyed by mode, and swaps which one is
 * visible when the mode changes. Navigation changes, search start and end, and background work
 * reported by the work monitor all fan out to every mode component through
 * fireDataChangeNotification; resizes fan out through fireResizeNotification. Mode switches run on
 * the event dispatch thread, update the optional search button's icon and tooltip, and then notify
 * registered change listeners. A background EmptyPoller task is tied to the panel's display
 * lifecycle: it stops when the panel is removed and starts again when the panel is added back.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.util.ExecutorServiceFactory;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.WorkMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Not a component itself: callers embed the panel from getComponent(). Every public mode change
 * ends in the private three-argument setMode.
 */
public final class AddressBar {

    /**
     * Supplies the current location, whether file system access is asynchronous, the refresh
     * daemon and navigation events.
     */
    private final NavigationContext fContext;
    /**
     * Outer panel that carries the padding border and, when search is supported, the search button
     * beside the main panel.
     */
    private final MJPanel fComponent;
    /**
     * Holds only the active mode's component, in its BorderLayout centre.
     */
    private final MJPanel fMainComponent;
    private final SearchButton fSearchButton;
    private final WorkMonitor fWorkMonitor;
    private final NavigationHistory fHistory;

    private final PopupMenuCustomizer fContextMenuCustomizer;

    /**
     * LinkedHashMap keeps the order of supportedModes, so getDefaultMode's fallback is the first
     * mode listed.
     */
    private final Map<AddressBarMode, AddressBarModeComponent> fModeComponents;
    private final MulticastChangeListener fListeners;

    private final RequestQueue fRequestQueue;

    /**
     * Null until the first setMode runnable has run.
     */
    private AddressBarMode fMode;

    private boolean fSortedAlphabetically = true;
    private boolean fRootVisible = true;

    private JPopupMenu fCurrentMenu; // The popup menu currently associated with this address bar

    /**
     * Replaced by each startEmptyPoller call; removeNotify shuts down whichever instance is
     * current.
     */
    private ScheduledExecutorService fEmptyPoller;
    private GlobalEventListener fEmptyPollerShutdownListener;

    /**
     * Uses a navigation history limited to 10 entries.
     */
    public AddressBar(NavigationContext argContext) {
        this(argContext, 10);
    }

    /**
     * Builds a bar that supports only breadcrumb mode and has no context menu customizer.
     */
    public AddressBar(NavigationContext argContext, int historySizeLimit) {
        this(argContext,
             new NavigationHistory(argContext, historySizeLimit),
             new WorkMonitor(),
             Arrays.asList(AddressBarMode.BREADCRUMB_MODE),
             null);
    }

    /**
     * supportedModes must not be empty: getDefaultMode calls iterator().next() on the mode keys,
     * which throws NoSuchElementException for an empty map. A null workMonitor is replaced by a
     * new one.
     */
    public AddressBar(NavigationContext context,
                       NavigationHistory history,
                       WorkMonitor workMonitor,
                       List<AddressBarMode> supportedModes,
                       PopupMenuCustomizer contextMenuCustomizer) {

        fContext = context;
        fContextMenuCustomizer = contextMenuCustomizer;

        fListeners = new MulticastChangeListener();
        // With asynchronous file system access, requests go to a dedicated background queue;
        // otherwise they run on the event dispatch thread queue.
        fRequestQueue = context.supportsAsyncFileSystemAccess() ? new RequestQueue("AddressBar request queue") : RequestQueue.EDT;

        fComponent = new MJPanel(){
            @Override
            public void addNotify() {
                super.addNotify();
                // Each time the panel is shown it returns to the default mode, even if a different
                // mode was active before it was removed.
                setMode(getDefaultMode());
                // A bar shown again after removeNotify polls again.
                if (fEmptyPoller.isShutdown()) {
                    startEmptyPoller();
                }
            }

            @Override
            public void removeNotify() {
                super.removeNotify();
                // A bar taken off the screen stops its poller, so a discarded bar leaves no thread
                // behind and is not kept reachable.
                fEmptyPoller.shutdown();
                GlobalEventManager.removeListener("shutdown", fEmptyPollerShutdownListener);
            }

            @Override
            public Dimension getMaximumSize() {
                // Keeps the normal maximum width but caps the height at the preferred height, so
                // layouts that honour maximum size do not stretch the bar vertically.
                return new Dimension((int)super.getMaximumSize().getWidth(), (int)getPreferredSize().getHeight());
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(calculatePreferredWidth(), super.getPreferredSize().height);
            }

            // Adds the rendered width of the full location text, the search button's width, and 50
            // pixels per path element. Example: text 200 px wide, a 20 px button and a
            // three-element path give 200 + 20 + 150 = 370.
            private int calculatePreferredWidth() {
                String location = fContext.getLocation().toString();

                Dimension d = FontUtils.getTextSize(fComponent.getFont(), location);

                int pathLength = getPath().length;
                // A one-element path is counted as two, so a root location still gets 100 pixels
                // of slack.
                if (pathLength == 1) {
                    pathLength++;
                }

                int searchButtonWidth = 0;
                // Null when search mode is not supported, in which case no button width is added.
                if (fSearchButton != null) {
                    searchButtonWidth = fSearchButton.getComponent().getPreferredSize().width;
                }

                return d.width + searchButtonWidth + 50 * pathLength;
            }
        };

        fMainComponent = new MJPanel(new BorderLayout(0, 0));

        if (supportedModes.contains(AddressBarMode.SEARCH_MODE)) {
            // The button toggles between search mode and the default mode.
            fSearchButton = new SearchButton(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon(), new Runnable() {
                public void run() {
                    if (getMode().equals(AddressBarMode.SEARCH_MODE)) {
                        setMode(getDefaultMode());
                    } else {
                        setMode(AddressBarMode.SEARCH_MODE);
                    }
                }
            });

            // The first column grows to fill the space; the second keeps the button's preferred
            // width.
            fComponent.setLayout(new FormLayout("fill:d:grow, p", "fill:p:grow"));
            CellConstraints constraints = new CellConstraints();
            fComponent.add(fMainComponent, constraints.xy(1, 1));
            fComponent.add(fSearchButton.getComponent(), constraints.xy(2, 1));
        } else {
            fSearchButton = null;
            fComponent.setLayout(new BorderLayout(0, 0));
            fComponent.add(fMainComponent, BorderLayout.CENTER);
        }

        fComponent.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Does nothing when typing mode is not among the supported modes.
                setModeIfSupported(AddressBarMode.LOCATION_TYPING_MODE);
            }
        });
        // A breadcrumb-only bar gets a background halfway or more between the inactive and normal
        // text-field backgrounds, and a border blended from the window border colour toward the
        // text-field background.
        if(supportedModes.size() == 1 && supportedModes.contains(AddressBarMode.BREADCRUMB_MODE)){
            fMainComponent.setBackground(getBrighterColor(UIManager.getColor("TextField.inactiveBackground"),
                                                          UIManager.getColor("TextField.background"),
                                                          getBackgroundFactor()));
            fMainComponent.setBorder(new LineBorder(getBrighterColor(UIManager.getColor("windowBorder"),
                                                                     UIManager.getColor("TextField.background"),
                                                                     getBorderFactor())));
        } else {
            fMainComponent.setBackground(new MJTextField().getBackground());
            fMainComponent.setBorder(new LineBorder(new Color(190,190,192)));
        }

        // Adds 3 pixels of padding on the left and right and paints them in the "control" colour,
        // so the gap matches the surrounding panel rather than the bar's background.
        Border extraSpace = new AbstractBorder(){
            
            public Insets getBorderInsets(Component c) {
                return new Insets(0, 3, 0, 3);
            }

            @Override
            public boolean isBorderOpaque(){
                return true;
            }
            
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("control"));
                // Each pass draws one vertical line at x + i on the left and one at width - i - 1
                // on the right, covering both 3-pixel insets.
                for(int i = 0; i < 3; i++){
                    g.drawLine(x + i, y, x + i, (height - 1));
                    g.drawLine(width - i - 1, y, width - i - 1, (height - 1));
                }
                g.setColor(oldColor);
            }                
        };

        fComponent.setBorder(extraSpace);

        fHistory = history;
        fWorkMonitor = (workMonitor == null) ? new WorkMonitor() : workMonitor;

        fModeComponents = new LinkedHashMap<AddressBarMode, AddressBarModeComponent>();
        // fHistory and fWorkMonitor are already assigned here, so a mode component that reads them
        // through this bar while it is being created sees them.
        for (AddressBarMode mode : supportedModes) {
            fModeComponents.put(mode, mode.createComponent(this));
        }

        // Runs through the event dispatch thread helper, so fMode is set only once that runnable
        // has executed.
        setMode(getDefaultMode());

        // The poller starts here, before the panel is ever shown; addNotify restarts it only after
        // a shutdown, so the first display does not start a second one.
        startEmptyPoller();

        setupNotifications();
    }

    private void startEmptyPoller() {
        // Polls directory emptiness every 3 seconds. The poller stops when the bar leaves the
        // screen (removeNotify) or at application shutdown, whichever comes first.
        fEmptyPoller = ExecutorServiceFactory.createScheduledExecutorService("AddressBar directory emptiness poller", new EmptyPoller(this), 3, TimeUnit.SECONDS);
        // The listener is kept so removeNotify can unregister it from the global "shutdown" event.
        fEmptyPollerShutdownListener = addShutdownEventListener(fEmptyPoller);
    }

    /**
     * Registers a listener built around the given executor for the global "shutdown" event and
     * returns it, so the caller can remove it later.
     */
    public static GlobalEventListener addShutdownEventListener(ScheduledExecutorService executorService) {
        GlobalEventListener listener = new GlobalShutdownEventListener(executorService);
        GlobalEventManager.addListener("shutdown", listener);
        return listener;
    }

    /**
     * Returns a queue for use with this AddressBar instance. Outside of asynchronous
     * file system contexts this is the event dispatch thread queue.
     */
    public RequestQueue getRequestQueue() {
        return fRequestQueue;
    }

    public RefreshDaemon getRefreshDaemon() {
        return fContext.getRefreshDaemon();
    }

    /**
     * @return true if the mode is supported, false otherwise.
     */
    public boolean isModeSupported(AddressBarMode mode) {
        return fModeComponents.containsKey(mode);
    }

    private static float getBackgroundFactor() {
        // Windows XP appearance and Linux move the background 80% of the way toward the brighter
        // colour; other platforms move it 50%.
        return (PlatformInfo.isWindowsXPAppearance() || PlatformInfo.isLinux()) ? .8f : 0.5f;
    }

    private static float getBorderFactor() {
        return 0.5f;
    }

    /**
     * Keeps the hue and saturation of color and moves only its brightness toward brightColor's by
     * factor. If either colour is null, color is returned unchanged, which may be null.
     */
    private static Color getBrighterColor(Color color,
                                          Color brightColor,
                                          float factor) {
        if ((color == null) || (brightColor == null)) {
            return color;
        }

        float[] colorHSB = Color.RGBtoHSB(color.getRed(),
                                          color.getGreen(),
                                          color.getBlue(),
                                          null);
        float[] brightHSB = Color.RGBtoHSB(brightColor.getRed(),
                                           brightColor.getGreen(),
                                           brightColor.getBlue(),
                                           null);
        // Example: brightness 0.6, bright brightness 1.0 and factor 0.5 give 0.6 + 0.4 × 0.5 =
        // 0.8.
        colorHSB[2] = colorHSB[2] + (brightHSB[2] - colorHSB[2]) * factor;
        return Color.getHSBColor(colorHSB[0], colorHSB[1], colorHSB[2]);
    }

    public Color getBackground() {
        return fMainComponent.getBackground();
    }

    /**
     * Only stores the reference; nothing in this class shows or hides the menu.
     */
    void setCurrentMenu(JPopupMenu menu) {
        fCurrentMenu = menu;
    }

    public JPopupMenu getCurrentMenu() {
        return fCurrentMenu;
    }

    /**
     * Listeners get a ChangeEvent whose source is this bar, fired after each actual mode change.
     */
    public void addStateChangeListener(ChangeListener listener) {
        fListeners.addChangeListener(listener);
    }

    public void removeStateChangeListener(ChangeListener listener) {
        fListeners.removeChangeListener(listener);
    }

    SearchButton getSearchButton() {
        return fSearchButton;
    }

    private void setupNotifications() {

        // Notify the mode components when resized
        fComponent.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                fireResizeNotification();
            }
        });

        // Update the address bar based on navigation and search events
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation,
                                         FileLocation newLocation) {
                // The old and new locations are not passed on; each callback only makes every mode
                // component run notifyDataChanged.
                fireDataChangeNotification();
            }

            public void searchStarted(SearchCriteria criteria) {
                fireDataChangeNotification();
            }

            public void searchEnded() {
                fireDataChangeNotification();
            }
        });

        // Update the address bar based on activity taking place in the background
        fWorkMonitor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireDataChangeNotification();
            }
        });
    }

    /**
     * Only hides or shows the button; search mode itself stays supported and reachable through
     * setMode.
     */
    public void setSearchEnabled(boolean enabled) {
        if (fSearchButton != null) {
            fSearchButton.getComponent().setVisible(enabled);
        }
    }

    /**
     * This and the other search-text methods throw IllegalStateException when search mode is not
     * supported.
     */
    public void addUpdateTitleListener(TitleChangeListener listener) {
        getSearchComponent().addUpdateTitleListener(listener);
    }

    public void addSearchTextListener(ChangeListener listener) {
        getSearchComponent().addSearchTextListener(listener);
    }

    public void removeSearchTextListener(ChangeListener listener) {
        getSearchComponent().removeSearchTextListener(listener);
    }

    public String getSearchText() {
        return getSearchComponent().getText();
    }

    public void setSearchText(String text) {
        getSearchComponent().setText(text);
    }

    private SearchModeComponent getSearchComponent() {
        if (!fModeComponents.containsKey(AddressBarMode.SEARCH_MODE)) {
            throw new IllegalStateException("Search mode is not supported by this address bar instance.");
        }

        // The cast relies on the search mode's createComponent having produced a
        // SearchModeComponent.
        return (SearchModeComponent) fModeComponents.get(AddressBarMode.SEARCH_MODE);
    }

    public PopupMenuCustomizer getContextMenuCustomizer() {
        return fContextMenuCustomizer;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    /**
     * Each call creates a separate affordance and adds its own listener to the shared work
     * monitor.
     */
    public BusyAffordance createBusyAffordance() {
        final BusyAffordance affordance = new BusyAffordance();
        affordance.getComponent().setName("BusyAffordance");
        
        fWorkMonitor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A null latest task means no work is running, so the affordance stops; otherwise
                // its tooltip shows the task's display name.
                WorkMonitor.Task task = getWorkMonitor().getLatestTask();
                if (task != null) {
                    affordance.getComponent().setToolTipText(task.getDisplayName());
                    affordance.start();
                }
                else {
                    affordance.stop();
                }
            }
        });

        return affordance;
    }

    public NavigationHistory getHistory() {
        return fHistory;
    }

    public NavigationContext getContext() {
        return fContext;
    }

    /**
     * @param sortAlphabetically true if entries should be sorted alphabetically, false otherwise.
     */
    public void setSortedAlphabetically(boolean sortAlphabetically) {
        // Only stored here for readers of isSortedAlphabetically; changing it does not refresh any
        // mode component.
        fSortedAlphabetically = sortAlphabetically;
    }

    /**
     * @param rootVisible The rootVisible to set.
     */
    public void setRootVisible(boolean rootVisible) {
        fRootVisible = rootVisible;
    }

    /**
     * @return true if the root should be visible, false otherwise.
     */
    public boolean isRootVisible() {
        return fRootVisible;
    }

    /**
     * @return true if entries should be sorted alphabetically, false otherwise.
     */
    public boolean isSortedAlphabetically() {
        return fSortedAlphabetically;
    }

    public FileLocation[] getPath() {
        // The stack holds the current location on the bottom and the top-most ancestor on top, so
        // popping yields the path from root to current. Example: a location L with parent P whose
        // parent R has no parent produces [R, P, L].
        Stack<FileLocation> fileLocationStack = createLocationStackFromCurrentLocation();

        FileLocation result[] = new FileLocation[fileLocationStack.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = fileLocationStack.pop();
        }

        return result;
    }

    private Stack<FileLocation> createLocationStackFromCurrentLocation() {
        Stack<FileLocation> fileLocationStack = new Stack<FileLocation>();
        // The location string goes through i18nFix_mapRealPathToFriendlyPath before its ancestors
        // are taken, so the path follows that mapped form rather than the raw location.
        String locationString = MacEncodingBugWorkaround.i18nFix_mapRealPathToFriendlyPath(fContext.getLocation().toString());
        FileLocation friendlyLocation = new FileLocation(locationString);
        // Walking stops at the first location whose getParent() returns null, and that location
        // becomes the first path element.
        for(FileLocation location = friendlyLocation;
                location != null;
                location = location.getParent()) {
            fileLocationStack.push(location);
        }
        return fileLocationStack;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public AddressBarMode getDefaultMode() {
        // Breadcrumb mode wins whenever it is supported; otherwise the first mode in
        // supportedModes order is used.
        return fModeComponents.containsKey(AddressBarMode.BREADCRUMB_MODE) ? AddressBarMode.BREADCRUMB_MODE : fModeComponents.keySet().iterator().next();
    }

    public AddressBarMode getMode() {
        return fMode;
    }

    /**
     * Unsupported modes are ignored here, whereas setMode throws IllegalArgumentException for
     * them.
     */
    public void setModeIfSupported(AddressBarMode mode) {
        if (fModeComponents.keySet().contains(mode)) {
            setMode(mode, (MouseEvent) null);
        }
    }

    public void setModeIfSupported(AddressBarMode mode, MouseEvent event) {
        if (fModeComponents.keySet().contains(mode)) {
            setMode(mode, event);
        }
    }

    public void setMode(AddressBarMode mode) {
        setMode(mode, (MouseEvent) null);
    }

    public void setMode(AddressBarMode mode, MouseEvent event) {
        setMode(mode, event, false);
    }

    public void setMode(AddressBarMode mode, boolean suppressSelectAll) {
        setMode(mode, null, suppressSelectAll);
    }

    /**
     * Sets the tooltip of the label in the breadcrumb component
     *
     * @param text text of the tooltip
     */
    public void setToolTipText(String text) {
        ((BreadcrumbModeComponent) fModeComponents.get(AddressBarMode.BREADCRUMB_MODE)).setToolTipText(text);
    }

    /**
     * All mode changes go through this method, and all of its work runs on the event dispatch
     * thread.
     */
    private void setMode(final AddressBarMode mode, final MouseEvent event, final boolean suppressSelectAll) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Reselecting the current mode returns early, so components are not re-activated
                // and listeners are not notified.
                if (fMode != null && fMode.equals(mode)) {
                    return;
                }

                if (!fModeComponents.keySet().contains(mode)) {
                    throw new IllegalArgumentException("Mode not supported by this AddressBar instance: " + mode);
                }

                fMode = mode;

                // fSearchButton is non-null here, because search mode is supported only when the
                // constructor created the button.
                if (fMode.equals(AddressBarMode.SEARCH_MODE)) {
                    fSearchButton.setIcon(MiscellaneousIcon.CANCEL_15x15.getIcon());
                    fSearchButton.setToolTipText(MessageFormat.format(ExplorerResources.getString("tooltip.stopSearching"), fContext.getLocation().toString()));
                }
                else {
                    if(fSearchButton != null){
                        fSearchButton.setIcon(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
                        fSearchButton.setToolTipText(ExplorerResources.getString("tooltip.search"));
                    }
                }

                AddressBarModeComponent newComponent = fModeComponents.get(fMode);
                // notifyActivating is called before the swap and notifyActivated after revalidate
                // and repaint, so the component sees both states.
                newComponent.notifyActivating(event);

                // Clearing the panel first keeps exactly one mode component in it.
                fMainComponent.removeAll();
                fMainComponent.add(newComponent.getComponent(), BorderLayout.CENTER);
                
                fComponent.revalidate();
                fComponent.repaint();
                newComponent.notifyActivated(suppressSelectAll);

                // Listeners fire only after the new component is installed, so getMode() already
                // returns the new mode.
                fListeners.stateChanged(new ChangeEvent(AddressBar.this));
            }
        });

    }

    /**
     * Every mode component is told about the change, not only the visible one.
     */
    void fireDataChangeNotification() {
        Runnable notify = new Runnable() {
            public void run() {
                for (AddressBarModeComponent component : fModeComponents.values()) {
                    component.notifyDataChanged();
                }
            }
        };

        // Asynchronous contexts always defer the update to the event dispatch thread
        if (fContext.supportsAsyncFileSystemAccess()) {
            SwingUtilities.invokeLater(notify);
        } else {
            MJUtilities.runOnEventDispatchThread(notify);
        }
    }

    /**
     * As with data changes, every mode component hears about the resize, including those not on
     * screen.
     */
    private void fireResizeNotification() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (AddressBarModeComponent component : fModeComponents.values()) {
                    component.notifyResized();
                }
            }
        });
    }
}
