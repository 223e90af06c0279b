package com.mathworks.mde.liveeditor.comparison;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Represents the comparison of two mlx sources
 */
public class TwoMLXComparisonType extends MLXComparisonType {
    /**
     * An empty list, so getPlugin always falls through to the superclass.
     */
    private final Collection<?> supportedPlugins = getSupportedPlugins();

    private static Collection<? super Object> getSupportedPlugins() {
        // Synchronised wrapper: iterating it in getPlugin without holding its lock is only safe
        // while nothing adds to it.
        return Collections.synchronizedCollection(new ArrayList<>(0));
    }

    /**
     * Retrieves a plug-in instance cast to the given class type,
     * following default Comparisons comparison type plugin usage.
     * @param pluginType type of the plug-in to retrieve
     * @param <T> plug-in type
     * @return a supported plug-in of the given type, otherwise the result of the super class
     */
    @Override
    public <T> T getPlugin(final Class<T> pluginType) {
        // Returns the first plugin that is an instance of the requested type, so list order
        // decides between matches.
        for (final Object o : supportedPlugins) {
            if (pluginType.isInstance(o)) {
                return pluginType.cast(o);
            }
        }
        return super.getPlugin(pluginType);
    }

}
