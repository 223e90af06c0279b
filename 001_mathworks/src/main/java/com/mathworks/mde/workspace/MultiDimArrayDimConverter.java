/*
 * Converts between a MultiDimArrayDim and the two-element Double array that stores it as a
 * setting, with low first and high second.
 */
package com.mathworks.mde.workspace;

import com.mathworks.services.settings.SettingKeyConverter;
import com.mathworks.services.settings.SettingTypeException;

/**
 * Converter for persisting multi-dimensional array dimension settings
 * as a pair of low and high values.
 */
class MultiDimArrayDimConverter extends SettingKeyConverter<MultiDimArrayDim, Double[]> {

    @Override
    protected MultiDimArrayDim createObject(Double[] values) throws SettingTypeException {
        // An array of any other length, such as three values, is rejected rather than read in
        // part.
        if (values.length != 2) {
            throw new SettingTypeException("2");
        }
        return new MultiDimArrayDim(values[0], values[1]);
    }

    @Override
    protected Double[] createKeyValue(MultiDimArrayDim dim) {
        // Null bounds become null elements in the array.
        return new Double[] {dim.getLow(), dim.getHigh()};
    }

    protected Class<MultiDimArrayDim> getType() {
        return MultiDimArrayDim.class;
    }

}
