// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;
import java.io.File;

/** The folder for the comparison's temporary files. */
public class ComparisonParameterParentTempDir extends ComparisonParameter<File> {
    private static final ComparisonParameterParentTempDir INSTANCE = new ComparisonParameterParentTempDir();

    public static ComparisonParameterParentTempDir getInstance() { return INSTANCE; }
}
