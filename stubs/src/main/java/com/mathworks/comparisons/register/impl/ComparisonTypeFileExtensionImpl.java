// Stand-in for the comparison framework's file-extension comparison type (com.mathworks.comparisons.register.impl), written from its callers.
package com.mathworks.comparisons.register.impl;

import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;

import java.util.Arrays;
import java.util.List;

/** A comparison type for files of given extensions. */
public class ComparisonTypeFileExtensionImpl implements ComparisonType {
    private final String name;
    private final ComparisonDataType dataType;
    private final List<String> extensions;

    public ComparisonTypeFileExtensionImpl(String name, ComparisonDataType dataType, String[] extensions) {
        this.name = name;
        this.dataType = dataType;
        this.extensions = Arrays.asList(extensions.clone());
    }

    public String getName() { return name; }

    public ComparisonDataType getDataType() { return dataType; }

    /** Whether the type compares a file of that name. */
    public boolean handles(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && extensions.contains(fileName.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
    }

    private final java.util.Map<com.mathworks.comparisons.param.ComparisonParameter<?>, Object> defaults = new java.util.LinkedHashMap<>();

    /** A value the comparison's settings get unless they hold one. */
    protected <T> void setDefaultParameter(com.mathworks.comparisons.param.ComparisonParameter<T> parameter, T value) {
        defaults.put(parameter, value);
    }

    /** Fills in the default values the settings lack. */
    @SuppressWarnings("unchecked")
    protected void prepareForComparison(ComparisonParameterSet params) {
        for (java.util.Map.Entry<com.mathworks.comparisons.param.ComparisonParameter<?>, Object> d : defaults.entrySet()) {
            if (!params.hasParameter(d.getKey())) {
                params.setValue((com.mathworks.comparisons.param.ComparisonParameter<Object>) d.getKey(), d.getValue());
            }
        }
    }

    /** The source that the type's comparison reads for the given one (that source, unless the type wraps it). */
    public com.mathworks.comparisons.source.ComparisonSource prepareForComparison(com.mathworks.comparisons.source.ComparisonSource source) {
        return source;
    }

    /** The type's comparison of the data's sources, which the host shows; null where the type has none of its own. */
    public com.mathworks.comparisons.gui.SwingDTClientPlugin createConcreteComparison(com.mathworks.comparisons.compare.ComparisonData data) {
        return null;
    }

    /** The type carries no plug-ins of its own. */
    @Override
    public <T> T getPlugin(Class<T> pluginClass) {
        return null;
    }
}
