/*
 * Card-layout panel that shows the details editor for the type of whatever the explorer selects.
 * At construction it creates one editor for each type with UI support, adds each editor's
 * component as a card named by the type name, adds an empty card, and subscribes to the explorer's
 * single and group selection events. Selecting null shows the empty card; otherwise the type's
 * card is shown and its editor receives the configuration. cleanup unsubscribes, cleans every
 * editor, then empties the panel and the map.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mwswing.MJPanel;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationDetailsContainer extends MJPanel {
    private static final String EMPTY_PANEL = "empty_panel";
    private final CardLayout fCardLayout = new CardLayout();

    private final ConfigurationExplorer fExplorer;

    private ConfigurationSelectionListener fConfigurationSelectionListener;
    private ConfigurationGroupSelectionListener fConfigurationGroupSelectionListener;
    /**
     * Each type of configuration directly correlates with a details editor.
     * This map manages the different types of ComponentDetailsEditor.
     */
    @SuppressWarnings({"unchecked"})
    private Map<AbstractFileConfiguration.Type, ComponentDetailsEditor> fEditors = new HashMap<AbstractFileConfiguration.Type, ComponentDetailsEditor>();

    public ConfigurationDetailsContainer(final ConfigurationExplorer explorer) {
        fExplorer = explorer;
        init();
    }

    private void init() {
        initListeners();

        setLayout(fCardLayout);
        // The card name and the map key both come from the type, which is how editConfiguration
        // later finds both from a configuration alone.
        for (AbstractFileConfiguration.Type type : ConfigurationUiUtils.getTypesWithUiSupports()) {
            final String type_name = type.getName();
            @SuppressWarnings({"unchecked"})
            final ComponentDetailsEditor editor = ConfigurationUiUtils.createEditorComponent(type);
            add(type_name, editor.getEditorComponent());
            fEditors.put(type, editor);
        }
        // Added last; it is the card shown when the selection is null.
        add(EMPTY_PANEL, new MJPanel());
    }

    private void initListeners() {
        fConfigurationSelectionListener = new ConfigurationSelectionListener() {
            public void configurationSelected(final AbstractFileConfiguration configuration) {
                editConfiguration(configuration);
            }
        };
        fExplorer.addConfigurationSelectionListener(fConfigurationSelectionListener);
        
        // Group selections take the same path, so the editor is found by the grouping
        // configuration's type.
        fConfigurationGroupSelectionListener = new ConfigurationGroupSelectionListener() {
            public void configurationGroupSelected(final AbstractConfigurationGroup.GroupingConfiguration configuration) {
                editConfiguration(configuration);
            }
        };
        fExplorer.addConfigurationGroupSelectionListener(fConfigurationGroupSelectionListener);
    }

    public void cleanup() {
        fExplorer.removeConfigurationSelectionListener(fConfigurationSelectionListener);
        fExplorer.removeConfigurationGroupListSelectionListener(fConfigurationGroupSelectionListener);
        // Each editor is cleaned before the map is cleared.
        for (AbstractFileConfiguration.Type type : fEditors.keySet()) {
            fEditors.get(type).cleanup();
        }
        removeAll();
        fEditors.clear();
    }

    /**
     * For example, selecting a configuration of type T shows the card named T.getName() and then
     * passes the configuration to T's editor. The card is shown before edit fills it.
     */
    private <E extends AbstractFileConfiguration> void editConfiguration(final E configuration) {
        if (configuration == null) {
            fCardLayout.show(this, EMPTY_PANEL);
        } else {
            fCardLayout.show(this, configuration.getType().getName());
            @SuppressWarnings({"unchecked"})
            ComponentDetailsEditor<E> editor = (ComponentDetailsEditor<E>)fEditors.get(configuration.getType());
            editor.edit(configuration);
        }
    }

}
