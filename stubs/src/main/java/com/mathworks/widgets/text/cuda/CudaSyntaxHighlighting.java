// Stand-in for the platform's cuda classes (com.mathworks.widgets.text.cuda), written from their callers.
package com.mathworks.widgets.text.cuda;

public class CudaSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public CudaSyntaxHighlighting() { super("Colors_Cuda_"); }
}
