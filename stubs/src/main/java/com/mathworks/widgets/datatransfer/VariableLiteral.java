// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

/** A value written out twice: as the engine's constructor text and as tab-separated text. */
public interface VariableLiteral
{
    String getMatlabLiteral();

    String getExternalLiteral();
}
