// Stand-in for the XML comparison host's type determinant (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;

/** The tag of an XML file's root element (null for a file that is no XML). */
public final class CTypeDeterminantXMLRoot {
    private static final CTypeDeterminantXMLRoot INSTANCE = new CTypeDeterminantXMLRoot();

    private CTypeDeterminantXMLRoot() { }

    public static CTypeDeterminantXMLRoot getInstance() { return INSTANCE; }

    public String valueOf(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(file).getDocumentElement().getTagName();
        } catch (Exception e) {
            return null;
        }
    }
}
