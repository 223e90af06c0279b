/*
 * Supplies the single "MLX" comparison data type, built on the binary data type and created lazily
 * on the first getInstance call; the synchronized accessor stops concurrent first calls from
 * making two instances.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;

/**
* Class for handling binary data MLX Comparison parts with MathWorks Comparison Platform.
*/
public final class MLXDataType extends ComparisonDataType {
    private static MLXDataType singletonInstance = null;

    public static synchronized MLXDataType getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new MLXDataType();
        }
        return singletonInstance;
    }
    
    private MLXDataType() {
        super("MLX", CDataTypeBinary.getInstance());
    }
}
