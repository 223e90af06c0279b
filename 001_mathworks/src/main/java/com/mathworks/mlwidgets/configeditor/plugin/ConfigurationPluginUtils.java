package com.mathworks.mlwidgets.configeditor.plugin;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;

import java.util.Comparator;

/**
 * Configuration plug-in helper.
 */
public class ConfigurationPluginUtils {
    
    private static ConfigurationPluginManager sPluginManager;
    
    static {
        // Building the manager here loads every plug-in's stored data as soon as this class is
        // initialized.
        sPluginManager = new ConfigurationPluginManager();
    }
    
    /**
     * Compare two plug-ins.
     * @param plugin Plugin a.
     * @param other Plugin b.
     * @return -1,0,1
     */
    public static int compare(ConfigurationPlugin plugin, ConfigurationPlugin other) {
        // The sign is negated so that higher importance sorts first; for example, importances 5
        // and 2 give -1, putting 5 ahead of 2.
        return Integer.valueOf(plugin.getPluginImportance()).compareTo(other.getPluginImportance()) * -1;
    }
    
    /**
     * Get the plugin manager.
     * @return The Manager.
     */
    public static ConfigurationPluginManager getPluginManager() {
        return sPluginManager;
    }
    
    /**
     * Used for comparing configs of different types, in the manner of importance of their plug-ins.
     * @return A comparator.
     */
    public static Comparator<AbstractFileConfiguration> getConfigurationImportanceComparator() {
        return new Comparator<AbstractFileConfiguration>() {
            public int compare(AbstractFileConfiguration config, AbstractFileConfiguration other) {
                // Configurations are ranked only by their plug-in's importance, so two
                // configurations of the same type always compare as 0.
                return ConfigurationPluginUtils.compare(getPluginManager().getPlugin(config.getType()), getPluginManager().getPlugin(other.getType()));
            }
        };
    }
    
    /**
     * Used for comparing types, in the manner of importance of their plug-ins.
     * @return A comparator.
     */
    public static Comparator<AbstractFileConfiguration.Type> getConfigurationPluginTypeImportanceComparator() {
        return new Comparator<AbstractFileConfiguration.Type>() {
            public int compare(AbstractFileConfiguration.Type type, AbstractFileConfiguration.Type other) {
                // Throws a NullPointerException if either type has no registered plug-in, because
                // getPlugin then returns null.
                return ConfigurationPluginUtils.compare(getPluginManager().getPlugin(type), getPluginManager().getPlugin(other));
            }
        };
    }
    
}
