package com.mathworks.mlwidgets.array;

/**
 * Provides the transpose operation for a variable.
 */
public interface ITransposeProvider
{
    /**
     * Transposes the variable; nothing is returned to the caller.
     */
    public void transposeVariable();
}
