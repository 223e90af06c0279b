package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mwswing.MJPanel;

import java.awt.CardLayout;
import java.io.File;

/**
 * The details panel of the Configuration Explorer. It allows users to view and edit
 * details on configurations in the Configuration Explorer.
 */
public class DetailsPanel extends MJPanel {
    private static final String CONFIGURATION_DETAILS = "configuration_details";
    private static final String CONFIGURATION_GROUP_DETAILS = "configuration_group_details";
    
    private final ConfigurationGroupDetails fGroupDetails = new ConfigurationGroupDetails();
    private final ConfigurationDetails fDetails = new ConfigurationDetails();
    private final CardLayout fCardLayout = new CardLayout();
    private final ConfigurationExplorer fExplorer;
    private ConfigurationTreeListSelectionListener fConfigurationTreeSelectionListener;
    
    /**
     * Constructs a configuration details panel.
     * @param explorer the {@link ConfigurationExplorer} that this detail pane belongs to
     */
    public DetailsPanel(final ConfigurationExplorer explorer) {
        fExplorer = explorer;
        init();
    }

    /** Initialize the layout and UI components of this class. */
    private void init() {
        initListeners();
        setLayout(fCardLayout);
        // CardLayout shows the first card added, so group details are visible until a selection
        // arrives.
        add(fGroupDetails, CONFIGURATION_GROUP_DETAILS);
        add(fDetails, CONFIGURATION_DETAILS);
    }
    
    private void initListeners() {
        // Kept in a field so cleanup can remove this same instance from the explorer.
        fConfigurationTreeSelectionListener = new ConfigurationTreeListSelectionListener() {
            public void configurationSelected(final Configuration config) { showConfigurationDetails(config); }
            public void configurationGroupSelected(final File file) { showConfigurationGroupDetails(file); }
        };
        fExplorer.addConfigurationTreeSelectionListener(fConfigurationTreeSelectionListener);
    }
    
    /**
     * Detach any listeners that have been added by {code DetailsPanel.this}
     */
    void cleanup() {
        // Detaching is required, otherwise the explorer keeps calling into this panel after it is
        // discarded.
        fExplorer.removeConfigurationTreeListSelectionListener(fConfigurationTreeSelectionListener);
        fDetails.cleanup();
    }

    /** Displays the {@link ConfigurationDetails} pane for this {@link DetailsPanel}. */
    private void showConfigurationDetails(final Configuration config) {
        fCardLayout.show(this, CONFIGURATION_DETAILS);
        // The card is switched first. Details are then filled from the explorer's current
        // selection rather than the listener argument.
        fDetails.setCurrentConfiguration(fExplorer.getSelectedConfiguration());
    }

    /** Displays the {@link ConfigurationGroupDetails} panel for this {@link DetailsPanel}. */
    private void showConfigurationGroupDetails(final File configurationGroupFile) {
        fCardLayout.show(this, CONFIGURATION_GROUP_DETAILS);
        fGroupDetails.setCurrentConfigurationGroup(configurationGroupFile);
    }
}
