// Stand-in for the comparison framework's plug-in loader (com.mathworks.comparisons.plugin), written from its callers.
package com.mathworks.comparisons.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/** Finds the comparison plug-ins (registered for java.util.ServiceLoader) and the components they offer. */
public final class ComparisonPluginLoader {
    private ComparisonPluginLoader() { }

    public static List<Object> getComponentImplementations(ComparisonPlugin.Component component) {
        List<Object> result = new ArrayList<Object>();
        for (ComparisonPlugin plugin : ServiceLoader.load(ComparisonPlugin.class)) {
            result.addAll(plugin.getComponentImplementations(component));
        }
        return result;
    }
}
