package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages all the configuration plugins in one place, loading the configurations of each plugin and persisting them.
 */
public final class ConfigurationPluginManager {


    private boolean fPluginsLoaded = false;
    private final Map<AbstractFileConfiguration.Type, ConfigurationPlugin> fPlugins = new HashMap<AbstractFileConfiguration.Type, ConfigurationPlugin>();
    private final EventList<AbstractFileConfiguration> fConfigurations = new BasicEventList();
    private final Map<AbstractFileConfiguration.Type, Map<File, AbstractFileConfiguration>> fMostRecentlyRunConfigurationsMap = new HashMap<AbstractFileConfiguration.Type, Map<File, AbstractFileConfiguration>>();


    /**
     * Plugins are created and loaded in the constructor, so building a manager reads every storage
     * file.
     */
    public ConfigurationPluginManager() {
        createPlugins();
        loadPlugins();
    }
    
    
    private void createPlugins() {
        ConfigurationPlugin run = new RunConfigurationPlugin();
        // Plugins are keyed by configuration type, so a second plugin with the same type would
        // replace the first.
        fPlugins.put(run.getConfigurationType(), run);
        
        ConfigurationPlugin publish = new PublishConfigurationPlugin();
        fPlugins.put(publish.getConfigurationType(), publish);
    }
    
    public <E extends AbstractFileConfiguration> void doConfigurationAction(E configuration, Component c) {
        getPlugin(configuration.getType()).doConfigurationAction(configuration, c);
    }
    
    public Set<AbstractFileConfiguration.Type> getPluginTypes() {
        // Sorted by plugin importance, not by the hash order of the plugin map.
        Set<AbstractFileConfiguration.Type> pluginsTypes = new TreeSet<AbstractFileConfiguration.Type>(ConfigurationPluginUtils.getConfigurationPluginTypeImportanceComparator());
        pluginsTypes.addAll(fPlugins.keySet());
        return pluginsTypes;
    }

    public <E extends AbstractFileConfiguration> ConfigurationPlugin<E> getPlugin(AbstractFileConfiguration.Type<E> type) {
        // Returns null for a type with no registered plugin; doConfigurationAction would then
        // throw.
        return fPlugins.get(type);
    }
    


    private void loadPlugins() {
        for (AbstractFileConfiguration.Type type : fPlugins.keySet()) {
            ConfigurationPlugin.LoadBundle bundle = fPlugins.get(type).load();
            // A failed load returns a null bundle; that plugin starts with no configurations and
            // an empty recent map, and the remaining plugins still load.
            if (bundle == null) {
                fMostRecentlyRunConfigurationsMap.put(type, new HashMap<File, AbstractFileConfiguration>());
                continue;
            }
            fConfigurations.addAll(bundle.getConfiguraitonsList());
            fMostRecentlyRunConfigurationsMap.put(type, bundle.getMostRecentlyActionedConfigurations());
        }
        // Set only after every plugin has been read, so nothing is persisted before that.
        fPluginsLoaded = true;
    }
    


    /**
     * @return a list of all the configurations loaded by the plugins.
     */
    public EventList<AbstractFileConfiguration> getConfigurations() {
        return fConfigurations;
    }

    /**
     * @return the most recently actioned configurations for the given type.
     */
    public Map<File, AbstractFileConfiguration> getMostRecentlyActionedConfigurations(AbstractFileConfiguration.Type type) {        
        return fMostRecentlyRunConfigurationsMap.get(type);
    }
    
    public void persist(boolean startInBackground) {
        
        Thread persistThread = new Thread() {
            @Override
            public void run() {
                doPersist();
            }
        };
        
        if (startInBackground) {
            persistThread.start();
        } else {
            // Calling run directly executes the save on the current thread, blocking until it
            // finishes.
            persistThread.run();
        }
        
    }
    
    private <E extends AbstractFileConfiguration> void doPersist() {

        // If the plugins haven't been loaded don't attempt persistence.
        if (fPluginsLoaded) {

            for (AbstractFileConfiguration.Type type : fPlugins.keySet()) {
                ConfigurationPlugin plugin = fPlugins.get(type);

                DisposableList configurations = ConfigurationManager.getInstance().getConfigurationsForType(plugin.getConfigurationType());
                plugin.persist(configurations, getMostRecentlyActionedConfigurations(type));
                // The list comes from the configuration manager and is disposed after each plugin
                // saves it.
                configurations.dispose();
            }

        }
    }


}
