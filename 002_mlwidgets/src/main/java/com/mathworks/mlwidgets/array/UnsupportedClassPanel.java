/*
 * Viewer that wraps the read-only text area for unsupported values.
 */
package com.mathworks.mlwidgets.array;

public class UnsupportedClassPanel
        extends AbstractTypedViewer
{

    public UnsupportedClassPanel(final UnsupportedClassTextArea varDisplay)
    {
        super(varDisplay);
    }
}
