/*
 * Turns context-menu requests that arrive over the message service into Swing popup menus. The
 * constructor derives a request channel and a closed channel from the unique id and subscribes to
 * requests once ConnectorFactory is ready. Each request is handled on the event dispatch thread.
 * It builds a menu from the group names and the group action map: groups are separated by
 * separators, and entries become checkbox, radio or plain items, or nested submenus. Each item
 * runs its action through ActionDataService. When the menu hides, "closed" is published on the
 * closed channel. `dispose` removes the subscription.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.liveeditor.ShortcutUtils;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.services.actiondataservice.ActionDataService;

import java.awt.Component;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Intercepts context menu call, invoked from the JS side, and builds a Java context menu.
 */
public class ContextMenuService {
    /**
     * Keys read from each entry map, and the entry type codes, which arrive as strings. Any type
     * other than "3" or "4" becomes an action item.
     */
    private static final String
        ACTION_ID_PROPERTY   = "id",
        LABEL_PROPERTY       = "label",
        SHORTCUT_PROPERTY     = "shortcut",
        ENABLED_PROPERTY     = "enabled",
        TYPE_PROPERTY        = "type",
        SELECTED_PROPERTY    = "selected",
        CHILDREN_PROPERTY    = "children",
        CHECKBOX_TYPE        = "1",
        RADIOBUTTON_TYPE     = "2",
        POPUPMENU_TYPE        = "3",
        SEPARATOR_TYPE        = "4";

    private final ActionDataService fActionDataService;
    private final String fContextMenuRequestNamespace;
    private final String fContextMenuClosedNamespace;
    private final String fUniqueId;
    /**
     * Assigned on the ConnectorFactory worker thread when the subscription is made, and null
     * before that.
     */
    private Subscriber fContextMenuSubscriber;
    /**
     * Anchors the popup and gives the coordinate space for x and y. `setParent` can replace it
     * between requests.
     */
    private Component fParent;

    private static final String
            REQUEST_CHANNEL_PREFIX = "/contextmenuservice/request/",
            MENU_CLOSED_CHANNEL_PREFIX = "/contextmenuservice/closed/",
            GROUP_NAME_PROPERTY = "groupnames",
            GROUP_ACTION_MAP_PROPERTY = "groupactionmap",
            EVENT_X_PROPERTY = "x",
            EVENT_Y_PROPERTY = "y";

    /**
     * Filled once in the static block below, and the same map goes to every `executeAction` call.
     */
    private static final Map<String, Object> ACTION_ORIGIN_MAP = new HashMap<String, Object>();

    static {
        ACTION_ORIGIN_MAP.put("actionOrigin", "javaContextMenu");
    }

    /**
     * Create a context menu service for the given parent component.
     *
     * @param actionDataService
     * @param uniqueId
     * @param parent
     */
    public ContextMenuService(final ActionDataService actionDataService, final String uniqueId, final Component parent) {
        //get context menu request and closed channels, each with an id
        fContextMenuRequestNamespace = REQUEST_CHANNEL_PREFIX + uniqueId;
        // Example: the id "abc" gives "/contextmenuservice/request/abc" and
        // "/contextmenuservice/closed/abc".
        fContextMenuClosedNamespace = MENU_CLOSED_CHANNEL_PREFIX + uniqueId;
        fParent = parent;
        fActionDataService = actionDataService;
        fUniqueId = uniqueId;

        // The subscription happens asynchronously, so requests published before the connector is
        // ready are not received.
        createSubscribers();
    }

    public void setParent(Component parent) {
        fParent = parent;
    }

    private void createSubscribers() {
        //subscribe to context menu requests once the connector is ready
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                final MessageService messageService;

                fContextMenuSubscriber = new Subscriber() {
                    @Override
                    public void handle(Message message) {
                        //parse the message, show context menu for it
                        final Map<String, Object> data = (Map<String, Object>) message.getData();

                        // The message arrives off the event dispatch thread, so building and
                        // showing the Swing menu is posted to that thread.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                // A request for a parent that is not on screen is dropped.
                                if (fParent.isShowing()) {
                                    showContextMenu(data);
                                }
                            }
                        });
                    }
                };

                messageService = MessageServiceFactory.getMessageService();

                messageService.subscribe(fContextMenuRequestNamespace, fContextMenuSubscriber);
            }
        });

    }

    public void dispose() {
        // Unsubscribes only if the asynchronous subscription has already been created.
        if (fContextMenuSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fContextMenuRequestNamespace, fContextMenuSubscriber);
        }
    }

    private void showContextMenu(Map<String, Object> data) {
        // The request must hold a String[] of group names and a map from each group name to an
        // array of entry maps.
        final String[] groupNames = (String[]) data.get(GROUP_NAME_PROPERTY);
        final Map<String, Object> groupActionMap = (Map<String, Object>) data.get(GROUP_ACTION_MAP_PROPERTY);

        final JPopupMenu contextMenu =
            createContextMenu(Arrays.asList(groupNames), groupActionMap, fActionDataService, fUniqueId);

        final Number x = (Number) data.get(EVENT_X_PROPERTY);
        final Number y = (Number) data.get(EVENT_Y_PROPERTY);

        // Coordinates from the request are taken as relative to `fParent`. Without them, the
        // current mouse position is used instead.
        if (x != null && y != null) {
            contextMenu.show(fParent, x.intValue(), y.intValue());
        } else {
            final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            Number pointX, pointY;
            if (pointerInfo != null) {
                Point p = pointerInfo.getLocation();
                // `convertPointFromScreen` changes `p` in place, from screen coordinates to
                // `fParent` coordinates.
                SwingUtilities.convertPointFromScreen(p, fParent);
                pointX = p.x;
                pointY = p.y;
            } else {
                // With no pointer information available, the menu falls back to the parent's
                // origin.
                pointX = 0;
                pointY = 0;
            }
            // show the menu one pixel to the right of the pointer
            contextMenu.show(fParent, pointX.intValue() + 1, pointY.intValue());
        }

        // The listener fires on each hide, whether an item was chosen or the menu was dismissed.
        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                //notify that this context menu has closed
                MessageServiceFactory.getMessageService().publish(fContextMenuClosedNamespace, "closed");
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private static JPopupMenu createContextMenu(final List<String> groupNames, final Map<String, Object> groupActionMap,
            final ActionDataService actionDataService, final String uniqueId) {
        final MJPopupMenu contextMenu = new MJPopupMenu();
        contextMenu.setName("ContextMenu." + uniqueId);
        int groupIndex = 0;
        for (final String groupName : groupNames) {
            // A separator follows a group only if that group added an item and is not the last
            // group. Example: for groups [a, b, c] where b adds nothing, the menu shows a, a
            // separator, then c.
            if (createMenuItems(contextMenu, (Map<String, Object>[]) groupActionMap.get(groupName), actionDataService)) {
                if (groupIndex < groupNames.size() - 1) {
                    contextMenu.addSeparator();
                }
            }
            ++groupIndex;
        }

        return contextMenu;
    }

    private static boolean createMenuItems(Container contextMenu, Map<String, Object>[] actionDataArray,
            ActionDataService actionDataService) {
        boolean added = false;

        // A null or empty array adds nothing and returns false.
        if (actionDataArray != null && actionDataArray.length != 0) {
            JMenuItem menuItem;
            for (Map<String, Object> actionData : actionDataArray) {
                String type = (String) actionData.get(TYPE_PROPERTY);

                if (type.equals(POPUPMENU_TYPE)) {
                    menuItem = new MJMenu((String) actionData.get(LABEL_PROPERTY));
                    Map<String, Object>[] children = new Map[0];

                    try {
                        children = (Map<String, Object>[]) actionData.get(CHILDREN_PROPERTY);
                        // The submenu is attached only if at least one child was added, so a
                        // submenu without usable children is left out.
                        if (createMenuItems((Container) menuItem, children, actionDataService)) {
                            contextMenu.add(menuItem);
                            added = true;
                        }
                    } catch (ClassCastException e) {
                        //the children could not be read, so add the submenu disabled
                        menuItem.setEnabled(false);
                        contextMenu.add(menuItem);
                        added = true;
                    }
                } else if (type.equals(SEPARATOR_TYPE)) {
                    // A separator does not set `added`, so a group that holds only separators
                    // counts as empty.
                    if (contextMenu instanceof JPopupMenu) {
                        ((JPopupMenu) contextMenu).addSeparator();
                    } else {
                        ((MJMenu) contextMenu).addSeparator();
                    }
                } else {
                    final String actionId = (String) actionData.get(ACTION_ID_PROPERTY);

                    // An entry is skipped when the action id is unknown to the service or its
                    // label is empty; the label must not be null.
                    if (actionDataService.exists(actionId) && hasLabel(actionData)) {
                        menuItem = createMenuItem(actionDataService, actionId, actionDataService.getProperties(actionId), actionData);
                        contextMenu.add(menuItem);
                        added = true;
                    }
                }
            }
        }

        return added;
    }

    /**
     * Predicate to determine if the menu item has a non-empty label.
     *
     * @param actionData
     * @return True if a label should exist in the menu.
     */
    private static boolean hasLabel(Map<String, Object> actionData) {
        final String label = (String) actionData.get(LABEL_PROPERTY);

        return !label.isEmpty();
    }

    private static JMenuItem createMenuItem(final ActionDataService actionDataService,
            final String actionID,
            Map<String, Object> actionState,
            Map<String, Object> actionData) {

        JMenuItem menuItem;
        // Newlines become spaces, so a label written over several lines shows on one menu line.
        String label = ((String) actionData.get(LABEL_PROPERTY)).replace("\n", " ");

        //wrap the label in HTML if the action is enabled
        if (actionState.containsKey(ENABLED_PROPERTY) &&  (Boolean) actionState.get(ENABLED_PROPERTY)) {
            label = "<html>" + label + "</html>";
        }

        MJAbstractAction action = new MJAbstractAction(label) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Choosing the item runs the action by id, with the shared origin map.
                actionDataService.executeAction(actionID, ACTION_ORIGIN_MAP);
            }
        };
        if (actionState.containsKey(SHORTCUT_PROPERTY)) {
            KeyStroke[] keyStrokes = ShortcutUtils.createKeyStrokeSequence((String) actionState.get(SHORTCUT_PROPERTY));

            //if we have a valid shortcut set single or multiple accelerators for the menu item
            if (keyStrokes != null && keyStrokes.length > 0) {
                // One keystroke becomes a normal accelerator. Several keystrokes are set as a
                // sequence that must be typed in order.
                if (keyStrokes.length == 1) {
                    action.setAccelerator(keyStrokes[0]);
                } else {
                    action.setAcceleratorSequence(keyStrokes);
                }

            }
        }

        if (actionState.containsKey(ENABLED_PROPERTY)) {
            // The enabled state comes from the action service. Without that key the action keeps
            // its default.
            action.setEnabled((boolean) actionState.get(ENABLED_PROPERTY));
        }

        switch ((String) actionData.get(TYPE_PROPERTY)) {

            case CHECKBOX_TYPE:
                    // The selected state comes from the request entry, not from the action state,
                    // and it must be present or the unboxing fails.
                    action.setSelected((boolean) actionData.get(SELECTED_PROPERTY));
                    menuItem = new MJCheckBoxMenuItem(action);
                    break;

                case RADIOBUTTON_TYPE:
                    action.setSelected((boolean) actionData.get(SELECTED_PROPERTY));
                    menuItem = new MJRadioButtonMenuItem(action);
                    break;

                default:
                    menuItem = new MJMenuItem(action);
                    break;
        }
        //name each menu item after its action
        menuItem.setName(actionID);
        return menuItem;
    }
}
