// Stand-in for the platform's wizard framework (com.mathworks.widgets.wizard), written from its callers.
package com.mathworks.widgets.wizard;

/** Wizard contents that can generate code when the wizard finishes. */
public interface ICodeGenerator {
    void setGenerateCodeOnFinish(boolean generateCode);

    boolean getGenerateCodeOnFinish();
}
