// Stand-in for the comparison framework's comparison tab (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

/** The report's main tab; its resources (tool set descriptions) sit in this package. */
public class ComparisonTabConfigurationFactory {
}
