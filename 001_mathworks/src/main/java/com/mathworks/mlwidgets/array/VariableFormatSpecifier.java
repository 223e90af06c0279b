/*
 * Lists which FormatSupported kinds apply, stores a string value for one kind, and reads a value
 * back by a format given as a string rather than as the enum.
 */
package com.mathworks.mlwidgets.array;

import java.util.List;

/**
 * Source of format settings for a variable
 */
public interface VariableFormatSpecifier
{
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats();

    public void setFormat( FormatToolsetSupplierFactory.FormatSupported format, String value );

    public String getFormat( String format );
}
