/*
 * Supplies one toolstrip or quick-access-bar tool that gathers the insert or delete actions a
 * subclass returns for each requested scope. The constructor asks getActionForScope for every
 * scope, keeps each non-null action as an InsertDeleteItem and registers it with the toolset.
 * createTool then builds a drop-down button when there are several items, or a plain button
 * otherwise, and remembers it. updateEnabled uses that remembered button to enable it only while
 * the region provider reports a non-empty scope list for the current selection. Each time the
 * drop-down opens, its popup asks the provider for those scopes again and filters the items
 * through getPopupListContents.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Also serves as the action listener of the plain button built by createTool, forwarding clicks to
 * the first item.
 */
public class CommonInsDelToolsetSupplier implements TSToolSet.ToolSupplier, ActionListener {

    protected IRegionOpProvider fRegionOpProvider = null;
    protected String fTitle = null;
    protected ImageIcon fRowIcon = null;
    protected ImageIcon fColumnIcon = null;
    private String fIconName = null;
    /**
     * Items follow the order of the uniqueActions array and hold only scopes whose action was
     * non-null; every popup built by createTool shares this list.
     */
    protected final List<InsertDeleteItem> fItems;
    /**
     * The tool most recently built by createTool; it stays null until then, so updateEnabled does
     * nothing before a tool exists.
     */
    private JComponent fToolstripButton;
    private static final int QUICK_ACCESS_BAR_SIZE = 16;
    private static final int TOOLSTRIP_SIZE = 24;
    private String fPrefix = null;

    public
    CommonInsDelToolsetSupplier(final TSToolSet toolset, final IRegionOpProvider regionOpProvider, final String title,
            final IRegionOpProvider.Scope[] uniqueActions, final String prefix){
        fItems =  new ArrayList<InsertDeleteItem>();
        fRegionOpProvider = regionOpProvider;
        fTitle = title;
        fPrefix = prefix;

        // Icon base without a size: with a prefix p the tool icon is p_row_ts_16.png on the quick
        // access bar and p_row_ts_24.png elsewhere, because getIcon(String, ToolLocation) appends
        // the size.
        fIconName  = prefix + "_row_ts_";
        // Item icons always use the 16 pixel files; a missing file leaves the icon null.
        fRowIcon   = getIcon(prefix + "_row_ts_16.png");
        fColumnIcon  = getIcon(prefix + "_column_ts_16.png");

        String title2 = null;
        for (IRegionOpProvider.Scope scope : uniqueActions) {
            // The base class returns null here, so without an override no items are created and
            // the tool ends up disabled.
            MJAbstractAction a = getActionForScope(scope);
            if (a != null) {
                // Remember the first action's name for use as the single-item title.
                if (title2 == null) {
                    title2 = a.getName();
                }
                String actionName = a.getName();
                fItems.add(new InsertDeleteItem(a, getIconForScope(scope), scope));
                // Register the action under the prefix plus the scope label; the name is read
                // before this call so it can be restored if registration renamed the action.
                toolset.configureAndAdd(prefix + scope.getLabel(), a);
                if (actionName != null && !a.getName().equals(actionName)) {
                    a.setName(actionName);
                }
            }
        }
        // With exactly one item the button is labelled by that action; with none or several, the
        // given title stays.
        if (fItems.size() == 1) {
            //with a single item, use the item's name as the title
            fTitle = title2;
        }

        //register a listener to enable/disable this supplier's toolstrip button
        if (regionOpProvider instanceof VariableIdentifierProvider) {
            ((VariableIdentifierProvider) regionOpProvider).addVariableIdentifierListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent listSelectionEvent) {
                    // Skip intermediate events while a selection is still adjusting, and update
                    // once it settles.
                    if (!listSelectionEvent.getValueIsAdjusting()) {
                        updateEnabled();
                    }
                }
            });
            // This has an effect only if createTool has already run, since fToolstripButton is set
            // there.
            updateEnabled();
        }
    }

    /**
     * set the toolstrip button's disabled when corresponding supported scope list is empty
     */
    void updateEnabled(){

        if (fToolstripButton != null){
            // A null or empty list means nothing in the selection can be inserted or deleted; a
            // provider that always returns an empty list keeps the button disabled.
            List<IRegionOpProvider.Scope> scopes = fRegionOpProvider.getScopeSupportedForSelection();

            boolean enable = true;
            //not enabled: when empty
            if (scopes == null || scopes.isEmpty()){
                enable = false;
            }

            fToolstripButton.setEnabled(enable);
        }
    }

    /**
     * Pairs an action with its list icon and the scope it was created for; the popup matches a
     * selection back to its item by the action's current name.
     */
    protected static class InsertDeleteItem {
        private final MJAbstractAction fAction;
        private final ImageIcon fActionIcon;
        private final IRegionOpProvider.Scope fScope;

        public InsertDeleteItem(MJAbstractAction action, ImageIcon actionIcon, IRegionOpProvider.Scope scope) {
            fAction = action;
            fActionIcon = actionIcon;
            fScope = scope;
        }

        public MJAbstractAction getAction() {
            return fAction;
        }

        public IRegionOpProvider.Scope getScope() {return fScope;}

        /**
         * The action name serves as both the item name and its label, and a fresh item is built on
         * every call.
         */
        public ListItem getListItem() {
            return ListItem.newItem(getAction().getName(), getAction().getName(), fActionIcon);
        }

        public String getName() {
            return getAction().getName();
        }

    }

    //returns the icon with the specified file name
    private ImageIcon getIcon(final String iconFileName){
        // A missing resource or any failure while building the icon is logged and yields null
        // rather than an exception.
        ImageIcon icon = null;

        try{
            URL iconURL = getClass().getResource("/com/mathworks/common/icons/resources/" + iconFileName);
            icon = new ImageIcon(iconURL);
        }catch(Exception e){
            Log.log("Icon not found:"+ iconFileName);
        }

        return icon;
    }

    //returns the icon for the specified tool location
    private ImageIcon getIcon(final String prefix, final TSToolSet.ToolLocation location){
        // Example: prefix p loads p16.png on the quick access bar and p24.png anywhere else.
        if (location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR){
            return getIcon(prefix + QUICK_ACCESS_BAR_SIZE + ".png");
        }
        return getIcon(prefix + TOOLSTRIP_SIZE + ".png");
    }

    /**
     * Subclasses return the insert or delete action for a scope, or null to leave that scope out.
     */
    MJAbstractAction getActionForScope(IRegionOpProvider.Scope scope) {
        //needs to be overridden in the derived class
        return null;
    }

    /**
     * Only row and column scopes get an icon; CELLS, SELECTION and any other scope yield null.
     */
    protected ImageIcon getIconForScope(IRegionOpProvider.Scope scope) {
        ImageIcon icon = null;
        switch (scope) {
            case CELLS:
                break;
            case ROWS:
            case ROWS_BELOW:
                icon = fRowIcon;
                break;
            case COLUMNS:
            case COLUMNS_TO_THE_RIGHT:
                icon = fColumnIcon;
                break;
            case SELECTION:
                break;
        }
        return icon;
    }

    public JComponent createTool(final TSToolSet.ToolLocation location) {
        //if it has just one item it doesn't matter if in the QAB or TS - only one button can be used
        if (fItems.size() > 1) {
            // Several items: a drop-down whose popup is built on demand from the current
            // selection.
            TSDropDownButton dropDownButton = new TSDropDownButton(fTitle, getIcon(fIconName, location));
            //without a region op provider the button is shown but inactive
            if (fRegionOpProvider == null) {
                // Without a provider there is nothing to query scopes from, so no popup listener
                // is attached.
                dropDownButton.setEnabled(false);
            } else {
                dropDownButton.setPopupListener(new InsertDeletePopupMenu(fItems, fRegionOpProvider, fPrefix));
            }
            // Only the latest tool is tracked, so updateEnabled affects only the most recently
            // created one.
            fToolstripButton = dropDownButton;
        } else {
            // One item or none: a plain button whose click runs the single action through
            // actionPerformed; with no items it starts disabled.
            TSButton b = new TSButton(fTitle);
            b.setIcon(getIcon(fIconName, location));
            if (fItems.isEmpty()) {
                b.setEnabled(false);
            } else {
                b.addActionListener(this);
            }
            fToolstripButton = b;
        }
        return fToolstripButton;
    }

    //popup listing the insert/delete items that fit the current selection
    protected static class InsertDeletePopupMenu implements PopupListener, ListActionListener {
        private final List<InsertDeleteItem> fInsertDeleteItems;
        private final IRegionOpProvider fRegionOpProvider;
        private final String fPrefix;

        protected InsertDeletePopupMenu(List<InsertDeleteItem> items, IRegionOpProvider regionOpProvider, String prefix) {
            fInsertDeleteItems = items;
            fRegionOpProvider = regionOpProvider;
            fPrefix = prefix;
        }
        public void onPopupEvent(JComponent component, PopupCallback popupCallback) {
            // Scopes are read again each time the popup opens, so the list matches the selection
            // at that moment.
            List<IRegionOpProvider.Scope> scopes = fRegionOpProvider.getScopeSupportedForSelection();

            //update the enabled state of all actions
            List<ListItem> content = getPopupListContents(fInsertDeleteItems, scopes);
            PopupList list = createList(content);

            popupCallback.show(list);
        }

        protected PopupList createList(List<ListItem> content){
            PopupList list = new PopupList(content.toArray(new ListItem[content.size()]));
            list.setListStyle(ListStyle.ICON_TEXT);
            list.addListActionListener(this);
            // Component name derived from the prefix; prefix p gives
            // array_editor_toolset:pPopupList.
            list.setName("array_editor_toolset:" + fPrefix + "PopupList");
            return list;
        }

        public void listItemSelected(ListActionEvent e) {
            // Items are matched by display name; if two actions share a name, the first in list
            // order runs.
            String listItemName = e.getListItem().getName();
            for (InsertDeleteItem item : fInsertDeleteItems) {
                if (listItemName.equals(item.getName())) {
                    item.getAction().actionPerformed(e);
                    break;
                }
            }
        }

    }//ends InsertDeletePopupMenu

    /**
     * return a list of list items representing items that appear under the specified scope.  If scope is null,
     * return items appropriate for when cells are selected
     */
    protected static List<ListItem> getPopupListContents(final List<InsertDeleteItem> items, final List<IRegionOpProvider.Scope> scopes) {
        List<ListItem> result = new ArrayList<ListItem>();
        if (items != null){
            // Filter rules, checked in order for each item: a null scope list, or one holding
            // CELLS, keeps every item; ROWS keeps ROWS and ROWS_BELOW items; COLUMNS keeps COLUMNS
            // and COLUMNS_TO_THE_RIGHT items; an empty list keeps every item but disabled; any
            // other list drops the item. Example: items for ROWS and COLUMNS_TO_THE_RIGHT with
            // scopes [ROWS] give only the ROWS entry, while scopes [SELECTION] give an empty list.
            for (InsertDeleteItem item : items) {
                //add the item to the list if passed in scopes is null (e.g. scope doesn't matter right now); or
                //passed in scopes include cell, or the current item's scope is in the scope list
                if (scopes == null || scopes.contains(IRegionOpProvider.Scope.CELLS)) {
                    result.add(item.getListItem());
                    continue;
                }
                // Rows are selected
                if (scopes.contains(IRegionOpProvider.Scope.ROWS) && (item.getScope() == IRegionOpProvider.Scope.ROWS || item.getScope() == IRegionOpProvider.Scope.ROWS_BELOW)) {
                    result.add(item.getListItem());
                    continue;
                }

                // Columns are selected
                if (scopes.contains(IRegionOpProvider.Scope.COLUMNS) && (item.getScope() == IRegionOpProvider.Scope.COLUMNS || item.getScope() == IRegionOpProvider.Scope.COLUMNS_TO_THE_RIGHT)) {
                    result.add(item.getListItem());
                    continue;
                }

                // Disable when no row or column selected
                if (scopes.isEmpty()) {
                    ListItem li = item.getListItem();
                    // Disabled items still appear in the popup but cannot be picked.
                    li.setAttribute(ListItem.ENABLED_STATE, false);
                    result.add(li);
                }
            }
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //run the first item's action
        if (!fItems.isEmpty()) {
            // Runs only the first item's action; with no items nothing happens.
            fItems.get(0).getAction().actionPerformed(e);
        }
    }
}
