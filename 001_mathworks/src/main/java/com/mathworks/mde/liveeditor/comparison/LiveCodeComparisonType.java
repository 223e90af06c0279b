/*
 * Defines the comparison type for files with the mlx extension. It takes its display name from a
 * resource bundle, wraps each source in a LiveCodeSource before comparing, and shows results
 * through a text comparison. Column visibility, whitespace ignoring and showing differences only
 * default to the current comparison preferences, and merging is turned off. These defaults are
 * applied again before each comparison.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.TextComparison;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterColumnsVisible;
import com.mathworks.comparisons.param.parameter.CParameterIgnoreWhitespace;
import com.mathworks.comparisons.param.parameter.CParameterShowDifferencesOnly;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.prefs.ComparisonPreferenceManager;
import com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.text.preference.CPreferenceColumnsVisible;
import com.mathworks.comparisons.text.preference.CPreferenceIgnoreWhitespace;
import com.mathworks.comparisons.text.preference.CPreferenceShowDifferencesOnly;

import java.util.ResourceBundle;

/**
 * Specification of Live Code Live Comparison type.
 */
public class LiveCodeComparisonType extends ComparisonTypeFileExtensionImpl {

    /**
     * Loaded once when the class initializes, so a missing bundle fails class initialization and a
     * missing "Comparison.Type" key fails the constructor.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Written without a leading dot, and passed to the superclass as the only extension.
     */
    private static final String MLX_FILE_EXTENSION = "mlx";

    /**
     * Constructs an new instance.
     */
    public LiveCodeComparisonType() {
        super(BUNDLE.getString("Comparison.Type"),
              CDataTypeMlxFile.getInstance(),
              new String[]{MLX_FILE_EXTENSION});
        setDefaultParameters();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Creates an instance of {@link TextComparison}.
     */
    public SwingDTClientPlugin createConcreteComparison(final ComparisonData comparisonData) {
        return new TextComparison(comparisonData);
    }


    /**
     * {@inheritDoc}
     */
    public ComparisonSource prepareForComparison(ComparisonSource comparisonSource) {
        // Returns the given source wrapped in a LiveCodeSource rather than the source itself.
        return new LiveCodeSource(comparisonSource);
    }


    /**
     * Sets the following parameters to their default values:
     * <ul>
     * <li>Column visibility</li>
     * <li>Whitespace ignoring</li>
     * <li>Showing differences only</li>
     * </ul>
     */
    private void setDefaultParameters() {
        // Each value is read from ComparisonPreferenceManager at call time, so a later call picks
        // up any preference changes made since the previous call.
        setDefaultParameter(CParameterColumnsVisible.getInstance(), ComparisonPreferenceManager.getInstance().
                getValue(CPreferenceColumnsVisible.getInstance()));
        setDefaultParameter(CParameterIgnoreWhitespace.getInstance(), ComparisonPreferenceManager.getInstance().
                getValue(CPreferenceIgnoreWhitespace.getInstance()));
        setDefaultParameter(CParameterShowDifferencesOnly.getInstance(), ComparisonPreferenceManager.getInstance().
                getValue(CPreferenceShowDifferencesOnly.getInstance()));
        // Merging defaults to false whatever the preferences say.
        setDefaultParameter(ComparisonParameterAllowMerging.getInstance(), false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void prepareForComparison(ComparisonParameterSet parameterSet) {
        // The defaults are refreshed before delegating, so the superclass sees current preference
        // values rather than those read at construction.
        setDefaultParameters();
        super.prepareForComparison(parameterSet);
    }
}
