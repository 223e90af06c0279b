/*
 * Creates a new DocumentXMLComparisonDriver for each XMLComparisonData it receives.
 * DocumentXMLComparisonType registers this factory.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonFactory;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonData;

/**
 * Comparison factory used to instantiate a comparison of document.xml files
 * 
 */
public class DocumentXMLComparisonFactory implements ComparisonFactory {
    @Override
    public SwingDTClientPlugin createComparison(XMLComparisonData data) {
        return new DocumentXMLComparisonDriver(data);
    }
}
