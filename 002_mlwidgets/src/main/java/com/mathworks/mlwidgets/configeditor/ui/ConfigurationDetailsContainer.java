/*
 * Shows the editor for whichever configuration the explorer selects, keeping one card per type
 * that has UI support plus a blank card in a CardLayout. Listeners registered on the explorer send
 * both single-configuration and group selections to editConfiguration. That method shows the card
 * named after the selection's type and passes the selection to that type's editor. cleanup has to
 * be called to detach the listeners and tear down every editor.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mwswing.MJPanel;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationDetailsContainer extends MJPanel {
    /**
     * Card name for the blank panel, which is shown when the selection is null.
     */
    private static final String EMPTY_PANEL = "empty_panel";
    
    private final CardLayout fCardLayout = new CardLayout();
    private final ConfigurationExplorer fExplorer;
    private ConfigurationSelectionListener fConfigurationSelectionListener;
    private ConfigurationGroupSelectionListener fConfigurationGroupSelectionListener;
    /**
     * Keyed by type; each key's getName() is also the name of that editor's card, so the two stay
     * in step.
     */
    private Map<AbstractFileConfiguration.Type, ComponentDetailsEditor> fEditors =
        new HashMap<AbstractFileConfiguration.Type, ComponentDetailsEditor>();
    
    public ConfigurationDetailsContainer(ConfigurationExplorer explorer) {
        fExplorer = explorer;
        init();
    }

    private void init() {
        initListeners();
        setLayout(fCardLayout);
        
        for (AbstractFileConfiguration.Type type : ConfigurationUiUtils.getTypesWithUiSupports()) {
            String typeName = type.getName();
            ComponentDetailsEditor detailsPanel = ConfigurationUiUtils.createEditorComponent(type);
            add(typeName, detailsPanel.getEditorComponent());
            fEditors.put(type, detailsPanel);
        }
        
        // The blank card is added last; CardLayout initially shows the first card added, so the
        // first type's editor is visible until a selection arrives.
        add(EMPTY_PANEL, new MJPanel());
    }

    private void initListeners() {
        fConfigurationSelectionListener = new ConfigurationSelectionListener() {
            public void configurationSelected(AbstractFileConfiguration config) {
                editConfiguration(config);
            }
        };
        fExplorer.addConfigurationSelectionListener(fConfigurationSelectionListener);

        fConfigurationGroupSelectionListener = new ConfigurationGroupSelectionListener() {
            public void configurationGroupSelected(final AbstractConfigurationGroup.GroupingConfiguration configurationGroup) {
                editConfiguration(configurationGroup);
            }
        };
        fExplorer.addConfigurationGroupSelectionListener(fConfigurationGroupSelectionListener);
    }

    /**
     * Listeners are removed first so that no selection event reaches an editor after it has been
     * cleaned up; then every editor is cleaned up, and the cards and map are emptied.
     */
    public void cleanup() {
        fExplorer.removeConfigurationSelectionListener(fConfigurationSelectionListener);
        fExplorer.removeConfigurationGroupListSelectionListener(fConfigurationGroupSelectionListener);
        
        for (AbstractFileConfiguration.Type type : fEditors.keySet()) {
            final ComponentDetailsEditor detailsPanel = fEditors.get(type);
            detailsPanel.cleanup();
        }
        this.removeAll();
        fEditors.clear();
    }

    private <E extends AbstractFileConfiguration> void editConfiguration(final E abstractFileConfiguration) {
        if (abstractFileConfiguration == null) {
            fCardLayout.show(this, EMPTY_PANEL);
        } else {
            // The selection's type must be one registered in init, since the editor is looked up
            // in fEditors by that type.
            fCardLayout.show(this, abstractFileConfiguration.getType().getName());
            fEditors.get(abstractFileConfiguration.getType()).edit(abstractFileConfiguration);
        }
    }
}
