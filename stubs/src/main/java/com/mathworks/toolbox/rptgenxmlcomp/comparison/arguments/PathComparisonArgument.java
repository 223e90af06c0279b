// Stand-in for the XML comparison host's class path argument (com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.util.List;

/** Extra class path entries that the rules need. */
public class PathComparisonArgument extends ComparisonArgument<List<String>> {
    public PathComparisonArgument(List<String> path) {
        super(path);
    }
}
