package com.mathworks.mlwidgets.configeditor.data;

/**
 * Callback that receives the configuration that was selected.
 */
public interface ConfigurationSelectionListener {
    public void configurationSelected(AbstractFileConfiguration configuration);
}
