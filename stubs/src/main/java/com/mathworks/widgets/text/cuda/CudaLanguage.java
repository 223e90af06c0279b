// Stand-in for the platform's CUDA text widgets (com.mathworks.widgets.text.cuda): the CUDA language of the editor.
package com.mathworks.widgets.text.cuda;

public class CudaLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final CudaLanguage INSTANCE = new CudaLanguage();
    public String getName() { return "CUDA"; }
    public String getInternalName() { return "CUDA"; }
    public String getDescription() { return "CUDA"; }
    public String getMimeType() { return "text/x-cuda"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new CudaKit(); }
}
