/*
 * Static helpers that route UI questions about a configuration or type to the matching UiSupport
 * and build the popup menu of configurations for a file. The file grouping type is answered by one
 * shared ConfigurationGroupByFile, and any other type by the UI support of the plugin the plugin
 * manager returns for it. fillPopupMenuWithConfigurationsForFile adds one checkable item per
 * configuration for a file, with the most recently actioned one checked, then an edit item that
 * carries a fixed action command. isEditConfigurationsAction recognizes events from that edit
 * item.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;

import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationNameUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class ConfigurationUiUtils {
    /**
     * Action command put on the edit configurations item and tested by isEditConfigurationsAction.
     */
    private static final String EDIT_CONFIGURATIONS_MENU_ITEM = "editConfigurations";
    /**
     * Single grouping instance shared by every call that asks about the file grouping type.
     */
    private static ConfigurationGroupByFile sConfigurationGroup = new ConfigurationGroupByFile();

    /**
     * Looks up support by the configuration's own type, so each configuration kind formats its own
     * name; the getters below use the same lookup.
     */
    public static String getDisplayName(AbstractFileConfiguration configuration) {
        UiSupport uiSupport = getUISupport(configuration.getType());
        return uiSupport.getDisplayName(configuration);
    }

    public static String getActionString(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.getActionString();
    }

    public static String getActionName(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.getActionName();
    }

    public static String getIncorrectExtensionErrorMessage(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.getIncorrectExtensionErrorMessage();
    }

    public static String getInvalidNameErrorMessage(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.getInvalidNameErrorMessage();
    }

    public static String getTooltip(AbstractFileConfiguration configuration) {
        UiSupport uiSupport = getUISupport(configuration.getType());
        return uiSupport.getTooltip(configuration);
    }

    public static Icon getIcon(AbstractFileConfiguration configuration) {
        UiSupport uiSupport = getUISupport(configuration.getType());
        return uiSupport.getIcon(configuration);
    }

    public static Font getFont(Font fontToModify, AbstractFileConfiguration configuration) {
        UiSupport uiSupport = getUISupport(configuration.getType());
        return uiSupport.getFont(fontToModify, configuration);
    }

    public static ComponentDetailsEditor createEditorComponent(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.createEditorComponent();
    }

    public static String getConfigurationActionName(AbstractFileConfiguration.Type type) {
        UiSupport uiSupport = getUISupport(type);
        return uiSupport.getActionName();
    }

    /**
     * A null configuration falls back to the run configuration's help key instead of failing.
     */
    public static String getHelpKey(AbstractFileConfiguration configuration) {
        return configuration == null ? getUISupport(RunConfiguration.TYPE).getHelpKey() : getUISupport(configuration.getType()).getHelpKey();
    }

    /**
     * Contains the file grouping type plus all plugin types; the HashSet collapses any duplicates.
     */
    public static Set<AbstractFileConfiguration.Type> getTypesWithUiSupports() {
        Set<AbstractFileConfiguration.Type> types = new HashSet<AbstractFileConfiguration.Type>();
        types.add(ConfigurationGroupByFile.FileGroupingConfiguration.TYPE);
        types.addAll(ConfigurationPluginUtils.getPluginManager().getPluginTypes());
        return types;
    }

    /**
     * Compares with equals against the grouping type; any other type is looked up through the
     * plugin manager.
     */
    private static <E extends AbstractFileConfiguration> UiSupport<E> getUISupport(AbstractFileConfiguration.Type<E> type) {
        if (type.equals(ConfigurationGroupByFile.FileGroupingConfiguration.TYPE))
            return sConfigurationGroup.getUiSupport();
        else
            return ConfigurationPluginUtils.getPluginManager().getPlugin(type).getUISupport();
    }

    /**
     * Generates a menu with which a user may edit the configurations associated with the passed
     * file or create a new one if one does not exist.
     * 
     * @param contextMenu The popup menu in which this method will create the menu.
     * @param enableComponent If false, the configuration items will be disabled (but still visible).
     * @param file If null, the menu will just contain an edit configurations action.
     * @param configurationListener Listener that will be notified when a configuration is selected.
     * @param actionListener Listener that will be notified when the edit configurations action is chosen.
     * @param type The type of configuration that should be used to generate the menu.
     */
    public static <E extends AbstractFileConfiguration> void fillPopupMenuWithConfigurationsForFile(JPopupMenu contextMenu,
            boolean enableComponent,
            final File file,
            final ConfigurationSelectionListener configurationListener,
            final ActionListener actionListener,
            final AbstractFileConfiguration.Type<E> type) {
        // Holds the configurations for the file; it may be disposed and replaced below, and
        // whichever list it holds is disposed at the end.
        DisposableList<E> configurationsForSelectedFile;
        // With no file there is nothing to list, so an empty list is used and only the edit item
        // is added.
        if (file == null) {
            configurationsForSelectedFile = new DisposableList<E>(new FilterList(new BasicEventList()));
        } else {
            configurationsForSelectedFile = ConfigurationManager.getInstance().getConfigurationsForFile(file, type);
        }

        E mostRecentlyActionedConfiguration = null;
        if (file != null) {
            // A file without configurations still gets one entry: the manager's list is disposed
            // and replaced by a fresh list holding the most recently actioned configuration for
            // the file, or the default.
            if (configurationsForSelectedFile.size() == 0) {
                configurationsForSelectedFile.dispose();
                configurationsForSelectedFile = new DisposableList<E>(new FilterList(new BasicEventList()));
                mostRecentlyActionedConfiguration = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, type);
                configurationsForSelectedFile.add(mostRecentlyActionedConfiguration);
            } else {
                mostRecentlyActionedConfiguration = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, type);
            }
        }
        // Groups the check items so at most one is selected.
        ButtonGroup configurationButtonGroup = new ButtonGroup();
        // Items appear in the order of the configuration name sorter, not in the manager's order.
        SortedList<E> sortedConfigurationsForFile = new SortedList<E>(configurationsForSelectedFile, ConfigurationNameUtils.getConfigurationNameSorter());
        for (final AbstractFileConfiguration configuration : sortedConfigurationsForFile) {
            MJAbstractAction action = new MJAbstractAction(configuration.getName()) {
                public void actionPerformed(ActionEvent e) {
                    configurationListener.configurationSelected(configuration);
                }
            };

            MJCheckBoxMenuItem menuItem = new MJCheckBoxMenuItem(action);
            menuItem.setToolTipText(ConfigurationUiUtils.getTooltip(configuration));
            configurationButtonGroup.add(menuItem);
            // Disabled items stay visible, as the Javadoc describes.
            menuItem.setEnabled(enableComponent);
            // The loop runs only when file is non-null, and in that case this was set above.
            assert mostRecentlyActionedConfiguration != null;
            // Checks the item that equals the most recently actioned configuration.
            if (mostRecentlyActionedConfiguration.equals(configuration))
                menuItem.setSelected(true);
            contextMenu.add(menuItem);
        }

        // The separator is added only when a file is given, and in that case at least one
        // configuration item comes before the edit item.
        if (file != null)
            contextMenu.addSeparator();

        // With no file, the label names the type's action; with a file, the type's action string
        // is formatted with the file name, e.g. run.m.
        String editConfigurationsMenuItemName = (file == null)
            ? MessageFormat.format(ConfigurationUtils.lookup("edit.configurations.menuitem"), getActionName(type))
            : MessageFormat.format(getActionString(type), file.getName());
        MJAbstractAction action = new MJAbstractAction(editConfigurationsMenuItemName) {
            public void actionPerformed(ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        };
        MJMenuItem editConfigurationsMenuItem = new MJMenuItem(action);
        // Lets listeners tell this item apart from the configuration items through
        // isEditConfigurationsAction.
        editConfigurationsMenuItem.setActionCommand(EDIT_CONFIGURATIONS_MENU_ITEM);
        contextMenu.add(editConfigurationsMenuItem);
        
        // The sorted view is disposed before the list it wraps, once the menu items have been
        // built.
        sortedConfigurationsForFile.dispose();
        configurationsForSelectedFile.dispose();
    }

    /**
     * A null event gives false; otherwise the command must equal the edit item's command.
     */
    public static boolean isEditConfigurationsAction(ActionEvent e) {
        return e != null && e.getActionCommand().equals(EDIT_CONFIGURATIONS_MENU_ITEM);
    }
}
