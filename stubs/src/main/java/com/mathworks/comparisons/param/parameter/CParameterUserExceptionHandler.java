// Stand-in for the comparison framework's parameter (com.mathworks.comparisons.param.parameter), written from its callers.
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

/** Where the comparison reports errors for the user. */
public class CParameterUserExceptionHandler extends ComparisonParameter<ExceptionHandler> {
    private static final CParameterUserExceptionHandler INSTANCE = new CParameterUserExceptionHandler();

    public static CParameterUserExceptionHandler getInstance() { return INSTANCE; }
}
