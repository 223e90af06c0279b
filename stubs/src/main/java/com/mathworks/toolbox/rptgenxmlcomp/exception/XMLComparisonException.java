// Stand-in for the XML comparison host's error (com.mathworks.toolbox.rptgenxmlcomp.exception), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.exception;

import com.mathworks.comparisons.exception.ComparisonException;

public class XMLComparisonException extends ComparisonException {
    public XMLComparisonException(Throwable cause) {
        super(cause);
    }
}
