/*
 * Registers comparison types with the comparison framework when constructed, choosing them by the
 * "use.new.mlx.comparison" entry of the resource bundle. Exactly "true" adds MLXComparisonType and
 * the shared DocumentXMLComparisonType instance. Any other value adds only LiveCodeComparisonType.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;

import java.util.ResourceBundle;

/**
 * Plugin for comparison component "matlab language live code".
 *
 */
public final class MLXComparisonPlugin extends ComparisonPluginImpl{
    /**
     * Loaded once per class load. If the key is missing, getString throws MissingResourceException
     * from the constructor.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.comparisons.util.resources.RES_comparisons");
    
    public MLXComparisonPlugin() {
        super();
    
        if (BUNDLE.getString("use.new.mlx.comparison").equals("true")) {
            addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, new MLXComparisonType());
            addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, DocumentXMLComparisonType.getInstance());
        } else {
            addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, new LiveCodeComparisonType());
        }
    }
}
