// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** One number with an optional imaginary part. */
public class ComplexScalar {

    private final double fReal;
    private final double fImag;
    private final boolean fComplex;

    public ComplexScalar(double real) {
        this(real, 0, false);
    }

    public ComplexScalar(double real, double imag) {
        this(real, imag, true);
    }

    private ComplexScalar(double real, double imag, boolean complex) {
        fReal = real;
        fImag = imag;
        fComplex = complex;
    }

    public double getReal() {
        return fReal;
    }

    public double getImag() {
        return fImag;
    }

    public boolean isComplex() {
        return fComplex;
    }

    public String toString() {
        return com.mathworks.widgets.spreadsheet.format.FormatIdentifier.getDefaultInstance().getFormatter().format(this);
    }
}
