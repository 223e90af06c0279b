package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.addressbar_api.AddressBarAPI;
import com.mathworks.addressbar_api.AddressBarPluginManager;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class MenuUtils {
    private MenuUtils() {}
    
    /**
     * Replaces the contents of the designated popup menu with a scrolling
     * menu list. The scrollbar will automatically be added if there are enough
     * items in the menu.
     * The menu listed will be positioned in the current location of the menu,
     * under the mouse cursor.
     * 
     * @param jPopupMenu    - Menu to be updated with the new list.
     * @param jMenuItems    - MenuItems in the scrolling list. If these menu items
     *                      have actionListeners, they will be executed, and the
     *                      original popup menu will be closed.
     */
    public static void createScrollingMenu(MJPopupMenu jPopupMenu, List<MJMenuItem> jMenuItems) {
        createScrollingMenu((Component)null, jPopupMenu, jMenuItems, 0, true);
    }

    /**
     * Fill the designated popup menu with a scrolling menu list by
     * loading menu items from an {@link AsyncReceiver}.  The scrollbar will
     * automatically be added if there are enough items in the menu.
     * The menu listed will be positioned in the current location of the menu,
     * under the mouse cursor.
     *
     * @param menuTarget    If not null, the selected event will
     *                        be monitored to select the popup list choice.
     * @param jPopupMenu    Menu to be updated with the new list.
     * @param receiverListener  Runnable that feeds the data items to the given receiver.
     * @param <T>   The data to make into MenuItems for this popup.
     */
    public static <T> void createScrollingMenu(final Component menuTarget,
                                               final JPopupMenu jPopupMenu,
                                               final ParameterRunnable<AsyncReceiver<T>> receiverListener,
                                               final Comparator<T> itemComparator,
                                               final Converter<T, MJMenuItem> converter,
                                               final int minSize) {
        createScrollingMenu(menuTarget, jPopupMenu, receiverListener, itemComparator, converter, minSize, false);
    }

    /**
     * Fill the designated popup menu with a scrolling menu list by
     * loading menu items from an {@link AsyncReceiver}.  The scrollbar will
     * automatically be added if there are enough items in the menu.
     * The menu listed will be positioned in the current location of the menu,
     * under the mouse cursor.
     *
     * @param menuTarget    If not null, the selected event will
     *                        be monitored to select the popup list choice.
     * @param jPopupMenu    Menu to be updated with the new list.
     * @param receiverListener  Runnable that feeds the data items to the given receiver.
     * @param <T>   The data to make into MenuItems for this popup.
     * @param addCustomRoots Add in the custom roots menu items if true.
     */
    public static <T> void createScrollingMenu(final Component menuTarget,
                                               final JPopupMenu jPopupMenu,
                                               final ParameterRunnable<AsyncReceiver<T>> receiverListener,
                                               final Comparator<T> itemComparator,
                                               final Converter<T, MJMenuItem> converter,
                                               final int minSize,
                                               final boolean addCustomRoots) {
        // Flag shared between the receiver thread, the request filter and the EDT; set once the
        // popup closes so late updates are dropped and the receiver is told to stop.
        final Holder<Boolean> terminator = new Holder<Boolean>();
        terminator.set(false);
        
        final PopupList jMenuItemsList = new PopupList(menuTarget, jPopupMenu, minSize, true);
        final MJScrollPane scrollPane = new MJScrollPane(jMenuItemsList);
        scrollPane.setBorder(null);
        
        final List<T> desiredData = new Vector<T>();
        final HashMap<T, MJMenuItem> menuItems = new HashMap<T, MJMenuItem>();

        // Released only after the scroll pane is in the menu and the synchronous case is decided,
        // so a filtered update can never race ahead of the initial setup below.
        final CountDownLatch syncLatch = new CountDownLatch(1);
        final Holder<Boolean> receivedFinished = new Holder<Boolean>();
        final Holder<Boolean> receivedFinishedBeforeMenuWasPresent = new Holder<Boolean>();
        receivedFinished.set(false);
        receivedFinishedBeforeMenuWasPresent.set(false);
        
        // Coalesces bursts of receive calls into fewer menu rebuilds; each run waits on the latch,
        // then hands the rebuild to the EDT.
        final RequestFilter updateMenuEvent = new RequestFilter(new Runnable() {

            public void run() {
                try {
                    syncLatch.await();
                } catch (InterruptedException ignore) {}
                
                // All data arrived synchronously; the menu is filled in by the caller.
                if (receivedFinishedBeforeMenuWasPresent.get()) return;

                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // The popup may have closed between the request and this EDT run; updating
                        // a disposed list would resize a hidden menu.
                        if (terminator.get()) return;

                        updateMenu(jPopupMenu, scrollPane, jMenuItemsList, desiredData, menuItems, itemComparator, converter, addCustomRoots);
                    }
                });
            }

            
        }, 25);

        jPopupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            // Either way the popup goes away, the target's listeners are removed and the receiver
            // stops on its next item.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                terminator.set(true);
                jMenuItemsList.dispose();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                terminator.set(true);
                jMenuItemsList.dispose();
            }
        });

        // The producer may call back on this thread before run returns, or later from another
        // thread; both orders are handled below.
        receiverListener.run(new AsyncReceiver<T>() {
            public boolean receive(T data) {
                synchronized (desiredData) {
                    desiredData.add(data);
                }
                updateMenuEvent.request();
                // Returning false asks the producer to stop sending once the popup has closed.
                return !terminator.get();
            }

            public void finished() {
                receivedFinished.set(true);
                updateMenuEvent.request();
            }
        });
        
        // Checked right after run returns: true here means finished was called synchronously on
        // the EDT, before the scroll pane was added; off the EDT the filtered updates fill the menu.
        if (receivedFinished.get() && SwingUtilities.isEventDispatchThread()) {receivedFinishedBeforeMenuWasPresent.set(true);}
        
        jPopupMenu.add(scrollPane);
        
        // Fill the menu right away only if all data arrived synchronously and we are on the EDT.
        if (receivedFinishedBeforeMenuWasPresent.get() && SwingUtilities.isEventDispatchThread()){
            updateMenu(jPopupMenu, scrollPane, jMenuItemsList, desiredData, menuItems, itemComparator, converter, addCustomRoots);
        } else {
            // Keep the popup at size 0,0 until the first update sizes it.
            jPopupMenu.setPopupSize(0,0);
        }
        
        // Must come last; any update requests queued so far are blocked on this latch until setup
        // is complete.
        syncLatch.countDown();
    }

    /**
     * Rebuilds the whole list from every item received so far, reusing already converted menu
     * items so each data value is converted only once. Runs on the EDT.
     */
    private static <T> void updateMenu(final JPopupMenu jPopupMenu,
                                       final MJScrollPane scrollPane,
                                       final PopupList jMenuItemsList,
                                       final List<T> desiredData,
                                       final Map<T, MJMenuItem> menuItems,
                                       final Comparator<T> itemComparator,
                                       final Converter<T, MJMenuItem> converter,
                                       final boolean addCustomRoots){

        // If the number of items reaches the current folder size preference,
        // hide the menu instead of updating it.
        try{

            // The second test counts converted items, each of which is also in the received data;
            // the menu closes once either count reaches the current folder size preference.
            if (desiredData.size() >= ExplorerPrefs.CurrentFolderSize.get() ||
                    menuItems.size() >= ExplorerPrefs.CurrentFolderSize.get()) {
                jPopupMenu.setVisible(false);
                return;
            }
        } catch (SettingException e) {
            // Rethrow this exception.
            throw new RuntimeException(e);
        }


        final List<MJMenuItem> itemsToDisplay = new Vector<MJMenuItem>();

        // The data list may be appended to by the receiver while we process it,
        // so hold its lock while sorting and reading it.
        synchronized (desiredData) {
            if (itemComparator != null) {
                Collections.sort(desiredData, itemComparator);
            }
            for (T data : desiredData) {
                // The map is keyed by the data value, so equal values share one menu item; the
                // converter must not return null, or it would run again on every update.
                if (menuItems.get(data) == null) {
                    menuItems.put(data, converter.convert(data));
                }
                // We can safely assume that by this point we have ensured that
                // an menu item exists, and thus we can add it directly to the list
                // to display.
                itemsToDisplay.add(menuItems.get(data));
            }
        }

        // Add in any custom root items.
        if (addCustomRoots) {
            // Custom root items are created afresh on every update and always follow the data
            // items, unsorted.
            for (final AddressBarAPI plugin : AddressBarPluginManager.getInstance().getCustomRoots()) {
                if (plugin.isEnabled()) {
                    final String displayName = plugin.getDisplayName();
                    final MJMenuItem newItem = new MJMenuItem(displayName);
                    if (plugin.hasIcon()) {
                        newItem.setIcon(new ImageIcon(plugin.getIcon()));
                    } else {
                        newItem.setIcon(MLFileIconUtils.getFileIcon(plugin.getLocation().toFile(), true));
                    }

                    newItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            MatlabPath.setCurrentDirectory(plugin.getLocation().toFile());
                        }
                    });
                    itemsToDisplay.add(newItem);
                }
            }
        }

        // Read before setListData replaces the model, which clears the selection; it is restored
        // below only if that index still exists.
        final int selectedIndex = jMenuItemsList.getSelectedIndex();

        jMenuItemsList.setListData(itemsToDisplay.toArray());
        // restrict to ten items before making scrollbar appear
        jMenuItemsList.setVisibleRowCount(Math.min(10, itemsToDisplay.size()));

        Dimension d = jMenuItemsList.getPreferredScrollableViewportSize();
        // With ten or fewer rows the full list height is used instead of the viewport height. For
        // 0 rows, getPreferredSize still gives at least 20.
        if (itemsToDisplay.size() <= 10) {
            d = jMenuItemsList.getPreferredSize();
        }

        // always leave space for a scrollbar (twice its width).
        final double scrollBarWidth = scrollPane.getVerticalScrollBar().getPreferredSize().getWidth();
        final double scrollPanePadding = scrollBarWidth * 2.0;

        // also need to add a bit of height on top of what is shown to make room
        // for the menu border.
        final double topBottomBorderHeight = jPopupMenu.getBorder().getBorderInsets(jPopupMenu).top +
                jPopupMenu.getBorder().getBorderInsets(jPopupMenu).bottom;

        // Width is the list width plus two scrollbar widths, at least 100. For a 300-wide list and
        // a 15-wide scrollbar this gives 330.
        final double effectiveMenuWidth =
            Math.max(100, jMenuItemsList.getPreferredSize().getWidth() + scrollPanePadding);
        final double effectiveMenuHeight = d.getHeight() + topBottomBorderHeight;

        
        d.setSize((int)effectiveMenuWidth, (int)effectiveMenuHeight);
        jPopupMenu.setPopupSize(d);

        jPopupMenu.invalidate();
        jPopupMenu.repaint();

        if (selectedIndex >= 0 && selectedIndex < itemsToDisplay.size()) {
            jMenuItemsList.setSelectedIndex(selectedIndex);
        }
    }
    
    /**
     * Replaces the contents of the designated popup menu with a scrolling
     * menu list. The scrollbar will automatically be added if there are enough
     * items in the menu.
     * The menu listed will be positioned in the current location of the menu,
     * under the mouse cursor.
     *
     * @param menuTarget    If not null, the selected event will
     *                        be monitored to select the popup list choice.
     * @param jPopupMenu    Menu to be updated with the new list.
     * @param jMenuItems    MenuItems in the scrolling list. If these menu items
     *                      have actionListeners, they will be executed, and the
     *                      original popup menu will be closed.
     */
    public static void createScrollingMenu(final Component menuTarget, final JPopupMenu jPopupMenu, final List<MJMenuItem> jMenuItems) {
        createScrollingMenu(menuTarget, jPopupMenu, jMenuItems, 0, true);
    }

    /**
     * Fill the designated popup menu with a scrolling menu list. The
     * scrollbar will be initialized to around the minimum
     * width specified by minWidth.  The scrollbar will
     * automatically be added if there are enough items in the menu.
     * The menu listed will be positioned in the current location of the menu,
     * under the mouse cursor.
     *
     * @param jPopupMenu    Menu to be updated with the new list.
     * @param jMenuItems    MenuItems in the scrolling list. If these menu items
     *                      have actionListeners, they will be executed, and the
     *                      original popup menu will be closed.
     * @param minWidth      The desired minimum width of the menu.
     *                      Pass <= 0 to use default.
     */
    public static void createScrollingMenu(final MJPopupMenu jPopupMenu, final List<MJMenuItem> jMenuItems, final int minWidth) {
        createScrollingMenu((Component)null, jPopupMenu, jMenuItems, minWidth, true);
    }

    /**
     * Fill the designated popup menu with a scrolling menu list. The
     * scrollbar will be initialized to around the minimum width specified
     * by minWidth.  The scrollbar will automatically be added if there
     * are enough items in the menu.  The menu listed will be
     * positioned in the current location of the menu, under the mouse
     * cursor.
     *
     * @param menuTarget    If not null, the selected event will
     *                        be monitored to select the popup list choice.
     * @param jPopupMenu    Menu to be updated with the new list.
     * @param jMenuItems    MenuItems in the scrolling list. If these menu items
     *                      have actionListeners, they will be executed, and the
     *                      original popup menu will be closed.
     * @param minWidth      The desired minimum width of the menu.
     *                      Pass <= 0 to use default.
     * @param inheritBackground If true, the background of the list is copied from
     *                        jPopupMenu's background
     */
    public static void createScrollingMenu(final Component menuTarget,
                                            final JPopupMenu jPopupMenu,
                                            final List<MJMenuItem> jMenuItems,
                                            final int minWidth,
                                            final boolean inheritBackground) {
        // The sizing used by createScrollingMenu here is just the visible row count; the popup is
        // not sized explicitly as it is in the async version.
        final PopupList jMenuItemsList = new PopupList(menuTarget, jPopupMenu, minWidth, inheritBackground);

        jMenuItemsList.setListData(jMenuItems.toArray());

        // restrict to ten items before making scrollbar appear
        jMenuItemsList.setVisibleRowCount(Math.min(10, jMenuItems.size()));

        final MJScrollPane scrollPane = new MJScrollPane(jMenuItemsList);
        // An empty list would otherwise give the scroll pane a zero-height viewport; this makes it
        // take the list's 20-pixel minimum height.
        if (jMenuItems.isEmpty()) {
            scrollPane.setPreferredSize(jMenuItemsList.getPreferredSize());
        }

        scrollPane.setBorder(null);
        jPopupMenu.add(scrollPane);
    }

    public static List<MJAbstractAction> getNewFileOptions(final FileTable table) {
        final List<MJAbstractAction> actions = new Vector<MJAbstractAction>();
        for (final NewFileTemplate template : table.getContext().getExtensions().getNewFileTemplates()) {
            final MJAbstractAction action = new MJAbstractAction(template.getName()) {
                    public void actionPerformed(final ActionEvent e) {
                        table.createNewFile(template);
                    }
                };
            final String implClass = template.getClass().getName();
            // The name is "new." plus the simple class name of the template, so two templates of
            // the same class get the same component name.
            action.setComponentName("new." +
                                    implClass.substring(implClass.lastIndexOf('.') + 1));
            actions.add(action);
        }
        return actions;
    }

    /**
     * List that stands in for menu items inside a popup. Selection follows the mouse, and a click
     * or ENTER runs the selected item and closes the popup.
     */
    private static class PopupList extends MJList {

        private final int fWidth;
        private final Component fParent;
        private final MouseMotionListener fMotionListener;
        private final MouseListener fClickListener;

        /**
         * @param minWidth The minimum width for this popup. Pass <= 0 if the minimum width should
         *                 be LAF-determined.
         * @param inheritBackground If true, our list inherits the background color of jPopupMenu
         */
        PopupList(final Component menuTarget, final JPopupMenu jPopupMenu, final int minWidth, final boolean inheritBackground) {
            super();
            fWidth = minWidth;
            if (inheritBackground) {
                setBackground(jPopupMenu.getBackground());
            }
            setName("ScrollingMenuItemList");
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // this will cause the ENTER key to activate the
            // action listener of the selected menu item in the list
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        runScrollingMenuChoice(jPopupMenu, PopupList.this);
                    }
                }
            });
            
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    clearSelection();
                }
            });
            
            fClickListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (isShowing()) {
                        runScrollingMenuChoice(jPopupMenu, PopupList.this);
                    }
                  }
                // Lets a press on the menu target, dragged into the list and released, still pick
                // an item, since the release is reported to the target.
                public void mouseReleased(MouseEvent e) {
                    // A release over the menu target selects the current choice.
                    if (isShowing() && fParent != null &&
                            e.getComponent().equals(fParent)) {
                        runScrollingMenuChoice(jPopupMenu, PopupList.this);
                    }
                }
            };
            addMouseListener(fClickListener);

            fMotionListener = new MouseMotionAdapter() {

                public void mouseDragged(MouseEvent e) {
                    // Dragging is handled the same as moving.
                    mouseMoved(e);
                }

                public void mouseMoved(MouseEvent e) {

                    // Events may come from fParent, so points are converted to list coordinates
                    // before any hit test.
                    final MouseEvent adjustedEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, PopupList.this);

                    // Events on the target are forwarded to the list itself; that dispatch comes
                    // back here with the list as source and does the hit test.
                    if (fParent != null && fParent.equals(e.getSource())) {
                        dispatchEvent(adjustedEvent);
                        return;
                    }

                    for(int i = 0; i < getModel().getSize(); i++) {
                        if (getCellBounds(i, i).contains(adjustedEvent.getPoint())) {
                            setSelectedIndex(i);
                            return;
                        }
                    }

                    // No row under the pointer: selection is cleared, so ENTER and key redirection
                    // do nothing.
                    setSelectedIndex(-1);
                    }
                };

            fParent = menuTarget;
            if (fParent != null) {
                fParent.addMouseMotionListener(fMotionListener);
                fParent.addMouseListener(fClickListener);
            }

            addMouseMotionListener(fMotionListener);
            setCellRenderer(new DefaultListCellRenderer() {
                    public Component getListCellRendererComponent(JList list,
                            Object value, int index, boolean isSelected,
                            boolean cellHasFocus) {

                        // Every list value must be an MJMenuItem; anything else fails on this
                        // cast.
                        MJMenuItem mItem = (MJMenuItem)value;
                        setText(mItem.getText());
                        setIcon(mItem.getIcon());
                        setFont(mItem.getFont());
                        setIconTextGap(6);
                        setBorder(javax.swing.BorderFactory.createEmptyBorder(2,2,2,2));

                        if (isSelected) {
                            setBackground(list.getSelectionBackground());
                            setForeground(list.getSelectionForeground());
                        } else {
                            setBackground(list.getBackground());
                            setForeground(list.getForeground());
                        }
                        setEnabled(list.isEnabled());
                        setOpaque(true);

                        return this;
                    }
                });

            // While an item is selected, key events are redirected to the list
            // and consumed.
            final KeyEventDispatcher keyDispatcher = new KeyEventDispatcher() {

                public boolean dispatchKeyEvent(final KeyEvent e) {
                    if (getSelectedValue() != null) {
                        processKeyEvent(new KeyEvent(PopupList.this,
                                                    e.getID(),
                                                    e.getWhen(),
                                                    e.getModifiers(),
                                                    e.getKeyCode(),
                                                    e.getKeyChar()));
                        return true;
                    } else{
                        return false;
                    }
                }
            };
            jPopupMenu.addPopupMenuListener(new PopupMenuListener() {

                public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {

                    final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    // Make sure that the dispatcher isn't there before we add it.
                    // This may end up running multiple times.
                    focusManager.removeKeyEventDispatcher(keyDispatcher);
                    focusManager.addKeyEventDispatcher(keyDispatcher);
                    dispose();
                    if (fParent != null) {
                        fParent.addMouseMotionListener(fMotionListener);
                        fParent.addMouseListener(fClickListener);
                    }
                }

                public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
                    dispose();
                }

                // Cancel is followed by will-become-invisible, which already removes the
                // dispatcher.
                public void popupMenuCanceled(final PopupMenuEvent e) {
                }
            });
        }

        public void processKeyEvent(final KeyEvent e) {
            super.processKeyEvent(e);
        }

        /**
         * Must be called when the popup closes; otherwise the listeners stay on the menu target
         * and keep this list reachable.
         */
        void dispose() {
            if (fParent != null) {
                fParent.removeMouseMotionListener(fMotionListener);
                fParent.removeMouseListener(fClickListener);
            }
        }

        /**
         * Clamps width to at most 700, then raises it to fWidth if set, so fWidth wins over the
         * 700 cap. Height is at least 20.
         */
        public Dimension getPreferredSize() {
            // Clamp the width to at most 700 and at least fWidth (if set),
            // and the height to at least 20.
            int computedWidth = (int)super.getPreferredSize().getWidth();
            if (computedWidth > 700) {
                computedWidth = 700;
            }
            if (fWidth > 0 && computedWidth < fWidth) {
                computedWidth = fWidth;
            }
            int computedHeight = (int)super.getPreferredSize().getHeight();
            if (computedHeight < 20) {
                computedHeight = 20;
            }
            
            return new Dimension(computedWidth, computedHeight);
        }
    }

    static private void runScrollingMenuChoice(final JPopupMenu jPopupMenu,
                                               final MJList jMenuItemsList) {
        final MJMenuItem selection =
            (MJMenuItem)jMenuItemsList.getSelectedValue();
        if (selection != null) {
            selection.doClick();
            jPopupMenu.setVisible(false);
        }
    }
}
