// Stand-in for the XML comparison host's comparison factory (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;

/** Makes the shown comparison of an XML comparison type. */
public interface ComparisonFactory {
    SwingDTClientPlugin createComparison(XMLComparisonData data);
}
