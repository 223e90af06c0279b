// Stand-in for the comparison framework's XML data type (com.mathworks.comparisons.register.datatype), written from its callers.
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public final class CDataTypeXML extends ComparisonDataType {
    private static final CDataTypeXML INSTANCE = new CDataTypeXML();

    private CDataTypeXML() {
        super("XML", null);
    }

    public static CDataTypeXML getInstance() { return INSTANCE; }
}
