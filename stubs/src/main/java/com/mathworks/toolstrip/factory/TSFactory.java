// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;

/** Builds toolstrip tabs from tab configurations and tool sets, and popup lists from actions. */
public class TSFactory {
    public static final Attribute<Object> ACTION_ATTRIBUTE = new Attribute<Object>("Action", Object.class);
    public static final Attribute<TSToolSet[]> TOOL_SETS_ATTRIBUTE = new Attribute<TSToolSet[]>("ToolSets", TSToolSet[].class);

    /** Runs the action of the list item that was chosen. */
    public static class ListListenerBridge implements ListActionListener {
        public void listItemSelected(ListActionEvent event) {
            Object a = event.getListItem() == null ? null : event.getListItem().getAttribute(ACTION_ATTRIBUTE);
            if (a instanceof Action && ((Action) a).isEnabled()) {
                ((Action) a).actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, event.getListItem().getName()));
            }
        }

        /** Bridges hold no state: a list's caller and the factory adding one each make one bridge, so a choice runs once. */
        @Override
        public boolean equals(Object o) { return o instanceof ListListenerBridge; }

        @Override
        public int hashCode() { return ListListenerBridge.class.hashCode(); }
    }

    /** A list item that shows the action and runs it when chosen. */
    public static ListItem createListItemFromAction(Action action, ListStyle style) {
        Object name = action.getValue(Action.NAME);
        ListItem item = new ListItem(name == null ? null : name.toString(), name == null ? "" : name.toString(), (Icon) action.getValue(Action.SMALL_ICON));
        item.setAttribute(ACTION_ATTRIBUTE, action);
        item.setAttribute(ListItem.ENABLED_STATE, action.isEnabled());
        if (action.getValue(Action.SHORT_DESCRIPTION) != null) item.setAttribute(ListItem.DESCRIPTION, action.getValue(Action.SHORT_DESCRIPTION).toString());
        if (action.getValue(Action.SELECTED_KEY) != null) {
            item.setAttribute(ListItem.HAS_CHECKBOX, true);
            item.setAttribute(ListItem.CHECKVALUE_STATE, Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY)));
        }
        return item;
    }

    /** Adds each action (or list item) to the list and makes a choice run the action. */
    @SuppressWarnings("unchecked")
    public static void addToPopupList(PopupList list, List<?> items, ListStyle style) {
        ListModel<ListItem> m = list.getModel();
        if (!(m instanceof DefaultListModel)) {
            m = new DefaultListModel<ListItem>();
            list.setModel(m);
        }
        DefaultListModel<ListItem> model = (DefaultListModel<ListItem>) m;
        boolean hasBridge = false;
        for (Object o : items) {
            if (o instanceof Action) {
                model.addElement(createListItemFromAction((Action) o, style));
                hasBridge = true;
            } else if (o instanceof ListItem) {
                model.addElement((ListItem) o);
            } else if (o == null && model.size() > 0) {
                model.get(model.size() - 1).setAttribute(ListItem.HAS_SEPARATOR, true);
            }
        }
        if (hasBridge) list.addListActionListener(new ListListenerBridge());
        list.setListStyle(style);
    }

    /**
     * The actions of the tool's children; a child group without action gives its title as a header, then its own
     * children's, and a separator (null) ends it when more follow.
     */
    private static void addChildren(TSToolSet toolSet, TSToolSetContents.Tool tool, List<Object> items) {
        List<TSToolSetContents.Tool> children = tool.getChildren();
        for (TSToolSetContents.Tool child : children) {
            Action a = toolSet.getAction(child.getName());
            if (a != null) items.add(a);
            else if (child.hasChildren()) {
                if (child.getLabel() != null) items.add(ListItem.newHeader(child.getLabel()));
                addChildren(toolSet, child, items);
                if (child != children.get(children.size() - 1)) items.add(null);
            }
        }
    }

    public static ToolstripTab createTab(TSTabConfiguration config, TSToolSet... toolSets) {
        return createTab(config, true, (ContextTargetingManager) null, (TSRegistry) null, toolSets);
    }

    public static ToolstripTab createTab(TSTabConfiguration config, boolean showLabels, TSToolSet... toolSets) {
        return createTab(config, showLabels, (ContextTargetingManager) null, (TSRegistry) null, toolSets);
    }

    public static ToolstripTab createTab(TSTabConfiguration config, ContextTargetingManager targeting, boolean showLabels, TSToolSet... toolSets) {
        return createTab(config, showLabels, targeting, (TSRegistry) null, toolSets);
    }

    /** A tab with a section for each section of the configuration, and a component for each tool found. */
    public static ToolstripTab createTab(TSTabConfiguration config, boolean showLabels, ContextTargetingManager targeting,
                                         TSRegistry registry, TSToolSet... toolSets) {
        DefaultToolstripTab tab = new DefaultToolstripTab(config.getName(), config.getTitle());
        if (config.getMnemonic() != null) tab.setAttribute(ToolstripTab.MNEMONIC, config.getMnemonic());
        for (TSTabConfiguration.Section s : config.getSections()) {
            if (!s.isVisible()) continue;
            ToolstripSection section = new ToolstripSection(s.getName(), s.getTitle());
            for (TSTabConfiguration.Tool t : s.getTools()) {
                TSToolSet toolSet = find(t.getToolSetName(), registry, toolSets);
                JComponent c = createTool(toolSet, t.getName(), TSToolSet.ToolLocation.TOOLSTRIP_TAB, showLabels && t.isLabelVisible());
                if (c != null) section.add(c);
                else if (t.getToolSetName() == null) section.add(new JSeparator(JSeparator.VERTICAL));
            }
            tab.add(section);
        }
        return tab;
    }

    private static TSToolSet find(String name, TSRegistry registry, TSToolSet... toolSets) {
        if (name == null) return null;
        if (toolSets != null) for (TSToolSet ts : toolSets) if (ts != null && name.equals(ts.getName())) return ts;
        return registry == null ? null : registry.getToolSet(name);
    }

    /** The component of one tool: the tool set's supplier makes it, or a button of the tool's type runs its action. */
    public static JComponent createTool(final TSToolSet toolSet, final String toolName, TSToolSet.ToolLocation location, boolean showLabel) {
        if (toolSet == null) return null;
        JComponent c = null;
        TSToolSet.ToolSupplier supplier = toolSet.getSupplier(toolName);
        if (supplier != null) {
            c = supplier.createTool(location);
        }
        // a supplier that makes no component for this location leaves the default tool
        if (c == null) {
            final TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
            Action action = toolSet.getAction(toolName);
            TSToolSetContents.ToolType type = tool == null ? TSToolSetContents.ToolType.BUTTON : tool.getType();
            // a button whose action brings its own popup drops it down
            if (type == TSToolSetContents.ToolType.BUTTON && action != null && action.getValue("PopupListener") instanceof PopupListener) type = TSToolSetContents.ToolType.DROP_DOWN;
            // a drop-down, gallery or label without action or children is filled by its decorators
            if (action == null && (tool == null || tool.getChildren().isEmpty() && type != TSToolSetContents.ToolType.DROP_DOWN && type != TSToolSetContents.ToolType.GALLERY
                    && type != TSToolSetContents.ToolType.LABEL)) return null;
            switch (type) {
                case CHECK_BOX:
                    c = action != null ? new TSCheckBox(action) : new TSCheckBox(tool.getLabel());
                    break;
                case TOGGLE_BUTTON:
                    c = action != null ? new TSToggleButton(action) : new TSToggleButton(tool.getLabel());
                    break;
                case DROP_DOWN:
                case SPLIT_BUTTON:
                case GROUP: {
                    final TSDropDownButton b = type == TSToolSetContents.ToolType.SPLIT_BUTTON && action != null ? new TSSplitButton(action) : new TSDropDownButton(tool == null ? toolName : tool.getLabel());
                    final Action toolAction = action;
                    b.setPopupListener(new PopupListener() {
                        public void onPopupEvent(JComponent invoker, PopupCallback callback) {
                            // the action's own popup (its "PopupListener") serves where it has one
                            Object own = toolAction == null ? null : toolAction.getValue("PopupListener");
                            if (own instanceof PopupListener) {
                                ((PopupListener) own).onPopupEvent(invoker, callback);
                                return;
                            }
                            // an action with no children or list to show pops up its own list when performed (the windows to switch to)
                            if (toolAction != null && (tool == null || tool.getChildren().isEmpty()) && toolSet.getListDecorator(toolName) == null) {
                                if (toolAction.isEnabled()) toolAction.actionPerformed(new ActionEvent(invoker, ActionEvent.ACTION_PERFORMED, toolName));
                                return;
                            }
                            PopupList list = new PopupList(new DefaultListModel<ListItem>());
                            java.util.List<Object> actions = new java.util.ArrayList<Object>();
                            if (tool != null) addChildren(toolSet, tool, actions);
                            addToPopupList(list, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                            TSToolSet.ListDecorator d = toolSet.getListDecorator(toolName);
                            if (d != null) d.decorateList(list);
                            callback.show(list);
                        }
                    });
                    c = b;
                    break;
                }
                case GALLERY: {
                    c = new GalleryView(new GalleryModel());
                    break;
                }
                case SEPARATOR:
                    c = new JSeparator(JSeparator.VERTICAL);
                    break;
                case LABEL:
                    c = new TSLabel(tool.getLabel());
                    break;
                default:
                    c = action != null ? new TSButton(action) : new TSButton(tool.getLabel());
                    break;
            }
            if (c instanceof AbstractButton && !showLabel && draws(((AbstractButton) c).getIcon())) ((AbstractButton) c).setText(null);
        }
        if (c != null) {
            c.setName(toolName);
            c.putClientProperty("tool path", new TSToolPath(null, null).appendTool(toolName, toolSet.getName()));
            for (TSToolSet.ToolDecorator d : toolSet.getDecorators(toolName)) d.decorateTool(c, location);
        }
        return c;
    }

    /** Whether the icon draws something: a blank placeholder draws nothing, so its button keeps its text. */
    private static boolean draws(javax.swing.Icon icon) {
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) return false;
        java.awt.image.BufferedImage img = com.mathworks.mwswing.IconUtils.paint(icon);
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) if (p >>> 24 != 0) return true;
        return false;
    }

    public static void disposeTab(ToolstripTab tab) {
        if (tab != null) for (ToolstripSection s : tab.getModel()) s.getComponent().removeAll();
    }

    /** Puts the key bindings of the tool sets' actions in the maps. */
    public static void populate(ExtendedInputMap inputMap, ActionMap actionMap, KeyBindingManager manager, TSToolSet... toolSets) {
        for (TSToolSet ts : toolSets) {
            for (java.util.Map.Entry<String, Action> entry : ts.getActions()) {
                Action a = entry.getValue();
                if (a instanceof ExtendedAction && manager != null) {
                    manager.addKeyBindings((ExtendedAction) a, (javax.swing.InputMap) inputMap);
                    manager.addToActionMap((ExtendedAction) a, actionMap);
                }
            }
        }
    }

    /** Takes the key bindings of the tool sets' actions out of the maps. */
    public static void removeKeyBindings(ExtendedInputMap inputMap, ActionMap actionMap, KeyBindingManager manager, TSToolSet... toolSets) {
        for (TSToolSet ts : toolSets) {
            for (java.util.Map.Entry<String, Action> entry : ts.getActions()) {
                Action a = entry.getValue();
                if (a instanceof ExtendedAction && ((ExtendedAction) a).getActionID() != null) actionMap.remove(((ExtendedAction) a).getActionID());
            }
        }
    }

    /** A gallery model whose categories are the children of the gallery tool and whose items are their children's actions. */
    public static GalleryModel createGalleryModel(TSToolSetContents.Tool galleryTool, TSToolPath path,
                                                  Map<String, TSToolSet> toolSets, TSRegistry registry, boolean unused) {
        GalleryModel model = new GalleryModel();
        if (galleryTool == null) return model;
        // categories of the given tool sets that name the gallery as their parent join it first
        Map<String, TSToolSetContents> contents = new java.util.HashMap<String, TSToolSetContents>();
        if (toolSets != null) for (TSToolSet ts : toolSets.values()) contents.put(ts.getName(), ts.getContents());
        for (TSToolSetContents c : contents.values()) c.joinOuterDependents(contents);
        for (TSToolSetContents.Tool categoryTool : galleryTool.getChildren()) {
            Category category = new Category(categoryTool.getToolSetName() + ":" + categoryTool.getName(), categoryTool.getLabel());
            if (path != null) category.setToolPath(path.appendTool(categoryTool.getName(), categoryTool.getToolSetName()));
            model.addCategory(category);
            for (TSToolSetContents.Tool itemTool : categoryTool.getChildren()) {
                TSToolSet ts = toolSets == null ? null : toolSets.get(itemTool.getToolSetName());
                if (ts == null && registry != null) ts = registry.getToolSet(itemTool.getToolSetName());
                Action a = ts == null ? null : ts.getAction(itemTool.getName());
                if (a == null) continue;
                model.addItem(category, createGalleryItemFromAction(model, path, a, itemTool.getName(), itemTool.getToolSetName(), categoryTool.getName(), categoryTool.getToolSetName()));
            }
        }
        return model;
    }

    public static Item createGalleryItemFromAction(GalleryModel model, TSToolPath path, Action action, String toolName,
                                                   String toolSetName, String categoryName, String categoryToolSetName) {
        Item item = new Item(toolSetName + ":" + toolName, action);
        if (path != null) item.setToolPath(path.appendTool(toolName, toolSetName));
        return item;
    }
}
