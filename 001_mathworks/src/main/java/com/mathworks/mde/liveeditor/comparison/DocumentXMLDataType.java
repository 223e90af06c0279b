package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;

/**
 * Comparison data type for document.xml parts of MLX files.
 *
 */
public final class DocumentXMLDataType extends ComparisonDataType {
    
    /**
     * Created lazily under synchronization, so only one instance ever exists.
     */
    private static DocumentXMLDataType singletonInstance = null;
    
    /**
     * Returns the singleton instance of this data type.
     * 
     * @return the singleton instance of this data type.
     */
    public static synchronized DocumentXMLDataType getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new DocumentXMLDataType();
        }
        
        return singletonInstance;
    }
    
    private DocumentXMLDataType() {
        // Registered as "Document XML", a specialization of the XML data type.
        super("Document XML", //$NON-NLS-1$
                CDataTypeXML.getInstance());
    }
}
