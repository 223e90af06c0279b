// Stand-in for the platform's MLEditorServices (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public class MLEditorServices {
    public static com.mathworks.matlab.api.editor.EditorApplication getEditorApplication() { return null; }
}
