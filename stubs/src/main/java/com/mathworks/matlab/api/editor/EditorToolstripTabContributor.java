// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public interface EditorToolstripTabContributor extends com.mathworks.matlab.api.editor.actions.Prioritizable {
    public class Tab {
        public static com.mathworks.matlab.api.editor.EditorToolstripTabContributor.Tab EDITOR;
    public static com.mathworks.matlab.api.editor.EditorToolstripTabContributor.Tab PUBLISH;
    public static com.mathworks.matlab.api.editor.EditorToolstripTabContributor.Tab VIEW;
}
    default java.util.List<com.mathworks.toolstrip.factory.TSToolSet> getSupportingToolSets() { return null; }
    default java.lang.Object getTabToContribute() { return null; }
    default boolean isApplicable(com.mathworks.matlab.api.editor.Editor editor) { return false; }
    default com.mathworks.toolstrip.factory.TSTabConfiguration getTSTabConfiguration() { return null; }
    default java.lang.Object contributeToEditorTab(com.mathworks.toolstrip.factory.TSTabConfiguration config, java.lang.Object contents, com.mathworks.matlab.api.editor.Editor editor, com.mathworks.matlab.api.editor.EditorToolstripOptions options) { return null; }
}
