/*
 * Supplies the CUDA pieces that the shared editor-language preferences panel needs: an editor kit,
 * CUDA syntax highlighting, a sample snippet for previewing styles, and the language object. build
 * adds nothing, and the base class drives the getters.
 */
package com.mathworks.mde.editor.plugins.cuda;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.cuda.CudaKit;
import com.mathworks.widgets.text.cuda.CudaLanguage;
import com.mathworks.widgets.text.cuda.CudaSyntaxHighlighting;

public class CudaPreferencesPanel extends AbstractEditorLanguagePanel
{

    protected void build()
    {
        // Not implemented
    }

    public MWKit getModifiableKit()
    {
        // Overriding getContentType ties this kit to the same MIME type that CudaLanguage reports,
        // so the kit and getLanguage agree.
        return new CudaKit() {
            @Override
            public String getContentType()
            {
                return CudaLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting()
    {
        return new CudaSyntaxHighlighting();
    }

    @Override
    public String getSampleCode() {
        return "#include \"util.h\"\n"+
               "c = 'a'; s = \"string\" {@ //comment \n"+
               "cudaMalloc(&gpu_a, 160UL);\n"+
               "my_kernel1<<<dim3(1U, 1U, 1U), dim3(32U, 1U, 1U)>>>(gpu_a);";
    }

    public EditorLanguage getLanguage()
    {
        return CudaLanguage.INSTANCE;
    }
}
