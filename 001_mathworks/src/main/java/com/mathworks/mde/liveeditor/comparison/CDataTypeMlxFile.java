package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;

/**
 * Comparison data type for the opc package file at the level of the zip and
 * xml parts within this package.
 *
 */
public final class CDataTypeMlxFile extends ComparisonDataType {
    
    /**
     * Created lazily; getInstance is synchronized so only one instance ever exists.
     */
    private static CDataTypeMlxFile mSingletonInstance = null;

    /**
     * Returns the singleton instance of this data type.
     * 
     * @return the singleton instance of this data type.
     */
    public static synchronized CDataTypeMlxFile getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new CDataTypeMlxFile();
        }
        
        return mSingletonInstance;
    }

    private CDataTypeMlxFile() {
        // Registered under the name "OpcPackage" as a specialization of the binary data type.
        super("OpcPackage", //$NON-NLS-1$
                CDataTypeBinary.getInstance());
    }
}
