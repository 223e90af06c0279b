// Stand-in for the comparison framework's comparison type (com.mathworks.comparisons.register), written from its callers.
package com.mathworks.comparisons.register;

/** A kind of comparison; asks for the plug-ins that it carries. */
public interface ComparisonType {
    <T> T getPlugin(Class<T> pluginClass);
}
