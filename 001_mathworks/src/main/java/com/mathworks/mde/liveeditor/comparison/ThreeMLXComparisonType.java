/*
 * Plugin lookup that first searches a private per-instance collection, then defers to the parent
 * type.
 */
package com.mathworks.mde.liveeditor.comparison;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ThreeMLXComparisonType extends MLXComparisonType {
    private final Collection<?> supportedPlugins = getSupportedPlugins();
    
    private static Collection<? super Object> getSupportedPlugins() {
        return Collections.synchronizedCollection(new ArrayList<Object>(0));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(Class<T> type) {
        // The collection starts empty and nothing here adds to it, so lookups fall through to
        // super.getPlugin.
        for (Object plugin : supportedPlugins) {
            if (type.isInstance(plugin)) {
                return (T) plugin;
            }
        }
        
        return super.getPlugin(type);
    }
    
}
