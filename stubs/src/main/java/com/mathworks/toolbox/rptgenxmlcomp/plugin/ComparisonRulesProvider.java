// Stand-in for the XML comparison host's rules plug-in (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;

import java.util.Collection;

/**
 * A comparison type's rules for the XML comparison (configuration, customizers). The host finds
 * the providers through java.util.ServiceLoader.
 */
public interface ComparisonRulesProvider {
    Collection<ComparisonArgument<?>> getComparisonArguments();
}
