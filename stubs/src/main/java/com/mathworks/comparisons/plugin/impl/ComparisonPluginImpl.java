// Stand-in for the comparison framework's plug-in base (com.mathworks.comparisons.plugin.impl), written from its callers.
package com.mathworks.comparisons.plugin.impl;

import com.mathworks.comparisons.plugin.ComparisonPlugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ComparisonPluginImpl implements ComparisonPlugin {
    private final Map<Component, List<Object>> implementations = new EnumMap<Component, List<Object>>(Component.class);

    protected void addComponentImplementation(Component component, Object implementation) {
        implementations.computeIfAbsent(component, c -> new ArrayList<Object>()).add(implementation);
    }

    @Override
    public List<Object> getComponentImplementations(Component component) {
        List<Object> list = implementations.get(component);
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }
}
