// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.param.ComparisonParameter;

import java.util.concurrent.Executor;
import javax.swing.SwingUtilities;

/** The executor that runs a report's user-interface work (the Swing event thread unless set). */
public class CParameterUIExecutor extends ComparisonParameter<Executor> {
    private static final CParameterUIExecutor INSTANCE = new CParameterUIExecutor();

    public static CParameterUIExecutor getInstance() { return INSTANCE; }

    public static Executor getUIExecutor(ComparisonData data) {
        Executor executor = data.getComparisonParameters().getValue(INSTANCE);
        return executor != null ? executor : SwingUtilities::invokeLater;
    }
}
