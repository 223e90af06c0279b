// Stand-in for the comparison framework's binary data type (com.mathworks.comparisons.register.datatype), written from its callers.
package com.mathworks.comparisons.register.datatype;

import com.mathworks.comparisons.register.ComparisonDataType;

public final class CDataTypeBinary extends ComparisonDataType {
    private static final CDataTypeBinary INSTANCE = new CDataTypeBinary();

    private CDataTypeBinary() {
        super("Binary", null);
    }

    public static CDataTypeBinary getInstance() { return INSTANCE; }
}
