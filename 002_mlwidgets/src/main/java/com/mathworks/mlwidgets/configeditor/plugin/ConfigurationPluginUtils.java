/*
 * Builds one shared plugin manager when the class loads and orders plugins, their configuration
 * types and configurations by plugin importance. Both comparators resolve a type through that
 * manager and pass the two plugins to compare, so the highest importance comes first.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;

import java.util.Comparator;

/**
 * Ordering plugins should be done by there importance and not insertion order.
 */
public class ConfigurationPluginUtils {

    /**
     * Created during class initialisation; the manager's constructor registers its plugins and
     * loads their stored configurations right away.
     */
    private static ConfigurationPluginManager sPluginManager = new ConfigurationPluginManager();
    
    /**
     * Orders configurations by the importance of their plugins, most important first.
     */
    public static Comparator<AbstractFileConfiguration> getConfigurationImportanceComparator() {
        return new Comparator<AbstractFileConfiguration>() {
            public int compare(AbstractFileConfiguration firstConfiguration, AbstractFileConfiguration secondConfiguration) {
                // Each type must have a registered plugin: getPlugin returns null for any other
                // type, and compare then fails when it reads the importance.
                return ConfigurationPluginUtils.compare(ConfigurationPluginUtils.getPluginManager().getPlugin(firstConfiguration.getType()),
                        ConfigurationPluginUtils.getPluginManager().getPlugin(secondConfiguration.getType()));
            }
        };
    }

    
    public static Comparator<AbstractFileConfiguration.Type> getConfigurationPluginTypeImportanceComparator() {
        return new Comparator<AbstractFileConfiguration.Type>() {
            public int compare(AbstractFileConfiguration.Type firstType, AbstractFileConfiguration.Type secondType) {
                return ConfigurationPluginUtils.compare(ConfigurationPluginUtils.getPluginManager().getPlugin(firstType),
                        ConfigurationPluginUtils.getPluginManager().getPlugin(secondType));
            }
        };
    }

    
    
    // Higher importance sorts first.
    public static int compare(ConfigurationPlugin firstConfigurationPlugin, ConfigurationPlugin secondConfigurationPlugin) {
        // Negates the ascending Integer order. For importances 5 and 2, compareTo gives 1 and the
        // result is -1, so the importance-5 plugin sorts first; equal importances give 0.
        return (((Integer) firstConfigurationPlugin.getPluginImportance()).compareTo(secondConfigurationPlugin.getPluginImportance())) * -1;

    }
    
    /**
     * @return the one and only plugin manager.
     */
    public static ConfigurationPluginManager getPluginManager() {
        return sPluginManager;
    }

    
}
