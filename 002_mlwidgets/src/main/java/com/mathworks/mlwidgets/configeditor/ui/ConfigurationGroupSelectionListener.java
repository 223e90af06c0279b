package com.mathworks.mlwidgets.configeditor.ui;

/**
 * Told when a group of configurations (the configurations of one file) is selected.
 */
public interface ConfigurationGroupSelectionListener {
    /**
     * Receives the group itself. ConfigurationTreeListSelectionListener gets only the group's
     * file.
     */
    void configurationGroupSelected(AbstractConfigurationGroup.GroupingConfiguration configurationGroup);
}
