/*
 * Runs an XML comparison as its base driver does, except that the builder receives a
 * DocumentXMLRemoteComparisonCustomizer, so the remote step uses the document.xml comparison
 * factory.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonImpl;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonData;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonDriver;

public class DocumentXMLComparisonDriver extends XMLComparisonDriver {
    public DocumentXMLComparisonDriver(XMLComparisonData data) {
        super(data);
    }

    @Override
    protected void customizeBuilder(XMLComparisonImpl.Builder builder) {
        builder.setRemoteComparisonCustomizer(new DocumentXMLRemoteComparisonCustomizer());
    }
}
