/*
 * Builds a dropdown list of EditablePopupListItem rows that an owner component shows directly
 * below itself as a heavyweight overlay, and reports selection and item changes to registered
 * listeners. Items live in fItems; updatePanel lays the visible ones out as grid rows inside a
 * scroll pane, and calculateWindowHeight sizes the popup from their preferred sizes up to a scaled
 * height cap. setVisible(true) builds a fresh window panel, adds it to the owner's OverlayManager
 * and installs application-wide mouse and key listeners, and setVisible(false) undoes those steps
 * and gives focus back. Radio-button items are kept mutually exclusive within named groups, and
 * the item handlers keep the temporary selection on a single item. While close-on-focus-lost is
 * set, the popup closes when focus or a mouse press lands outside it; a move, hide or resize of
 * the root frame, or Escape, also closes it.
 */
package com.mathworks.mlwidgets.importtool.popuplist;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.desktop.overlay.OverlayType;
import com.mathworks.mlwidgets.actionbrowser.ActionToolTip;
import com.mathworks.mlwidgets.importtool.CustomActionTooltipListener;
import com.mathworks.mlwidgets.importtool.DataTypeDropDownButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class EditablePopupList implements FocusListener, WindowFocusListener
{
    /**
     * Owner that supplies the anchor component, its screen bounds and root frame, and is told
     * whenever the popup is shown or hidden.
     */
    private EditablePopupList.EditablePopupListComponent fComponent;
    /**
     * Every item in display order, hidden ones included; updatePanel only places the visible ones.
     */
    private ArrayList<EditablePopupListItem> fItems;
    private TSScrollPane fScrollPane;
    /**
     * Radio group name to its member items; an emptied group is dropped from the map, and each
     * radio item starts in "--DEFAULT--".
     */
    private HashMap<String, ArrayList<EditablePopupListItem>> fRadioButtonGroups;
    /**
     * Replaced with a new panel on each show, so anything attached to it (name, Escape binding,
     * wheel listener) is redone in setVisible; the hidden panel made in the constructor makes
     * isVisible false before the first show.
     */
    private JComponent fWindowPanel;
    private String fWindowName;
    private MJPanel fPanel;
    private EditablePopupList.ListMouseFocusLostListener fListMouseFocusLostListener;
    private EditablePopupList.ListKeyboardListener fListKeyboardListener;
    /**
     * When false, neither focus loss nor a mouse press outside the popup hides it.
     */
    private boolean fCloseOnFocusLost;
    /**
     * Re-entry guard: the item handlers change other items' selection, which calls the same
     * handlers again, and this flag makes those nested calls return at once.
     */
    private boolean fAdjustingSelection;
    /**
     * The panel and scroll pane outlive each show, so their focus listeners are added on the first
     * show only.
     */
    private boolean fFirstToggle;
    /**
     * Height cap in pixels, scaled by ResolutionUtils from 300 for the screen resolution.
     */
    private int fMaxWindowHeight;
    private ArrayList<EditablePopupListSelectionListener> fSelectionListeners;
    private ArrayList<EditablePopupListItemListener> fItemListeners;
    private ComponentListener fComponentListener;
    private ActionToolTip fActionTip;
    private CustomActionTooltipListener fActionTTListener;
    private Overlay fOverlay;
    /**
     * Focus owner captured just before the popup takes focus, so closing can hand focus back to
     * it.
     */
    private Component fPreviousFocusOwner;
    /**
     * Manager the overlay was added to; used to remove the overlay when the parent no longer
     * resolves to a manager at hide time.
     */
    private OverlayManager fSavedOverlayManager;

    public EditablePopupList(EditablePopupList.EditablePopupListComponent component) {
        this.fItems = new ArrayList();
        this.fRadioButtonGroups = new HashMap();
        this.fWindowPanel = new TSPanel(new BorderLayout());
        this.fWindowName = "EditablePopupListWindow";
        this.fPanel = new MJPanel();
        this.fListMouseFocusLostListener = new EditablePopupList.ListMouseFocusLostListener();
        this.fListKeyboardListener = new EditablePopupList.ListKeyboardListener();
        this.fCloseOnFocusLost = true;
        this.fAdjustingSelection = false;
        this.fFirstToggle = true;
        this.fMaxWindowHeight = ResolutionUtils.scaleSize(300);
        this.fSelectionListeners = new ArrayList();
        this.fItemListeners = new ArrayList();
        this.fComponent = component;
        this.fPanel.setLayout(new GridBagLayout());
        this.fScrollPane = new TSScrollPane(this.fPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Any move, hide or resize of the root frame closes the popup
        this.fComponentListener = new ComponentAdapter() {
            public void componentMoved ( ComponentEvent event ) {
                if ( EditablePopupList.this.isVisible() ) {
                    EditablePopupList.this.hideMenu();
                }

            }

            public void componentHidden ( ComponentEvent event ) {
                if ( EditablePopupList.this.isVisible() ) {
                    EditablePopupList.this.hideMenu();
                }

            }

            public void componentResized ( ComponentEvent event ) {
                if ( EditablePopupList.this.isVisible() ) {
                    EditablePopupList.this.hideMenu();
                }

            }
        };
        // Starts hidden so isVisible reports false until setVisible(true) runs.
        this.fWindowPanel.setVisible(false);
    }

    /**
     * Dismisses the action tooltip first, then drops any temporary selection and hides the popup
     * through setVisible(false).
     */
    public void hideMenu() {
        if ( this.fActionTip != null ) {
            this.fActionTTListener.hideActionToolTip();
        }

        this.resetTemporarySelections((EditablePopupListItem)null);
        this.setVisible(false);
    }

    /**
     * Shows or hides the popup and tells the owner through listVisibilityChanged in both cases;
     * the show and hide branches mirror each other, so a listener added in one is removed in the
     * other.
     */
    public void setVisible( boolean visible ) {
        Component parentComponent = this.fComponent.getComponent();
        if ( visible ) {
            // Opening always starts with no temporarily selected item.
            this.resetTemporarySelections((EditablePopupListItem)null);
            this.fScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.fMaxWindowHeight));
            this.fScrollPane.validate();
            this.fScrollPane.setWheelScrollingEnabled(true);
            this.fScrollPane.getVerticalScrollBar().setUnitIncrement(20);
            // Bounds of the owner on screen; the popup is placed at their bottom-left corner and
            // is at least as wide as the owner.
            Rectangle componentBounds = this.fComponent.getComponentScreenBounds();
            Component rootFrame = this.fComponent.getRootFrame();
            if ( rootFrame != null ) {
                rootFrame.addComponentListener(this.fComponentListener);
            }

            Dimension windowSize = this.calculateWindowHeight();
            // With no visible items the calculated size is (-1, 4); clamping gives (1, 4) and
            // widening to an owner 120 pixels wide gives (120, 4).
            windowSize = new Dimension(Math.max(1, windowSize.width), Math.max(1, windowSize.height));
            windowSize = new Dimension(Math.max(windowSize.width, componentBounds.width), windowSize.height);
            Point popupLocation = new Point(componentBounds.x, componentBounds.y + componentBounds.height);
            OverlayManager overlayManager = OverlayManagers.get(parentComponent);
            this.fSavedOverlayManager = overlayManager;
            // Read before the panel requests focus below, otherwise the popup itself would be
            // recorded as the previous owner.
            this.fPreviousFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            this.fWindowPanel = new TSPanel(new BorderLayout());
            this.fWindowPanel.setName(this.fWindowName);
            this.fWindowPanel.add(this.fScrollPane, "Center");
            this.fWindowPanel.setBackground(SystemColor.window);
            this.fWindowPanel.setOpaque(true);
            // Without an overlay manager the panel is never added to a window, so no overlay,
            // Escape binding or focus request is set up.
            if ( overlayManager != null ) {
                if ( this.fOverlay != null ) {
                    // Removes an overlay left from an earlier show so only one is registered.
                    overlayManager.removeOverlay(this.fOverlay);
                    this.fOverlay = null;
                }

                this.fOverlay = new Overlay() {
                    public JComponent getComponent() {
                        // Reads the field, so the overlay always renders the panel built by the
                        // latest show.
                        return EditablePopupList.this.fWindowPanel;
                    }

                    // Places the popup directly below the owning component
                    public Rectangle layout( Window window ) {
                        // Recomputes placement from the owner's current bounds on every layout
                        // instead of reusing the values from when the popup opened.
                        Rectangle ownerBounds = EditablePopupList.this.fComponent.getComponentScreenBounds();
                        Dimension size = EditablePopupList.this.calculateWindowHeight();
                        Point location = new Point(ownerBounds.x, ownerBounds.y + ownerBounds.height);
                        Rectangle screenBounds = new Rectangle(location, size);
                        Rectangle result = screenBounds;
                        Window topmostWindow = WindowUtils.getTopmostWindow(parentComponent);
                        if ( parentComponent != null && parentComponent.isVisible() && topmostWindow != null ) {
                            // Overlay bounds are wanted relative to the topmost window, so the
                            // screen rectangle is converted when the parent is showing and has
                            // such a window.
                            result = LAFUtil.convertRectangleFromScreen(screenBounds, topmostWindow);
                        }

                        return result;
                    }

                    public OverlayType getType() {
                        return new OverlayType(0, Overlay.Mode.HEAVY_WEIGHT, false);
                    }

                    public void dispose() {
                        // Disposal by the manager goes through the normal hide path so listeners
                        // and focus are restored.
                        EditablePopupList.this.setVisible(false);
                    }
                };
                overlayManager.addOverlay(this.fOverlay, null);
                overlayManager.repaint(this.fOverlay);
                // Escape closes the popup and returns focus to the component that had it before
                // opening; setVisible(false) also restores it, so the second request is repeated.
                AbstractAction escapeAction = new AbstractAction("escape") {
                    public void actionPerformed( ActionEvent event ) {
                        EditablePopupList.this.setVisible(false);
                        if ( EditablePopupList.this.fPreviousFocusOwner != null ) {
                            EditablePopupList.this.fPreviousFocusOwner.requestFocusInWindow();
                        }

                    }
                };
                this.fWindowPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
                this.fWindowPanel.getActionMap().put("escape", escapeAction);
                this.fWindowPanel.putClientProperty("temporary-focus-owner", true);
                this.fWindowPanel.requestFocusInWindow();
            }

            // Mask 16 is the AWT mouse event mask and 8 the key event mask, so these listeners see
            // every mouse and key event in the application until the popup is hidden.
            Toolkit.getDefaultToolkit().addAWTEventListener(this.fListMouseFocusLostListener, 16L);
            Toolkit.getDefaultToolkit().addAWTEventListener(this.fListKeyboardListener, 8L);
            if ( this.fFirstToggle ) {
                this.fPanel.addFocusListener(this);
                this.fScrollPane.addFocusListener(this);
                this.fFirstToggle = false;
            }

            // Scrolls back to the first item so each opening starts at the top of the list.
            if ( this.fItems.size() > 0 ) {
                Rectangle firstItemBounds = this.fItems.get(0).getBounds();
                this.fPanel.scrollRectToVisible(firstItemBounds);
            }

            this.fWindowPanel.setVisible(true);
            // Forwards wheel events over any part of the panel to the scroll pane's own wheel
            // listeners so the list scrolls; the listener is added to the new panel built by this
            // show.
            this.fWindowPanel.addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved( MouseWheelEvent mouseWheelEvent ) {
                    MouseWheelListener[] listeners = EditablePopupList.this.fScrollPane.getMouseWheelListeners();

                    for ( MouseWheelListener listener : listeners ) {
                        listener.mouseWheelMoved(mouseWheelEvent);
                    }

                }
            });
        }
        else {
            // Global listeners are removed first so no stray mouse or key event reaches the list
            // while it is closing.
            Toolkit.getDefaultToolkit().removeAWTEventListener(this.fListMouseFocusLostListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(this.fListKeyboardListener);
            Component rootFrame = this.fComponent.getRootFrame();
            if ( rootFrame != null ) {
                rootFrame.removeComponentListener(this.fComponentListener);
            }

            this.resetTemporarySelections((EditablePopupListItem)null);
            if ( parentComponent != null ) {
                OverlayManager overlayManager = OverlayManagers.get(parentComponent);
                // Prefers the parent's current manager and falls back to the one saved at show
                // time when the parent no longer resolves to one.
                if ( this.fOverlay != null ) {
                    if ( overlayManager != null ) {
                        overlayManager.removeOverlay(this.fOverlay);
                    }
                    else if ( this.fSavedOverlayManager != null ) {
                        this.fSavedOverlayManager.removeOverlay(this.fOverlay);
                    }
                }

                if ( this.fPreviousFocusOwner != null ) {
                    this.fPreviousFocusOwner.requestFocusInWindow();
                }

                this.fPreviousFocusOwner = null;
                this.fOverlay = null;
            }

            this.fWindowPanel.setVisible(false);
        }

        // Runs for both show and hide, after the popup state has been updated.
        this.fComponent.listVisibilityChanged(visible);
    }

    public void setName( String name ) {
        this.fWindowName = name;
        // Applies the name now and stores it so each new panel built on show gets it too.
        this.fWindowPanel.setName(name);
    }

    public String getName() {
        return this.fWindowName;
    }

    public void addItem( EditablePopupListItem item ) {
        this.addItemAt(item, this.fItems.size());
    }

    /**
     * An index outside 0 to size minus 1 appends, so addItemAt(item, -1) and addItemAt(item, size)
     * both put the item last.
     */
    public void addItemAt( EditablePopupListItem item, int index ) {
        if ( index >= 0 && index < this.fItems.size() ) {
            this.fItems.add(index, item);
        }
        else {
            this.fItems.add(item);
        }

        // Rebuilds the layout before any listener hears about the new item.
        this.updatePanel();
        item.addSelectionListener(new EditablePopupListItem.EditablePopupListItemSelectionListener() {
            public void selectionChanged( EditablePopupListItem changedItem ) {
                // When a radio item becomes selected, the other selected members of its group are
                // cleared and announced, the item is re-selected, and then the item's own change
                // is announced to selection listeners.
                if ( !EditablePopupList.this.fAdjustingSelection ) {
                    EditablePopupList.this.fAdjustingSelection = true;
                    // Deselect the other radio buttons of the same group
                    if ( changedItem.getType() == EditablePopupListItem.ITEM_TYPE.RADIOBUTTON && changedItem.isSelected() ) {
                        String groupName = EditablePopupList.this.getRadioButtonGroup(changedItem);
                        if ( groupName != null && EditablePopupList.this.fRadioButtonGroups.containsKey(groupName) ) {
                            ArrayList group = (ArrayList)EditablePopupList.this.fRadioButtonGroups.get(groupName);

                            for ( int groupIndex = 0; groupIndex < group.size(); ++groupIndex ) {
                                if ( !((EditablePopupListItem)group.get(groupIndex)).equals(changedItem) && ((EditablePopupListItem)group.get(groupIndex)).isSelected() ) {
                                    ((EditablePopupListItem)group.get(groupIndex)).setSelected(false);
                                    EditablePopupList.this.fireSelectionChangedEvent((EditablePopupListItem)group.get(groupIndex));
                                }
                            }
                        }

                        // Set again because clearing the other members inside this handler could
                        // have touched the changed item's state.
                        changedItem.setSelected(true);
                    }

                    EditablePopupList.this.fAdjustingSelection = false;
                    if ( EditablePopupList.this.fActionTTListener != null ) {
                        EditablePopupList.this.fActionTTListener.hideActionToolTip();
                    }

                    EditablePopupList.this.fireSelectionChangedEvent(changedItem);
                }

            }

            public void temporarySelectionChanged( EditablePopupListItem changedItem ) {
                // Keeps a single temporary selection: when an item gains it, every other item
                // loses it and each loss is announced before this item's change.
                if ( !EditablePopupList.this.fAdjustingSelection ) {
                    EditablePopupList.this.fAdjustingSelection = true;
                    if ( changedItem.isTemporarilySelected() ) {
                        EditablePopupList.this.resetTemporarySelections(changedItem);
                    }

                    EditablePopupList.this.fireTemporarySelectionChangedEvent(changedItem);
                    EditablePopupList.this.fAdjustingSelection = false;
                }

            }
        });
        item.addNameListener(new EditablePopupListItem.EditablePopupListItemNameListener() {
            public void nameChanged( EditablePopupListItem changedItem, String newName, String oldName ) {
                // Only real text changes are forwarded; setting the same name or description fires
                // nothing.
                if ( !newName.equals(oldName) ) {
                    EditablePopupList.this.fireItemNameModifiedEvent(changedItem, newName);
                }

            }
        });
        item.addDescriptionListener(new EditablePopupListItem.EditablePopupListItemDescriptionListener() {
            public void descriptionChanged( EditablePopupListItem changedItem, String newDescription, String oldDescription ) {
                if ( !newDescription.equals(oldDescription) ) {
                    EditablePopupList.this.fireItemDescriptionModifiedEvent(changedItem, newDescription);
                }

            }
        });
        // Every radio item joins "--DEFAULT--" on insertion, so radio items added without a group
        // name are exclusive with one another.
        if ( item.getType() == EditablePopupListItem.ITEM_TYPE.RADIOBUTTON ) {
            this.setRadioButtonGroup(item, "--DEFAULT--");
        }

        // Focus leaving an item is checked the same way as focus leaving the panel, so tabbing out
        // of an item can close the popup.
        item.addFocusListener(this);
        this.fireItemAddedEvent(item);
    }

    /**
     * Drops the item from the list and the layout, stops listening to its focus, removes it from
     * every radio group, and then tells item listeners.
     */
    public void removeItem( EditablePopupListItem item ) {
        this.fItems.remove(item);
        item.removeFocusListener(this);
        EditablePopupListItem[] selectedItems = this.getSelectedItems();
        if ( selectedItems != null ) {
            for ( int index = 0; index < selectedItems.length; ++index ) {
                if ( selectedItems[index].equals(item) ) {
                    item.setSelected(false);
                }
            }
        }

        this.updatePanel();
        this.removeButtonFromOtherGroups(item);
        this.fireItemRemovedEvent(item);
    }

    public void removeItemAt( int index ) {
        this.removeItem(this.fItems.get(index));
    }

    public int getItemCount() {
        return this.fItems.size();
    }

    public void removeAllItems() {
        // Iterates a copy because removeItem shrinks fItems, which would skip entries if the live
        // list were walked.
        List items = new ArrayList<>(this.getItems());

        for ( int index = 0; index < items.size(); ++index ) {
            this.removeItem((EditablePopupListItem)items.get(index));
        }

    }

    /**
     * Returns the live backing list; changing it directly bypasses updatePanel and the item
     * listeners.
     */
    public List<EditablePopupListItem> getItems() {
        return this.fItems;
    }

    public EditablePopupListItem getItemAt( int index ) {
        return this.fItems.get(index);
    }

    /**
     * Each visible item gets its own grid row numbered consecutively, so hidden items leave no
     * gap; a row fills the width and all rows share extra height equally.
     */
    private void updatePanel() {
        this.fPanel.removeAll();
        int row = 0;

        for ( EditablePopupListItem item : this.fItems ) {
            if ( item.isVisible() ) {
                this.fPanel.add(item, new GridBagConstraints(0, row, 1, 1, 1.0D, 1.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                ++row;
            }
        }

        // Called for its side effect of resizing the window panel before the validate calls below
        // lay it out.
        this.calculateWindowHeight();
        this.fPanel.validate();
        this.fScrollPane.validate();
        this.fWindowPanel.validate();
        // While an overlay is open it is repacked so the popup follows the new content size.
        if ( this.fOverlay != null ) {
            OverlayManager overlayManager = OverlayManagers.get(this.fComponent.getComponent());
            if ( overlayManager != null ) {
                overlayManager.packOverlay(this.fOverlay);
            }
        }

    }

    public void revalidate() {
        this.updatePanel();
    }

    /**
     * Sums visible item heights until the running total reaches fMaxWindowHeight, then pins it
     * there, and adds 4 pixels of padding; it also sets the window panel's size and preferred
     * size. With a cap of 300 and four items 100 high, the total goes 100, 200, 300, then stays
     * 300, giving a height of 304.
     */
    private Dimension calculateWindowHeight() {
        int padding = 4;
        int maxWidth = -1;
        int totalHeight = 0;

        for ( int index = 0; index < this.fItems.size(); ++index ) {
            EditablePopupListItem item = this.fItems.get(index);
            if ( item.isVisible() ) {
                Dimension preferredSize = item.getPreferredSize();
                // Adds twice the vertical scrollbar's preferred width so a scrollbar does not
                // cover item text; an item 150 wide with a 15 pixel scrollbar counts as 180.
                preferredSize.width = ( int )( ( double )preferredSize.width + 2.0D * this.fScrollPane.getVerticalScrollBar().getPreferredSize().getWidth() );
                if ( preferredSize.width > maxWidth ) {
                    maxWidth = preferredSize.width;
                }

                if ( totalHeight < this.fMaxWindowHeight ) {
                    totalHeight += preferredSize.height;
                }
                else {
                    totalHeight = this.fMaxWindowHeight;
                }
            }
        }

        Dimension size = new Dimension(maxWidth, totalHeight + padding);
        this.fWindowPanel.setSize(size);
        this.fWindowPanel.setPreferredSize(size);
        return size;
    }

    /**
     * Moves a radio item into the named group after removing it from every other group; a null
     * name leaves it in no group, and non-radio items are ignored.
     */
    public void setRadioButtonGroup( EditablePopupListItem item, String groupName ) {
        if ( item.getType() == EditablePopupListItem.ITEM_TYPE.RADIOBUTTON ) {
            this.removeButtonFromOtherGroups(item);
            if ( groupName != null ) {
                ArrayList group = new ArrayList();
                if ( this.fRadioButtonGroups.containsKey(groupName) ) {
                    group = (ArrayList)this.fRadioButtonGroups.get(groupName);
                    this.fRadioButtonGroups.remove(groupName);
                }

                group.add(item);
                this.fRadioButtonGroups.put(groupName, group);
            }

        }
    }

    /**
     * Group names are copied into an array first because the loop removes and re-puts map entries,
     * which is not allowed while iterating the key set.
     */
    private void removeButtonFromOtherGroups( EditablePopupListItem item ) {
        if ( this.fRadioButtonGroups.keySet() != null && this.fRadioButtonGroups.keySet().size() > 0 ) {
            String[] groupNames = new String[this.fRadioButtonGroups.keySet().size()];
            Iterator<String> groupNameIterator = this.fRadioButtonGroups.keySet().iterator();

            int index;
            for ( index = 0; index < groupNames.length; ++index ) {
                groupNames[index] = groupNameIterator.next();
            }

            for ( index = 0; index < groupNames.length; ++index ) {
                ArrayList group = (ArrayList)this.fRadioButtonGroups.get(groupNames[index]);
                if ( group != null && group.contains(item) ) {
                    group.remove(item);
                    this.fRadioButtonGroups.remove(groupNames[index]);
                    // Only non-empty groups are put back, so a group whose last member leaves
                    // disappears from the map.
                    if ( group.size() > 0 ) {
                        this.fRadioButtonGroups.put(groupNames[index], (ArrayList<EditablePopupListItem>)group);
                    }
                }
            }

        }
    }

    /**
     * Returns null when no group exists at all, the name of the first group containing the item
     * otherwise, and "--DEFAULT--" when no group contains it.
     */
    public String getRadioButtonGroup( EditablePopupListItem item ) {
        if ( this.fRadioButtonGroups.keySet() != null && this.fRadioButtonGroups.keySet().size() > 0 ) {
            Iterator groupNameIterator = this.fRadioButtonGroups.keySet().iterator();

            String groupName;
            do {
                if ( !groupNameIterator.hasNext() ) {
                    return "--DEFAULT--";
                }

                groupName = ( String )groupNameIterator.next();
            } while ( !( ( ArrayList )this.fRadioButtonGroups.get(groupName) ).contains(item) );

            return groupName;
        }
        else {
            return null;
        }
    }

    /**
     * Collects selected items in list order; returns an empty array, never null, when nothing is
     * selected.
     */
    public EditablePopupListItem[] getSelectedItems() {
        ArrayList selected = new ArrayList();

        int index;
        for ( index = 0; index < this.fItems.size(); ++index ) {
            if ( this.fItems.get(index).isSelected() ) {
                selected.add(this.fItems.get(index));
            }
        }

        EditablePopupListItem[] selectedItems = new EditablePopupListItem[selected.size()];

        for ( index = 0; index < selectedItems.length; ++index ) {
            selectedItems[index] = ( EditablePopupListItem )selected.get(index);
        }

        return selectedItems;
    }

    public boolean getCloseOnFocusLost() {
        return this.fCloseOnFocusLost;
    }

    public void setCloseOnFocusLost( boolean closeOnFocusLost ) {
        this.fCloseOnFocusLost = closeOnFocusLost;
    }

    /**
     * Visibility is that of the current window panel, which setVisible replaces on each show.
     */
    public boolean isVisible() {
        this.fComponent.getComponent();
        return this.fWindowPanel.isVisible();
    }

    public void requestFocus() {
        if ( this.fWindowPanel != null ) {
            this.fWindowPanel.requestFocus();
        }

    }

    public void requestFocusInWindow() {
        if ( this.fWindowPanel != null ) {
            this.fWindowPanel.requestFocusInWindow();
        }

    }

    /**
     * Clears the temporary selection on every item except keptItem and announces each cleared
     * item; pass null to clear all of them.
     */
    private void resetTemporarySelections( EditablePopupListItem keptItem ) {
        for ( int index = 0; index < this.fItems.size(); ++index ) {
            if ( keptItem != this.fItems.get(index) && this.fItems.get(index).isTemporarilySelected() ) {
                this.fItems.get(index).setTemporarilySelected(false);
                this.fireTemporarySelectionChangedEvent(this.fItems.get(index));
            }
        }

    }

    /**
     * Panel bounds are in parent coordinates, so x and y are replaced with the panel's screen
     * location before testing the point; a hidden panel contains no point.
     */
    public boolean containsScreenPoint( Point point ) {
        this.fComponent.getComponent();
        Rectangle bounds = this.fWindowPanel.getBounds();
        if ( !this.fWindowPanel.isVisible() ) {
            return false;
        }
        else {
            bounds.x = this.fWindowPanel.getLocationOnScreen().x;
            bounds.y = this.fWindowPanel.getLocationOnScreen().y;
            return bounds.contains(point);
        }
    }

    /**
     * Focus moving to another component inside the popup panel does not close the popup, and
     * neither does an event with no component.
     */
    private void checkForFocus( FocusEvent event ) {
        if ( this.fCloseOnFocusLost ) {
            if ( event.getComponent() == null || event.getOppositeComponent() != null && SwingUtilities.isDescendingFrom(event.getOppositeComponent(), this.fWindowPanel) ) {
                return;
            }

            // Close-on-focus-lost is read a second time here, after the outer check.
            if ( this.isVisible() && this.fCloseOnFocusLost ) {
                this.hideMenu();
            }
        }

    }

    /**
     * Package-level switch that passes the wait-cursor state to every item.
     */
    void setWaitCursorEnabled( boolean enabled ) {
        for ( int index = 0; index < this.fItems.size(); ++index ) {
            this.fItems.get(index).setWaitCursorEnabled(enabled);
        }

    }

    /**
     * Listeners are called by index in the order they were registered; the other fire methods
     * follow the same pattern.
     */
    private void fireSelectionChangedEvent( EditablePopupListItem item ) {
        for ( int index = 0; index < this.fSelectionListeners.size(); ++index ) {
            this.fSelectionListeners.get(index).selectionChanged(this, item);
        }

    }

    private void fireTemporarySelectionChangedEvent( EditablePopupListItem item ) {
        for ( int index = 0; index < this.fSelectionListeners.size(); ++index ) {
            this.fSelectionListeners.get(index).temporarySelectionChanged(this, item);
        }

    }

    private void fireItemAddedEvent( EditablePopupListItem item ) {
        for ( int index = 0; index < this.fItemListeners.size(); ++index ) {
            this.fItemListeners.get(index).itemAdded(this, item);
        }

    }

    private void fireItemRemovedEvent( EditablePopupListItem item ) {
        for ( int index = 0; index < this.fItemListeners.size(); ++index ) {
            this.fItemListeners.get(index).itemRemoved(this, item);
        }

    }

    private void fireItemNameModifiedEvent( EditablePopupListItem item, String name ) {
        for ( int index = 0; index < this.fItemListeners.size(); ++index ) {
            this.fItemListeners.get(index).itemNameModified(this, item, name);
        }

    }

    private void fireItemDescriptionModifiedEvent( EditablePopupListItem item, String description ) {
        for ( int index = 0; index < this.fItemListeners.size(); ++index ) {
            this.fItemListeners.get(index).itemDescriptionModified(this, item, description);
        }

    }

    public void addSelectionListener( EditablePopupListSelectionListener listener ) {
        this.fSelectionListeners.add(listener);
    }

    public void removeSelectionListener( EditablePopupListSelectionListener listener ) {
        this.fSelectionListeners.remove(listener);
    }

    public void addItemListener( EditablePopupListItemListener listener ) {
        this.fItemListeners.add(listener);
    }

    public void removeItemListener( EditablePopupListItemListener listener ) {
        this.fItemListeners.remove(listener);
    }

    public void focusGained( FocusEvent event ) {
    }

    /**
     * Registered on the panel, the scroll pane and each item, so losing focus from any of them can
     * close the popup.
     */
    public void focusLost( FocusEvent event ) {
        this.checkForFocus(event);
    }

    public void windowGainedFocus( WindowEvent event ) {
    }

    public void windowLostFocus( WindowEvent event ) {
        if ( this.fCloseOnFocusLost ) {
            // A null opposite window, which AWT reports when focus goes to a window outside this
            // application, leaves the popup open, as does an event whose source lies inside the
            // popup panel.
            if ( event.getOppositeWindow() == null || SwingUtilities.isDescendingFrom(event.getComponent(), this.fWindowPanel) ) {
                return;
            }

            if ( this.isVisible() && this.fCloseOnFocusLost ) {
                this.hideMenu();
            }
        }

    }

    public EditablePopupList.ListMouseFocusLostListener getListMouseFocusLostListener() {
        return this.fListMouseFocusLostListener;
    }

    public EditablePopupList.ListKeyboardListener getListKeyboardListener() {
        return this.fListKeyboardListener;
    }

    /**
     * Told about list membership and about name or description edits made through the items.
     */
    public interface EditablePopupListItemListener {
        void itemAdded( EditablePopupList list, EditablePopupListItem item );

        void itemRemoved( EditablePopupList list, EditablePopupListItem item );

        void itemNameModified( EditablePopupList list, EditablePopupListItem item, String name );

        void itemDescriptionModified( EditablePopupList list, EditablePopupListItem item, String description );
    }

    /**
     * Told about committed selections and about moves of the temporary selection.
     */
    public interface EditablePopupListSelectionListener {
        void selectionChanged( EditablePopupList list, EditablePopupListItem item );

        void temporarySelectionChanged( EditablePopupList list, EditablePopupListItem item );
    }

    /**
     * Implemented by the control that owns the popup; the list asks it where to appear and which
     * frame to watch, and reports visibility changes back to it.
     */
    public interface EditablePopupListComponent {
        Component getComponent();

        Rectangle getComponentScreenBounds();

        JFrame getRootFrame();

        void listVisibilityChanged( boolean visible );
    }

    /**
     * Application-wide key listener that is active only while the popup is visible; key codes 38,
     * 40, 10 and 27 are Up, Down, Enter and Escape.
     */
    public class ListKeyboardListener implements AWTEventListener {
        // Moves the temporary selection with the arrow keys, skipping headers
        public void eventDispatched( AWTEvent awtEvent ) {
            try {
                KeyEvent keyEvent = ( KeyEvent )awtEvent;
                // Every key press first clears all temporary selections and remembers the last
                // index that had one; -1 means none did.
                if ( EditablePopupList.this.isVisible() && keyEvent.getID() == KeyEvent.KEY_PRESSED ) {
                    int currentIndex = -1;
                    int unusedIndex = -1;

                    for ( int index = 0; index < EditablePopupList.this.fItems.size(); ++index ) {
                        if ( EditablePopupList.this.fItems.get(index).isTemporarilySelected() ) {
                            EditablePopupList.this.fItems.get(index).setTemporarilySelected(false);
                            currentIndex = index;
                        }
                    }

                    int newIndex = currentIndex;
                    // Up steps back past HEADER and LINE_HEADER items and stays put if only
                    // headers lie above; with items [HEADER, A, B] and A at index 1 temporarily
                    // selected, the step reaches -1 and the index returns to 1.
                    if ( keyEvent.getKeyCode() == 38 ) {
                        while ( true ) {
                            --newIndex;
                            if ( newIndex < 0 || EditablePopupList.this.fItems.get(newIndex).getType() != EditablePopupListItem.ITEM_TYPE.HEADER &&
                                    EditablePopupList.this.fItems.get(newIndex).getType() != EditablePopupListItem.ITEM_TYPE.LINE_HEADER ) {
                                break;
                            }
                        }

                        if ( newIndex == -1 ) {
                            newIndex = currentIndex;
                        }
                    }
                    else if ( keyEvent.getKeyCode() == 40 ) {
                        do {
                            ++newIndex;
                        } while ( newIndex < EditablePopupList.this.fItems.size() && ( EditablePopupList.this.fItems.get(newIndex).getType() == EditablePopupListItem.ITEM_TYPE.HEADER || EditablePopupList.this.fItems.get(newIndex).getType() == EditablePopupListItem.ITEM_TYPE.LINE_HEADER ) );

                        if ( newIndex == EditablePopupList.this.fItems.size() ) {
                            newIndex = currentIndex;
                        }
                    }
                    else if ( keyEvent.getKeyCode() == 10 && EditablePopupList.this.fWindowPanel != null && EditablePopupList.this.fWindowPanel.hasFocus() ) {
                        EditablePopupList.this.fItems.get(currentIndex).setSelected(true);
                        EditablePopupList.this.fItems.get(currentIndex).setTemporarilySelected(false);
                    }
                    else if ( keyEvent.getKeyCode() == 27 && EditablePopupList.this.fWindowPanel != null && EditablePopupList.this.fWindowPanel.hasFocus() ) {
                        EditablePopupList.this.hideMenu();
                    }

                    // The new temporary item is set only for arrow keys and a valid index, then
                    // scrolled into view; Up with nothing selected stays at -1 and marks nothing.
                    if ( ( keyEvent.getKeyCode() == 38 || keyEvent.getKeyCode() == 40 ) && newIndex >= 0 && newIndex < EditablePopupList.this.fItems.size() ) {
                        EditablePopupList.this.fItems.get(newIndex).setTemporarilySelected(true);
                        Rectangle itemBounds = EditablePopupList.this.fItems.get(newIndex).getBounds();
                        EditablePopupList.this.fPanel.scrollRectToVisible(itemBounds);
                        if ( EditablePopupList.this.fWindowPanel != null ) {
                            EditablePopupList.this.fWindowPanel.repaint();
                        }
                    }
                }
            } catch ( Exception exception ) {
                // Failures while handling a key are logged and the event is otherwise left alone.
                Log.logException(exception);
            }

        }
    }

    /**
     * Application-wide mouse listener that is active only while the popup is visible.
     */
    public class ListMouseFocusLostListener implements AWTEventListener {
        // Closes the popup on a mouse press outside the popup, its owner and the action tooltip
        public void eventDispatched( AWTEvent awtEvent ) {
            try {
                MouseEvent mouseEvent = ( MouseEvent )awtEvent;
                // Only real presses count; presses on an item label or on the parse-all button are
                // left to those components.
                if ( EditablePopupList.this.isVisible() &&
                        mouseEvent.getClickCount() > 0 &&
                        mouseEvent.getID() == MouseEvent.MOUSE_PRESSED &&
                        !( mouseEvent.getSource() instanceof EditablePopupListItem.EditablePopupListItemLabel ) &&
                        !( mouseEvent.getSource() instanceof DataTypeDropDownButton.ParseAllActionButton ) ) {
                    Component component = EditablePopupList.this.fComponent.getComponent();
                    Point screenPoint;
                    // On macOS the point is converted from the event's x and y using the owner
                    // component as the origin; elsewhere the event's own screen location is used.
                    if ( PlatformInfo.isMacintosh() ) {
                        screenPoint = new Point(mouseEvent.getX(), mouseEvent.getY());
                        SwingUtilities.convertPointToScreen(screenPoint, component);
                    }
                    else {
                        screenPoint = mouseEvent.getLocationOnScreen();
                    }

                    Rectangle popupBounds = EditablePopupList.this.fWindowPanel.getBounds();
                    Point popupLocation = EditablePopupList.this.fWindowPanel.getLocationOnScreen();
                    popupBounds.x = popupLocation.x;
                    popupBounds.y = popupLocation.y;
                    Rectangle componentBounds = EditablePopupList.this.fComponent.getComponentScreenBounds();
                    // Presses on the popup or on the owner keep it open, so a press on the owner
                    // can toggle it without this listener closing it first.
                    if ( !popupBounds.contains(screenPoint) && !componentBounds.contains(screenPoint) ) {
                        if ( !this.isMouseWithinActionTT(screenPoint) ) {
                            if ( EditablePopupList.this.isVisible() && EditablePopupList.this.fCloseOnFocusLost ) {
                                EditablePopupList.this.hideMenu();
                            }

                        }
                    }
                }
            } catch ( Exception exception ) {
                // ignored
            }

        }

        /**
         * Tests the point against the tooltip balloon, or when there is none against its dialog if
         * visible, with the width replaced by CustomActionTooltipListener.ACTION_TOOLTIP_WIDTH and
         * the position taken from the screen location.
         */
        private boolean isMouseWithinActionTT( Point point ) {
            boolean within = false;
            if ( EditablePopupList.this.fActionTip != null ) {
                Rectangle tipBounds = null;
                Point tipLocation = null;
                if ( EditablePopupList.this.fActionTip.getBalloon() != null ) {
                    tipBounds = EditablePopupList.this.fActionTip.getBalloon().getBounds();
                    tipLocation = EditablePopupList.this.fActionTip.getBalloon().getLocationOnScreen();
                }
                else if ( EditablePopupList.this.fActionTip.getDialog() != null && EditablePopupList.this.fActionTip.getDialog().isVisible() ) {
                    tipBounds = EditablePopupList.this.fActionTip.getDialog().getBounds();
                    tipLocation = EditablePopupList.this.fActionTip.getDialog().getLocationOnScreen();
                }

                if ( tipBounds != null ) {
                    tipBounds.width = CustomActionTooltipListener.ACTION_TOOLTIP_WIDTH;
                    tipBounds.x = tipLocation.x;
                    tipBounds.y = tipLocation.y;
                    if ( tipBounds.contains(point) ) {
                        within = true;
                    }
                }
            }

            return within;
        }
    }

    /**
     * Stores the tooltip and its listener: hideMenu and the selection handler use the listener to
     * dismiss the tooltip, and the mouse listener uses the tooltip's bounds so a press on it does
     * not close the popup.
     */
    public void setTooltipComponents( ActionToolTip actionTip, CustomActionTooltipListener actionTTListener ) {
        this.fActionTip = actionTip;
        this.fActionTTListener = actionTTListener;
    }
}
