// Stand-in for the XML comparison host's comparison arguments (com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The arguments of one comparison. */
public class ComparisonArguments {
    private final List<ComparisonArgument<?>> arguments;

    public ComparisonArguments(Collection<? extends ComparisonArgument<?>> arguments) {
        this.arguments = new ArrayList<ComparisonArgument<?>>(arguments);
    }

    public List<ComparisonArgument<?>> getArguments() {
        return Collections.unmodifiableList(arguments);
    }
}
