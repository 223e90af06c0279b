// Stand-in for the XML comparison host's XML comparison driver (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonImpl;

/** Shows an XML comparison; a comparison type's driver customizes how the comparison is built. */
public class XMLComparisonDriver implements SwingDTClientPlugin {
    private final XMLComparisonData data;
    private final XMLComparisonImpl.Builder builder = new XMLComparisonImpl.Builder();

    public XMLComparisonDriver(XMLComparisonData data) {
        this.data = data;
        customizeBuilder(builder);
    }

    protected void customizeBuilder(XMLComparisonImpl.Builder builder) { }

    @Override
    public boolean canClose() {
        return true;
    }
}
