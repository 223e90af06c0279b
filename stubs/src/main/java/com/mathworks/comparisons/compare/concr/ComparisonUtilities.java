// Stand-in for the comparison framework's comparison utilities (com.mathworks.comparisons.compare.concr), written from its callers.
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;

public class ComparisonUtilities {
    private ComparisonUtilities() { }

    /** The comparison's services: those its settings hold, else new ones over a new temporary folder (kept in the settings). */
    public static ComparisonServiceSet getServiceSet(ComparisonData data) {
        ComparisonParameterSet parameters = data.getComparisonParameters();
        if (parameters.hasParameter(CParameterServiceSet.getInstance())) {
            return parameters.getValue(CParameterServiceSet.getInstance());
        }
        java.io.File tempDir = parameters.hasParameter(ComparisonParameterParentTempDir.getInstance())
                ? parameters.getValue(ComparisonParameterParentTempDir.getInstance()) : ComparisonsTempDirManager.createTempDir();
        ComparisonServiceSet services = new BasicComparisonServiceSet(tempDir);
        parameters.setValue(CParameterServiceSet.getInstance(), services);
        return services;
    }
}
