/*
 * Address bar widget that keeps one mode component for each supported mode and shows the active
 * one inside a central panel, with an optional search toggle button beside it. All mode switches
 * go through one private setMode that runs on the event dispatch thread. That method updates the
 * search button, notifies the chosen component before and after it is put in the panel, then fires
 * the state-change listeners. Navigation, search start and end, list structure changes and work
 * monitor changes are passed to every mode component as data-change notifications, and panel
 * resizes as resize notifications. The outer panel returns to the default mode each time it is
 * added to a displayable hierarchy, and gaining focus switches to location typing mode when that
 * mode is supported.
 */
package com.mathworks.mlwidgets.explorer.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentHistory;
import com.mathworks.mlwidgets.explorer.model.DocumentListListener;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.WorkMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implementation of an editable breadcrumb for selecting and searching locations.
 *
 * This class manages the state of the component and can be queried to determine the
 * type of selection made by the user.
 */
public final class AddressBar {
    private final DocumentContext fContext;
    private final MJPanel fComponent;
    private final MJPanel fMainComponent;
    private final SearchButton fSearchButton;
    private final WorkMonitor fWorkMonitor;
    private final DocumentHistory fHistory;
    private final PopupMenuCustomizer fContextMenuCustomizer;
    /**
     * Insertion-ordered map from each supported mode to its component. Its key set decides which
     * modes setMode accepts, and its first key is the default mode when breadcrumb mode is absent.
     */
    private final Map<AddressBarMode, AddressBarModeComponent> fModeComponents;
    /**
     * Notified only when the active mode actually changes, with this bar as the event source.
     */
    private final MulticastChangeListener fListeners;

    /**
     * Null until the first setMode runs; setMode compares against it so that asking for the
     * current mode again does nothing.
     */
    private AddressBarMode fMode;
    private boolean fSortedAlphabetically = true;
    /**
     * Set by package code through setCurrentMenu; the bar only stores and returns it.
     */
    private JPopupMenu fCurrentMenu;

    /**
     * Construct an address bar for a context with a default breadcrumb mode
     */
    public AddressBar(DocumentContext context) {        
        // Uses a history size of 10.
        this(context, 10);
    }

    /**
     * Construct an address bar for a context, specifying the history size
     */
    public AddressBar(DocumentContext context, int historySize) {
        // Supports breadcrumb mode only, with a fresh work monitor and no context menu customizer,
        // so no search button is created.
        this(context, new DocumentHistory(context, historySize), new WorkMonitor(),
                Arrays.asList(AddressBarMode.BREADCRUMB_MODE), null);
    }
        
    /**
     * Construct an address bar for a context, specifying a history, work monitor and breadcrumb mode
     */
    public AddressBar(final DocumentContext context, final DocumentHistory history,
                      final WorkMonitor workMonitor, List<AddressBarMode> supportedModes,
                      final PopupMenuCustomizer contextMenuCustomizer) {
        // Description: Constructs an address bar for a context, specifying a history,
        //              work monitor and breadcrumb mode
        //
        // Data:        context - the document context which the breadcrumb displays
        //              history - document history to facilitate notifications
        //              workMonitor - the work monitor for indicating that the model is busy
        //              supportedModes - the breadcrumb modes which the breadcumb can display
        //              contextMenuCustomizer - right click context menu
        //
        fContext = context;
        fContextMenuCustomizer = contextMenuCustomizer;
        fListeners = new MulticastChangeListener();

        // Each time the panel becomes displayable, the bar resets to the default mode, so a bar
        // that was removed while in another mode shows its default again when re-added.
        fComponent = new MJPanel() {
            @Override public void addNotify() {
                super.addNotify();

                setMode(getDefaultMode());
            }
        };
        fMainComponent = new MJPanel(new BorderLayout(0, 0));

        // The button toggles between search mode and the default mode. Without search support
        // fSearchButton stays null, so setMode checks for null only on its non-search branch.
        if (supportedModes.contains(AddressBarMode.SEARCH_MODE)) {
            fSearchButton = new SearchButton(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon(), new Runnable() {
                public void run() {
                    if (getMode().equals(AddressBarMode.SEARCH_MODE)) {                        
                        setMode(getDefaultMode());
                    } else {
                        setMode(AddressBarMode.SEARCH_MODE);
                    }
                }
            });

            // Column 1 grows to take the spare width and column 2 takes the button's preferred
            // width, in a single row that fills the height.
            fComponent.setLayout(new FormLayout("fill:d:grow, p", "fill:p:grow"));
            final CellConstraints cc = new CellConstraints();
            fComponent.add(fMainComponent, cc.xy(1, 1));
            fComponent.add(fSearchButton.getComponent(), cc.xy(2, 1));
        } else {
            fSearchButton = null;
            fComponent.setLayout(new BorderLayout(0, 0));
            fComponent.add(fMainComponent, BorderLayout.CENTER); 
        }

        fComponent.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                setModeIfSupported(AddressBarMode.LOCATION_TYPING_MODE);
            }
        });

        // Only breadcrumb-only bars get the muted look. For example, with an inactive background
        // brightness of 0.8, a text field brightness of 1.0 and a factor of 0.8, the background
        // brightness becomes 0.8 + 0.2 * 0.8 = 0.96.
        if (supportedModes.size() == 1 && supportedModes.contains(AddressBarMode.BREADCRUMB_MODE)) {
            final Color background = getBrighterColor(UIManager.getColor("TextField.inactiveBackground"),
                    UIManager.getColor("TextField.background"), getBackgroundFactor());
            fMainComponent.setBackground(background);

            final Color border = getBrighterColor(UIManager.getColor("windowBorder"),
                    UIManager.getColor("TextField.background"), getBorderFactor());
            fMainComponent.setBorder(new LineBorder(border));
        } else {
            // Other bars take the background of a fresh text field so that they look like an
            // editable field.
            fMainComponent.setBackground(new MJTextField().getBackground());
            fMainComponent.setBorder(new LineBorder(new Color(190, 190, 192)));
        }

        // Insets the content by 3 pixels on the left and right and paints those strips in the
        // "control" color, one vertical line per pixel on each side.
        final AbstractBorder cancelBorder = new AbstractBorder() {
            private static final int size = 3;

            public Insets getBorderInsets(Component c) {
                return new Insets(0, size, 0, size);
            }

            public boolean isBorderOpaque() {
                return true;
            }

            public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
                final Color saved = g.getColor();
                g.setColor(UIManager.getColor("control"));
                for (int i = 0; i < size; i++) {
                    g.drawLine(x + i, y, x + i, height - 1);
                    g.drawLine(width - i - 1, y, width - i - 1, height - 1);
                }
                g.setColor(saved);
            }
        };
        fComponent.setBorder(cancelBorder);

        fHistory = history;
        // A null monitor is replaced with a new one, so setupNotifications and
        // createBusyAffordance can subscribe to it without a check.
        fWorkMonitor = workMonitor != null ? workMonitor : new WorkMonitor();
        fModeComponents = new LinkedHashMap<AddressBarMode, AddressBarModeComponent>();
        // Components are created after the context, listeners and work monitor are assigned and
        // before the first setMode, because getDefaultMode and setMode read this map. An empty
        // supportedModes list makes getDefaultMode throw NoSuchElementException.
        for (AddressBarMode nextMode : supportedModes) {
            fModeComponents.put(nextMode, nextMode.createComponent(this));
        }
        setMode(getDefaultMode());
        setupNotifications();
    }

    public boolean isModeSupported(AddressBarMode mode) {
        return fModeComponents.containsKey(mode);
    }

    /**
     * Returns 0.8 under the Windows XP appearance or on Linux and 0.5 elsewhere, so the background
     * moves further toward the text field brightness on those platforms.
     */
    private static float getBackgroundFactor() {
        return (PlatformInfo.isWindowsXPAppearance() || PlatformInfo.isLinux()) ? 0.8f : 0.5f;
    }

    private static float getBorderFactor() {
        return 0.5f;
    }

    /**
     * Moves the brightness of the first color toward the brightness of the second color
     * by the specified factor, keeping the hue and saturation of the first color.
     * If either color is null, the first color is returned.
     *
     * @param colorA The first color.
     * @param colorB The second color.
     * @param factor The amount (how close to the second color's brightness) to brighten.
     * @return The adjusted color.
     */
    private static Color getBrighterColor(Color colorA, Color colorB, float factor) {
        // Only the brightness (index 2) is interpolated; hue and saturation come from colorA. For
        // example, brightness 0.6 toward 1.0 with a factor of 0.5 gives 0.6 + 0.4 * 0.5 = 0.8.
        if (colorA != null && colorB != null) {
            final float[] hsbA = new float[3];
            Color.RGBtoHSB(colorA.getRed(), colorA.getGreen(), colorA.getBlue(), hsbA);
            final float[] hsbB = new float[3];
            Color.RGBtoHSB(colorB.getRed(), colorB.getGreen(), colorB.getBlue(), hsbB);
            hsbA[2] += (hsbB[2] - hsbA[2]) * factor;
            return Color.getHSBColor(hsbA[0], hsbA[1], hsbA[2]);
        } else {
            return colorA;
        }
    }

    public Color getBackground() {
        return fMainComponent.getBackground();
    }

    void setCurrentMenu(JPopupMenu menu) {
        fCurrentMenu = menu;
    }

    public JPopupMenu getCurrentMenu() {
        return fCurrentMenu;
    }

    public void addStateChangeListener(final ChangeListener listener) {
        fListeners.addChangeListener(listener);
    }

    public void removeStateChangeListener(final ChangeListener listener) {
        fListeners.removeChangeListener(listener);
    }

    SearchButton getSearchButton() {
        return fSearchButton;
    }

    /**
     * Wires resize events and context, list and work-monitor changes to the broadcast methods; the
     * constructor calls it after the mode components exist.
     */
    private void setupNotifications() {
        fComponent.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent e) {
                fireResizeNotification();
            }
        });

        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(final DocumentLocation oldLocation, final DocumentLocation newLocation) {
                fireDataChangeNotification();
            }
            public void searchStarted(final SearchCriteria criteria) {
                fireDataChangeNotification();
            }
            public void searchEnded() {
                fireDataChangeNotification();
            }
        });

        fContext.addChangeListener(new DocumentListListener() {
            public void structureChanged(final List<DocumentLocation> oldList,
                                         final List<DocumentLocation> newList,
                                         final List<DocumentLocation> editDirs) {
                fireDataChangeNotification();
            }

            // Changes to document contents are not forwarded, so only navigation, search and list
            // structure changes refresh the mode components.
            public void documentsChanged(final List<Document> oldDocs, final List<Document> newDocs,
                                         final List<Document> changedDocs) { }
        });

        // Work monitor state changes are passed on as data changes so that mode components can
        // reflect busy state.
        fWorkMonitor.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent) {
                fireDataChangeNotification();
            }
        });
    }

    /**
     * This and the other search text accessors throw IllegalStateException through
     * getSearchComponent when search mode is not supported.
     */
    public void addSearchTextListener(final ChangeListener listener) {
        getSearchComponent().addSearchTextListener(listener);
    }

    public void removeSearchTextListener(final ChangeListener listener) {
        getSearchComponent().removeSearchTextListener(listener);
    }
    
    public String getSearchText() {
        return getSearchComponent().getText();
    }

    public void setSearchText(final String text) {
        getSearchComponent().setText(text);
    }

    /**
     * The cast relies on SEARCH_MODE mapping to a SearchModeComponent.
     */
    private SearchModeComponent getSearchComponent() {
        if (!fModeComponents.containsKey(AddressBarMode.SEARCH_MODE)) {
            throw new IllegalStateException("Search mode is not supported by this address bar instance.");
        }
        return (SearchModeComponent) fModeComponents.get(AddressBarMode.SEARCH_MODE);
    }

    public PopupMenuCustomizer getContextMenuCustomizer() {
        return fContextMenuCustomizer;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    /**
     * Each call adds another listener to the work monitor. The affordance starts, with the latest
     * task's display name as its tooltip, while any task is present, and stops when getLatestTask
     * returns null.
     */
    public BusyAffordance createBusyAffordance() {
        final BusyAffordance affordance = new BusyAffordance();
        affordance.getComponent().setName("BusyAffordance");
        getWorkMonitor().addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent) {
                final WorkMonitor.Task displayTask = getWorkMonitor().getLatestTask();
                if (displayTask != null) {
                    affordance.getComponent().setToolTipText(displayTask.getDisplayName());
                    affordance.start();
                } else {
                    affordance.stop();
                }
            }
        });

        return affordance;
    }

    public DocumentHistory getHistory() {
        return fHistory;
    }

    public DocumentContext getContext() {
        return fContext;
    }

    /**
     * The bar only stores this flag, which defaults to true; other code reads it through
     * isSortedAlphabetically.
     */
    public void setSortedAlphabetically(boolean sortedAlphabetically) {
        fSortedAlphabetically = sortedAlphabetically;
    }

    public boolean isSortedAlphabetically() {
        return fSortedAlphabetically;
    }

    /**
     * Walks parent links from the current location up to the root, pushing each location onto a
     * stack, then pops them so the array runs from the root to the current location. For example,
     * a location b with parent a and root r gives [r, a, b]. A null location gives an empty array.
     */
    public DocumentLocation[] getPath() {
        final Stack<DocumentLocation> pathStack = new Stack<DocumentLocation>();
        DocumentLocation pathEntry = fContext.getLocation();
        while (pathEntry != null) {
            pathStack.push(pathEntry);
            pathEntry = pathEntry.getParent();
        }
        final DocumentLocation[] path = new DocumentLocation[pathStack.size()];
        for (int index = 0; index < path.length; index++) {
            path[index] = pathStack.pop();
        }
        return path;
    }

    /**
     * Get the breadcumb component to be added to a GUI layout manager
     * @return JComponent  -   the breadcurmb component
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Breadcrumb mode when it is supported, otherwise the first mode in the order that
     * supportedModes was given.
     */
    public AddressBarMode getDefaultMode() {
        return fModeComponents.containsKey(AddressBarMode.BREADCRUMB_MODE) ?
                AddressBarMode.BREADCRUMB_MODE :
                fModeComponents.keySet().iterator().next();
    }

    /**
     * Get the current mode of the breadcrumb
     * @return AdddressBarMode  -   the mode of the breadcrumb
     */
    public AddressBarMode getMode() {
        return fMode;
    }

    /**
     * Set the mode of the breadcrumb if the mode is supported by the instance of the AddressBar.
     *
     * @param mode New mode to use.
     */
    public void setModeIfSupported(final AddressBarMode mode) {
        // Silently ignores an unsupported mode, whereas setMode throws for one.
        if (fModeComponents.keySet().contains(mode)) {
            setMode(mode, null);
        }
    }

    public void setModeIfSupported(final AddressBarMode mode, final MouseEvent event) {
        if (fModeComponents.keySet().contains(mode)) {
            setMode(mode, event);
        }
    }

    public void setMode(final AddressBarMode mode) {
        setMode(mode, null);
    }

    public void setMode(final AddressBarMode mode, final MouseEvent event) {
        setMode(mode, event, false);
    }

    public void setMode(final AddressBarMode mode, final boolean suppressSelectAll) {
        setMode(mode, null, suppressSelectAll);
    }

    /**
     * The body always runs on the event dispatch thread. An unsupported mode throws
     * IllegalArgumentException from inside the Runnable, and reselecting the current mode does
     * nothing at all, not even notify listeners.
     */
    private void setMode(final AddressBarMode mode, final MouseEvent event, final boolean suppressSelectAll) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fMode == null || !fMode.equals(mode)) {
                    if (fModeComponents.keySet().contains(mode)) {
                        fMode = mode;
                        // In search mode the button becomes a cancel button whose tooltip is
                        // formatted with the current location's path. The search branch needs no
                        // null check because the button exists whenever search mode is supported.
                        if (fMode.equals(AddressBarMode.SEARCH_MODE)) {
                            fSearchButton.setIcon(MiscellaneousIcon.CANCEL_15x15.getIcon());
                            fSearchButton.setToolTipText(MessageFormat.format(ExplorerResources.getString("tooltip.stopSearching"), fContext.getLocation().getPath()));
                        } else if (fSearchButton != null) {
                            fSearchButton.setIcon(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
                            fSearchButton.setToolTipText(ExplorerResources.getString("tooltip.search"));
                        }

                        final AddressBarModeComponent modeComponent = fModeComponents.get(fMode);
                        // The component is told it is activating, with the triggering mouse event,
                        // before it is placed in the panel. It is told it is activated, with the
                        // select-all flag, only after the layout has been revalidated.
                        modeComponent.notifyActivating(event);

                        // Removes the previous mode's component so that only the new one occupies
                        // the CENTER slot.
                        fMainComponent.removeAll();
                        fMainComponent.add(modeComponent.getComponent(), BorderLayout.CENTER);
                        fComponent.revalidate();
                        fComponent.repaint();
                        modeComponent.notifyActivated(suppressSelectAll);

                        fListeners.stateChanged(new ChangeEvent(AddressBar.this));
                    } else {
                        throw new IllegalArgumentException("Mode not supported by this AddressBar instance: " + mode);
                    }                    
                }
            }
        });       
    }

    /**
     * Sends data changes to every mode component, not just the active one, so an inactive mode is
     * already current when it is switched to.
     */
    private void fireDataChangeNotification() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (final AddressBarModeComponent modeComponent : fModeComponents.values()) {
                    modeComponent.notifyDataChanged();
                }
            }
        });
    }

    /**
     * Resize notifications likewise go to every mode component, on the event dispatch thread.
     */
    private void fireResizeNotification() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (final AddressBarModeComponent modeComponent : fModeComponents.values()) {
                    modeComponent.notifyResized();
                }
            }
        });
    }
}
