// Stand-in for the platform's MLEditorServices (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public class MLEditorServices {
    private static final String EDITOR_APPLICATION = "com.mathworks.mde.editor.MatlabEditorApplication";

    /** The editor application of the desktop, found by name as the services layer finds its tools; null where it is not there. */
    public static com.mathworks.matlab.api.editor.EditorApplication getEditorApplication() {
        try {
            return (com.mathworks.matlab.api.editor.EditorApplication) Class.forName(EDITOR_APPLICATION).getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** The files of the open editors (untitled buffers left out). */
    public static String[] builtinGetOpenDocumentNames() {
        com.mathworks.matlab.api.editor.EditorApplication app = getEditorApplication();
        java.util.List<com.mathworks.matlab.api.editor.Editor> editors = app == null ? null : app.getOpenEditors();
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (editors != null)
            for (com.mathworks.matlab.api.editor.Editor e : editors)
                if (!e.isBuffer() && e.getLongName() != null) names.add(e.getLongName());
        return names.toArray(new String[0]);
    }
}
