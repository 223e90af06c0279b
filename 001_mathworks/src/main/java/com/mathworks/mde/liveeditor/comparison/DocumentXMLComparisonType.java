/*
 * Builds the XML comparison type for document.xml parts once, at class load, and returns that same
 * object to every getInstance caller. The type applies only when the XML root tag is w:document.
 * It ties together DocumentXMLDataType, a description from the bundle, DocumentXMLRulesProvider
 * and DocumentXMLComparisonFactory, whose driver routes the remote comparison through the
 * document.xml customizer.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTDValueCheckerXMLTagName;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.CTypeDeterminantXMLRoot;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeDeterminantCheckerPair;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonTypeXML;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * A comparison type for comparing word/document.xml parts of mlx files
 * 
 */
public class DocumentXMLComparisonType {
    
    private static final ResourceBundle BUNDLE = 
            ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor"); //$NON-NLS-1$
    /**
     * BUNDLE is declared first so it is initialised before constructComparisonType reads it.
     * Static fields initialise in textual order, so swapping the two would leave the bundle null
     * during construction.
     */
    private static final ComparisonType COMPARISON_TYPE = constructComparisonType();
    
    private DocumentXMLComparisonType() {}
    
    /**
     * Returns an instance of a DocumentXMLComparisonType.
     *
     * @return The comparison type for comparing two word/document.xml files.
     */
    public static ComparisonType getInstance() {
        return COMPARISON_TYPE;
    }
    
    private static ComparisonType constructComparisonType() {
        Collection<ComparisonTypeDeterminantCheckerPair<?>> determinantCheckers = new ArrayList<>();
        determinantCheckers.add(new ComparisonTypeDeterminantCheckerPair<>(
                CTypeDeterminantXMLRoot.getInstance(), new CTDValueCheckerXMLTagName("w:document")));
        return new ComparisonTypeXML.Builder()
                    .setDataType(DocumentXMLDataType.getInstance())
                    .setDescription(BUNDLE.getString("MLXDocumentXMLComparison.Type"))
                    .setDeterminantCheckers(determinantCheckers)
                    .setRulesProvider(new DocumentXMLRulesProvider())
                    .setComparisonFactory(new DocumentXMLComparisonFactory())
                    .build();
    }
}
