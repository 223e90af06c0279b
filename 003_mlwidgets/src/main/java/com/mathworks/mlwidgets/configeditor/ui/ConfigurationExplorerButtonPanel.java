/*
 * Builds the toolbar below the configuration explorer: an add dropdown, a remove button and an
 * undo button. The add dropdown's menu is rebuilt from the registered plugins each time it opens.
 * Choosing an entry forwards that plugin's type to the AddActionListener given to the constructor.
 * Explorer selection events set the tooltips and the remove button's enabled state. The manager's
 * list of undoable deleted configurations drives the undo button. The class adds no action
 * listeners to remove or undo and only exposes them through getters.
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
import com.mathworks.widgets.ButtonFactory;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class ConfigurationExplorerButtonPanel implements ConfigurationSelectionListener,
    ConfigurationGroupSelectionListener
{
    private MJPanel fPanel;
    private final DropdownButton fAddButton;
    private final MJButton fRemoveButton;
    private final MJButton fUndoButton;
    
    private ListEventListener<AbstractFileConfiguration> fListEventListener;
    /**
     * Required non-null, because doAddRequested calls it without a check.
     */
    private final AddActionListener fAddActionListener;

    /**
     * A listener that is notified when a add configuration 
     * is requested.
     */
    public interface AddActionListener
    {
        /**
         * Notifies the listener that the user has requested to 
         * add a configuration with the specified type.
         */
        public void addRequested(AbstractFileConfiguration.Type<?> type);
    }
    
    /**
     * Creates a ConfigurationExplorerButtonPanel. The AddRequestListener is
     * notified when the user requests to add a file configuration.
     * 
     * @param listener the listener notified of add requests
     */
    public ConfigurationExplorerButtonPanel(AddActionListener listener) 
    {
        this.fPanel = new MJPanel();
        this.fAddButton = new DropdownButton(MiscellaneousIcon.ADD_ENTRY.getIcon());
        this.fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon());
        this.fUndoButton = new MJButton(CommonIcon.UNDO.getIcon());
        
        // A null listener is rejected with IllegalArgumentException, after the buttons have been
        // created.
        if (listener == null) 
        {
            throw new IllegalArgumentException("AddRequestListener cannot be null");
        }
        
        this.fAddActionListener = listener;
        
        init();
    }
    
    private void init() 
    {
        // Add and remove share one utility group, and undo sits in a group of its own.
        JComponent addButtonGroup = ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fAddButton, fRemoveButton});
        JComponent undoButtonGroup = ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fUndoButton});
        
        fAddButton.setPopupMenuCustomizer(createPopupMenuCustomizer());
        
        // Three columns: the add/remove group on the left, a growing spacer, and the undo group on
        // the right.
        FormLayout layout = new FormLayout(
                "d, d:grow, d", "d");
        CellConstraints constraints = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, fPanel);
        builder.add(addButtonGroup, constraints.xy(1, 1, "left, top"));
        builder.add(undoButtonGroup, constraints.xy(3, 1, "right, top"));
        
        // Both stay disabled until a selection or a deletion enables them.
        fRemoveButton.setEnabled(false);
        fUndoButton.setEnabled(false);
        
        initNames();
        initToolTips();
        initListeners();
    }
    
    private void initNames() 
    {
        fAddButton.setName("AddButton");
        fRemoveButton.setName("RemoveButton");
        fUndoButton.setName("UndoButton");
    }
    
    private void initToolTips() 
    {
        fUndoButton.setToolTipText(ConfigurationUtils.lookup("undo.button.tooltip"));
    }
    
    private void initListeners() 
    {
        fListEventListener = new ListEventListener<AbstractFileConfiguration>() 
        {
            public void listChanged(ListEvent<AbstractFileConfiguration> e) 
            {
                // The state is recomputed from the whole list on each change. Undoing the last
                // deleted configuration empties the list and disables the button.
                fUndoButton.setEnabled(!ConfigurationManager.getInstance().getUndoableDeletedConfigurations().isEmpty());
            }
        };
        // The listener sits on the singleton's list, which can outlive this panel, so cleanup()
        // has to remove it.
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().addListEventListener(fListEventListener);
    }
    
    public void cleanup() 
    {
        ConfigurationManager.getInstance().getUndoableDeletedConfigurations().removeListEventListener(fListEventListener);
    }
    
    /**
     * Gets the ButtonPanel component.
     */
    public Component getComponent() 
    {
       return fPanel;
    }
    
    private void refreshToolTips(File file) 
    {
        // Group tooltips are filled from the file name. A null file clears both tooltips.
        final String addTip = file == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), file.getName());
        fAddButton.setToolTipText(addTip);
        
        final String removeTip = file == null ? null : MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.group"), file.getName());
        fRemoveButton.setToolTipText(removeTip);
    }
    
    private void refreshToolTips(AbstractFileConfiguration configuration) 
    {        
        // Single-configuration tooltips: add names the associated file and remove names the
        // configuration. A null configuration clears both.
        final String addTip = configuration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("add.button.tooltip"), configuration.getAssociatedFileName());
        fAddButton.setToolTipText(addTip);
          
        final String removeTip = configuration == null ? null : MessageFormat.format(ConfigurationUtils.lookup("remove.button.tooltip.single"), configuration.getName());
        fRemoveButton.setToolTipText(removeTip);
    }
    
    /**
     * The loop below uses the raw Type, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private PopupMenuCustomizer createPopupMenuCustomizer() 
    {
        return new PopupMenuCustomizer() 
        {
            public void customize(JPopupMenu popup) 
            {
                // The menu is emptied and refilled on each customize call, so it reflects the
                // plugins registered at that moment.
                popup.removeAll();
    
                // Pick up the types from registered plugins.
                for (final AbstractFileConfiguration.Type type : ConfigurationPluginUtils.getPluginManager().getPluginTypes()) 
                {
                    ConfigurationPlugin plugin = ConfigurationPluginUtils.getPluginManager().getPlugin(type);
                    final String name = plugin.getName();
                    final Icon icon = plugin.getUISupport().getIcon(null);
                    
                    popup.add(new MJMenuItem(new MJAbstractAction(name, icon) 
                    {
                        @Override
                        public void actionPerformed(ActionEvent event) 
                        {
                            // type is final per iteration, so each menu item requests its own
                            // plugin's type.
                            doAddRequested(type);
                        }
                    }));
                }
            }
        };
    }
    
    private void doAddRequested(AbstractFileConfiguration.Type<?> type) 
    {
        fAddActionListener.addRequested(type);
    }
    
    /**
     * Gets the add button.
     */
    public MJButton getAddButton()
    {
        return fAddButton;
    }

    /**
     * Gets the remove button.
     */
    public MJButton getRemoveButton() 
    {
        return fRemoveButton;
    }
    
    /**
     * Gets the undo button.
     */
    public MJButton getUndoButton()
    {
        return fUndoButton;
    }
    
    public void configurationSelected(AbstractFileConfiguration configuration) 
    {
        refreshToolTips(configuration);
        // Remove is enabled exactly when a configuration is selected.
        fRemoveButton.setEnabled(configuration != null);
    }

    public void configurationGroupSelected(AbstractConfigurationGroup.GroupingConfiguration configuration) 
    {
        // Only file groupings update the tooltips, and other groupings keep the previous ones.
        if (configuration instanceof ConfigurationGroupByFile.FileGroupingConfiguration)
        {
            refreshToolTips(configuration.getAssociatedFile());
        }
        // configuration is dereferenced here, so it must be non-null. Remove is enabled only when
        // the group has an associated file.
        fRemoveButton.setEnabled(configuration.getAssociatedFile() != null);
    }
}
