/*
 * Registers MLX files with the comparison platform. The constructor ties the "mlx" extension and a
 * localized type name to the shared MLXDataType. Each source is wrapped through MLXComparisonUtils
 * before comparing, and a TwoSourceMLXComparisonDriver is built for the GUI comparison. Plugin
 * lookups check the type's own plugin collection first and then fall back to the superclass.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

/** 
 * Comparison type for MLX files.
 */
public class MLXComparisonType extends ComparisonTypeFileExtensionImpl {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final String MLX_FILE_EXTENSION = "mlx";
    /**
     * Filled once in the constructor and only read afterwards; getPlugin scans it before
     * delegating.
     */
    private final Collection<?> supportedPlugins;

    public MLXComparisonType() {
        super(BUNDLE.getString("MLXComparison.Type"), MLXDataType.getInstance(), new String[]{MLX_FILE_EXTENSION});

        supportedPlugins = getSupportedPlugins();
    }

    public ComparisonSource prepareForComparison(ComparisonSource source) {
        return MLXComparisonUtils.createMLXComparisonSource(source);
    }

    public SwingDTClientPlugin createConcreteComparison(ComparisonData compareData) {
        return new TwoSourceMLXComparisonDriver(compareData, MLXDataType.getInstance());
    }

    @Override
    protected void prepareForComparison(ComparisonParameterSet params) {
        super.prepareForComparison(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(Class<T> pluginClass) {
        // The first plugin that is an instance of the requested class is returned, so the
        // command-line driver takes precedence over any matching plugin the superclass offers.
        for (Object o : supportedPlugins) {
            if (pluginClass.isInstance(o)) {
                return (T) o;
            }
        }

        return super.getPlugin(pluginClass);
    }

    @SuppressWarnings("unchecked")
    private static Collection<? super Object> getSupportedPlugins() {
        Collection collection = new ArrayList(1);

        // Plugins supported by this comparison type are registered here.
        collection.add(new TwoSourceMLXCommandLineComparisonDriver());
            
        // Returned as a synchronized view over a list that holds exactly one plugin.
        return Collections.synchronizedCollection(collection);
    }
}
