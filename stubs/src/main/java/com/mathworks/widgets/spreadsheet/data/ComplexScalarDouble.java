// Stand-in for the platform's spreadsheet widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** One real double value shown in a spreadsheet cell. */
public class ComplexScalarDouble extends ComplexScalar {
    private ComplexScalarDouble(double real) {
        super(real);
    }

    public static ComplexScalarDouble valueOf(double real) {
        return new ComplexScalarDouble(real);
    }
}
