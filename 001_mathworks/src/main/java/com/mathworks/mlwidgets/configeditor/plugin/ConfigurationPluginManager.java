/*
 * Creates the configuration plug-ins, keyed by their configuration type, and loads them at once.
 * Loading merges each plug-in's saved configurations into one shared event list and stores a
 * per-type map of most recently actioned configurations. Callers then find a plug-in by a
 * configuration's type, list types by importance, and call persist to write each plug-in's data
 * back. Persisting does nothing unless loading has finished.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration plug-in manager.
 */
public final class ConfigurationPluginManager {

    private boolean fPluginsLoaded;
    /**
     * Keyed by each plug-in's own configuration type; a second plug-in whose type is equal
     * replaces the first.
     */
    private final Map<AbstractFileConfiguration.Type, ConfigurationPlugin> fPlugins;
    private final EventList<AbstractFileConfiguration> fConfigurations;
    /**
     * Holds one file-keyed map per plug-in type, filled by loadPlugins.
     */
    private final Map<AbstractFileConfiguration.Type, Map<File, AbstractFileConfiguration>> fMostRecentlyRunConfigurationsMap;

    public ConfigurationPluginManager() {

        fPluginsLoaded = false;
        fPlugins = new HashMap<AbstractFileConfiguration.Type, ConfigurationPlugin>();
        fConfigurations = new BasicEventList();
        fMostRecentlyRunConfigurationsMap = new HashMap<AbstractFileConfiguration.Type, Map<File, AbstractFileConfiguration>>();

        // Order matters: loadPlugins walks fPlugins, so the plug-ins must be registered first.
        createPlugins();
        loadPlugins();

    }
    
    /**
     * Create the plug-ins.
     */
    private void createPlugins() {
        RunConfigurationPlugin runConfigurationPlugin = new RunConfigurationPlugin();
        fPlugins.put(runConfigurationPlugin.getConfigurationType(), runConfigurationPlugin);
        
        PublishConfigurationPlugin publishConfigurationPlugin = new PublishConfigurationPlugin();
        fPlugins.put(publishConfigurationPlugin.getConfigurationType(),publishConfigurationPlugin);
    }

    /**
     * Do the action configuration.
     * 
     * @param configuration Configuration to do action on.
     */
    public <E extends AbstractFileConfiguration> void doConfigurationAction(E configuration, Component parent, @Nullable MatlabExecutionErrorHandler matlabErrorHandler) {
        // getPlugin returns null for a type with no registered plug-in, and this call then throws
        // NullPointerException.
        ConfigurationPlugin<E> plugin = getPlugin(configuration.getType());
        plugin.doConfigurationAction(configuration,parent,matlabErrorHandler);
    }
    
    /**
     * Return the plug-in types in order of importance.
     *
     * @return Set of Types ordered by importance.
     */
    public Set<AbstractFileConfiguration.Type> getPluginTypes() {
        // The comparator negates the importance comparison, so higher importance sorts first:
        // importances 2 and 1 give -1, which puts 2 ahead. It finds plug-ins through the shared
        // manager in ConfigurationPluginUtils. Types whose plug-ins have equal importance compare
        // as 0, so the TreeSet keeps only one of them.
        Set<AbstractFileConfiguration.Type> set = new TreeSet<>(ConfigurationPluginUtils.getConfigurationPluginTypeImportanceComparator());
        set.addAll(fPlugins.keySet());
        return set;
    }
    
    /**
     * Get the plug-in for the given type.
     *
     * @return ConfigurationPlugin for a given Type.
     */
    public <E extends AbstractFileConfiguration> ConfigurationPlugin<E> getPlugin(AbstractFileConfiguration.Type<E> type) {
        return fPlugins.get(type);
    }

    private void loadPlugins() {
        for (AbstractFileConfiguration.Type type : fPlugins.keySet()) {
            ConfigurationPlugin<AbstractFileConfiguration> plugin = fPlugins.get(type);
            ConfigurationPlugin.LoadBundle<AbstractFileConfiguration> loadBundle = plugin.load();
            Map<File, AbstractFileConfiguration> mostRecentlyActionedConfigurations = null;

            // load() logs and returns null when reading fails; the type still gets an empty map
            // here instead of having no entry.
            if (loadBundle != null) {
                fConfigurations.addAll(loadBundle.getConfiguraitonsList());
                mostRecentlyActionedConfigurations = loadBundle.getMostRecentlyActionedConfigurations();
            } else {
                mostRecentlyActionedConfigurations = new HashMap<File, AbstractFileConfiguration>();
            }

            fMostRecentlyRunConfigurationsMap.put(type, mostRecentlyActionedConfigurations);
        }
        // Set only after every plug-in has been loaded; doPersist checks it before writing
        // anything.
        fPluginsLoaded = true;
    }
    
    /**
     * Get the plug-in configurations.
     *
     * @return EventList of plugin configurations
     */
    public EventList<AbstractFileConfiguration> getConfigurations() {
        return fConfigurations;
    }
    
    /**
     * Get the map of most recently actioned configurations.
     *
     * @return Map associated with Type, associating most recently actioned configurations and files.
     */
    public Map<File, AbstractFileConfiguration> getMostRecentlyActionedConfigurations(AbstractFileConfiguration.Type type) {
        return fMostRecentlyRunConfigurationsMap.get(type);
    }

    public void persist(boolean async) {
        Thread thread = new Thread("ConfigurePluginManager") {
            @Override
            public void run() {
                doPersist();
            }
        };
        // Calling run() directly runs doPersist on the caller's thread and blocks until writing
        // ends, while start() runs it on a new thread named ConfigurePluginManager.
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
    }

    private <E extends AbstractFileConfiguration> void doPersist() {
        if (fPluginsLoaded) {
            for (AbstractFileConfiguration.Type type : fPlugins.keySet()) {
                ConfigurationPlugin<E> plugin = fPlugins.get(type);
                if (plugin.needsToPersist()) {
                    // The configurations written come from ConfigurationManager, not from
                    // fConfigurations. plugin.persist catches and logs its own exceptions, so the
                    // list is always disposed afterwards.
                    DisposableList<E> countedConfigurations = ConfigurationManager.getInstance().getConfigurationsForType(plugin.getConfigurationType());
                    // Unchecked cast: the map was stored under this same type, so its values match
                    // the plug-in's element type.
                    plugin.persist(countedConfigurations, (Map<File, E>) getMostRecentlyActionedConfigurations(type));
                    countedConfigurations.dispose();
                }
            }
        }
    }
}
