/*
 * Builds a button bar with an add dropdown whose menu lists one entry per plugin type, a remove
 * button and an undo button. Picking a menu entry forwards that type to the AddActionListener
 * given at construction; the remove and undo buttons get their actions from the owner through the
 * getters. Selection callbacks set the remove button's enabled state and the add and remove
 * tooltips. A listener on ConfigurationManager's undoable-deleted list enables undo while that
 * list is not empty. cleanup removes that listener.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPlugin;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * ConfigurationExplorerButtonPanel contains the add, remove and undo buttons needed by the ConfigurationExplorer
 */
public class ConfigurationExplorerButtonPanel implements ConfigurationSelectionListener, ConfigurationGroupSelectionListener {

    private MJPanel fPanel = new MJPanel();
    private final DropdownButton fAddButton = new DropdownButton(MiscellaneousIcon.ADD_ENTRY.getIcon());
    private final MJButton fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon());
    private final MJButton fUndoButton = new MJButton(CommonIcon.UNDO.getIcon());
    private ListEventListener<AbstractFileConfiguration> fListEventListener;
    /**
     * Required non-null by the constructor, so doAddRequested can call it without a check.
     */
    private final AddActionListener fAddActionListener;

    public ConfigurationExplorerButtonPanel(AddActionListener theAddActionListener) {
        if (theAddActionListener == null) {
            throw new IllegalArgumentException("AddRequestListener cannot be null");
        }
        fAddActionListener = theAddActionListener;
        init();
    }

    private void init() {

        // Add and remove are styled as one segmented pair, while undo is styled on its own.
        ButtonFactory.makeSegmentedComponentUtilityButtons(fAddButton, fRemoveButton);
        ButtonFactory.makeComponentUtilityButton(fUndoButton);

        fAddButton.setPopupMenuCustomizer(createPopupMenuCustomizer());

        // Layout buttons
        FormLayout layout = new FormLayout(
                "d d d:grow d",
                "d");
        CellConstraints cc = new CellConstraints();

        PanelBuilder builder = new PanelBuilder(layout, fPanel);
        builder.add(fAddButton, cc.xy(1, 1, "left, top"));
        builder.add(fRemoveButton, cc.xy(2, 1, "left, top"));
        builder.add(fUndoButton, cc.xy(4, 1, "right, top"));

        if (PlatformInfo.isMacOSXLeopard()) {
            // Negative insets pull the buttons outward on this platform version only.
            fPanel.setBorder(BorderFactory.createEmptyBorder(-3, -4, -3, -4));
        }

        // Both start disabled: remove until a selection with something to remove arrives, and undo
        // until the deleted list changes.
        fRemoveButton.setEnabled(false);
        fUndoButton.setEnabled(false);

        initNames();
        initToolTips();
        initListeners();
    }

    private void initNames() {
        fAddButton.setName("AddButton");
        fRemoveButton.setName("RemoveButton");
        fUndoButton.setName("UndoButton");
    }

    private void initToolTips() {
        fUndoButton.setToolTipText(ConfigurationUtils.lookup("undo.button.tooltip"));
    }

    private void initListeners() {
        fListEventListener = new ListEventListener<AbstractFileConfiguration>() {

            public void listChanged(ListEvent<AbstractFileConfiguration> listChanges) {
                // Enable undo button when configurations have been deleted
                fUndoButton.setEnabled(!ConfigurationManager.getInstance().getUndoableDeletedConfigurations().isEmpty());
            }
        };
        // Registered on the shared manager's list, which keeps a reference to this panel until
        // cleanup removes it.
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().addListEventListener(fListEventListener);
    }

    public void cleanup() {
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().removeListEventListener(fListEventListener);
    }


    public Component getComponent() {
        return fPanel;
    }

    /**
     * Tooltips for a file group: add names the file, remove uses the group message; a null file
     * clears both tooltips.
     */
    private void refreshToolTips(File file) {

        final String addToolTip = file == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), file.getName());
        fAddButton.setToolTipText(addToolTip);
        final String removeToolTip = file == null ? null : MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.group"), file.getName());
        fRemoveButton.setToolTipText(removeToolTip);
    }

    /**
     * Tooltips for a single configuration: add names its file, remove names the configuration;
     * null clears both tooltips.
     */
    private void refreshToolTips(final AbstractFileConfiguration configuration) {

        final String addToolTip = configuration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), configuration.getAssociatedFileName());
        fAddButton.setToolTipText(addToolTip);
        final String removeToolTip = configuration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.single"), configuration.getName());
        fRemoveButton.setToolTipText(removeToolTip);


    }

    private PopupMenuCustomizer createPopupMenuCustomizer() {
        return new PopupMenuCustomizer() {
            public void customize(JPopupMenu popupMenu) {
                // Clears the menu first, so each call rebuilds the entries instead of adding to
                // them.
                popupMenu.removeAll();
                for (final AbstractFileConfiguration.Type<?> type : ConfigurationPluginUtils.getPluginManager().getPluginTypes()) {
                    final ConfigurationPlugin plugin = ConfigurationPluginUtils.getPluginManager().getPlugin(type);
                    final String name = plugin.getName();
                    final Icon icon = plugin.getUISupport().getIcon(null);
                    final MJMenuItem menuItem = new MJMenuItem(new MJAbstractAction(name, icon) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Each menu item captures its own loop's type, so it requests that
                            // type.
                            doAddRequested(type);
                        }
                    });
                    popupMenu.add(menuItem);
                }
            }
        };
    }

    private void doAddRequested(final AbstractFileConfiguration.Type<?> type) {
        fAddActionListener.addRequested(type);
    }

    public MJButton getAddButton() {
        return fAddButton;
    }

    public MJButton getRemoveButton() {
        return fRemoveButton;
    }

    public MJButton getUndoButton() {
        return fUndoButton;
    }


    /**
     * A null selection disables remove and clears both tooltips.
     */
    public void configurationSelected(AbstractFileConfiguration configuration) {
        refreshToolTips(configuration);
        fRemoveButton.setEnabled(configuration != null);
    }

    /**
     * Listener interface for objects which want to be notified when the button panel wants to add a new Configuration.
     */
    public static interface AddActionListener {
        /**
         * Signals that client wants to add a new configuration for the given type of configuration.
         *
         * @param type
         */
        public void addRequested(AbstractFileConfiguration.Type<?> type);
    }

    public void configurationGroupSelected(AbstractConfigurationGroup.GroupingConfiguration configuration) {
        // Only file groupings update the tooltips; other grouping kinds leave the previous
        // tooltips in place.
        if (configuration instanceof ConfigurationGroupByFile.FileGroupingConfiguration) {
            refreshToolTips(configuration.getAssociatedFile());
        }
        // Remove is enabled only when the group has a file, because removing a group removes all
        // configurations for that file.
        fRemoveButton.setEnabled(configuration.getAssociatedFile() != null);
    }
}
