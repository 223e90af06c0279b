/*
 * Reports whether code generation is on and is told when that setting changes.
 */
package com.mathworks.mlwidgets.array;

public interface VariableCodeGenProvider
{
    boolean isCodeGenEnabled();
    
    void codeGenSettingChanged(boolean isEnabled);
    
}
