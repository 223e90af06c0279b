/*
 * Builds a one-row toolbar with an add/remove button group on the left and an undo button on the
 * right, and keeps their enabled state and tooltips in step with the explorer's selection. The
 * panel listens to the configuration manager's list of undoable deleted configurations and enables
 * undo whenever that list is non-empty, so cleanup must be called when the panel is discarded.
 * Selection changes arrive through configurationSelected and configurationGroupSelected, which
 * refresh the tooltips and enable remove only when something removable is selected. Clicks on add
 * go to the AddActionListener given at construction, with the publish configuration type.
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
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPlugin;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ButtonFactory;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Button panel of the configuration explorer with add, remove and undo buttons.
 */
public class ConfigurationExplorerButtonPanel implements ConfigurationSelectionListener, ConfigurationGroupSelectionListener {
    /**
     * Container returned by getComponent; init lays the button groups into it, so it must exist
     * before init runs.
     */
    private MJPanel fPanel = new MJPanel();
    private final MJButton fAddButton = new MJButton(MiscellaneousIcon.ADD_ENTRY.getIcon());
    private final MJButton fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon());
    private final MJButton fUndoButton = new MJButton(CommonIcon.UNDO.getIcon());

    // Listener
    private ListEventListener<AbstractFileConfiguration> fListEventListener;
    /**
     * Receives every add request; the constructor guarantees it is non-null, so doAddRequested
     * never checks it.
     */
    private final AddActionListener fAddActionListener;

    /**
     * Callback through which the owner creates a configuration of the requested type; the panel
     * itself creates nothing.
     */
    public interface AddActionListener {
        void addRequested(AbstractFileConfiguration.Type<?> type);
    }

    /**
     * Throws IllegalArgumentException on a null listener before any UI is built.
     */
    public ConfigurationExplorerButtonPanel(AddActionListener addActionListener) {
        if (addActionListener == null)
            throw new IllegalArgumentException("AddRequestListener cannot be null");
        fAddActionListener = addActionListener;
        init();
    }

    /**
     * Wires the add button, lays out the panel, sets the initial button states and registers the
     * undo-list listener last.
     */
    private void init() {
        // Grouping
        JComponent addAndDeleteButtons = ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fAddButton, fRemoveButton});
        JComponent undoButton = ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fUndoButton});

        // Button listeners
        fAddButton.addActionListener(new ActionListener() {
            // The toolbar add button always requests the publish configuration type.
            public void actionPerformed(ActionEvent e) {
                doAddRequested(PublishConfiguration.TYPE);
            }
        });

        // Layout
        FormLayout layout = new FormLayout("d, d:grow, d",
                "d");
        // Column 1 holds add/remove and column 3 holds undo; the growing middle column pushes undo
        // to the right edge.
        CellConstraints cons = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fPanel);
        builder.add(addAndDeleteButtons, cons.xy(1, 1, CellConstraints.LEFT, CellConstraints.TOP));
        builder.add(undoButton, cons.xy(3, 1, CellConstraints.RIGHT, CellConstraints.TOP));

        // Initial state for buttons
        fRemoveButton.setEnabled(false);
        // Remove and undo start disabled and are enabled later only by selection events and
        // undo-list events.
        fUndoButton.setEnabled(false);

        // Init
        initNames();
        initToolTips();
        // Listener registration comes after the initial states, so the undo state it manages
        // starts from the disabled value set above.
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
                // Re-reads the whole list on every change instead of inspecting the event, so any
                // insert, delete or update gives the right state.
                fUndoButton.setEnabled(!ConfigurationManager.getInstance().getUndoableDeletedConfigurations().isEmpty());
            }
        };
        // The manager singleton's list keeps a reference to this listener until cleanup removes
        // it.
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().addListEventListener(fListEventListener);
    }

    /**
     * Detaches from the undoable deletions list; without this the panel keeps receiving list
     * events after it is discarded.
     */
    public void cleanup() {
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().removeListEventListener(fListEventListener);
    }

    public Component getComponent() {
        return fPanel;
    }

    /**
     * Group tooltips: add names the group's file and remove uses the group wording, both formatted
     * with the file name, e.g. run.m; a null file clears both tooltips.
     */
    private void refreshToolTips(File file) {
        String addButtonTooltip = file == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), file.getName());
        fAddButton.setToolTipText(addButtonTooltip);
        String removeButtonTooltip = file == null ? null :MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.group"), file.getName());
        fRemoveButton.setToolTipText(removeButtonTooltip);
    }

    /**
     * Single-configuration tooltips: add uses the configuration's associated file name and remove
     * uses the configuration's own name; null clears both.
     */
    private void refreshToolTips(AbstractFileConfiguration selectedConfiguration) {
        String addButtonTooltip = selectedConfiguration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), selectedConfiguration.getAssociatedFileName());
        fAddButton.setToolTipText(addButtonTooltip);
        String removeButtonTooltip = selectedConfiguration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.single"), selectedConfiguration.getName());
        fRemoveButton.setToolTipText(removeButtonTooltip);
    }

    private PopupMenuCustomizer createPopupMenuCustomizer() {
        return new PopupMenuCustomizer() {
            public void customize(JPopupMenu menu) {
                menu.removeAll();
                for (final AbstractFileConfiguration.Type type : ConfigurationPluginUtils.getPluginManager().getPluginTypes()) {
                    ConfigurationPlugin plugin = ConfigurationPluginUtils.getPluginManager().getPlugin(type);
                    String menuItemName = plugin.getName();
                    Icon menuItemIcon = plugin.getUISupport().getIcon(null);
                    MJAbstractAction action = new MJAbstractAction(menuItemName, menuItemIcon) {
                        public void actionPerformed(ActionEvent e) {
                            doAddRequested(type);
                        }
                    };
                    MJMenuItem menuItem = new MJMenuItem(action);
                    menu.add(menuItem);
                }
            }
        };
    }

    /**
     * Single path for add requests so each one reaches the owner's listener in one place.
     */
    private void doAddRequested(AbstractFileConfiguration.Type<?> createType) {
        fAddActionListener.addRequested(createType);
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
     * A null selection clears the tooltips and disables remove.
     */
    public void configurationSelected(AbstractFileConfiguration selectedConfiguration) {
        refreshToolTips(selectedConfiguration);
        fRemoveButton.setEnabled(selectedConfiguration != null);
    }

    /**
     * Only file groups refresh the tooltips; other grouping kinds leave the previous tooltips in
     * place.
     */
    public void configurationGroupSelected(AbstractConfigurationGroup.GroupingConfiguration groupingConfiguration) {
        if (groupingConfiguration instanceof ConfigurationGroupByFile.FileGroupingConfiguration)
            refreshToolTips(groupingConfiguration.getAssociatedFile());
        // Remove depends only on whether the group has an associated file, whatever the grouping
        // kind.
        fRemoveButton.setEnabled(groupingConfiguration.getAssociatedFile() != null);
    }
}
