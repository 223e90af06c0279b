// Stand-in for the platform's CodeAnalyzerUtils (com.mathworks.widgets.text.mcode.analyzer), written from its callers.
package com.mathworks.widgets.text.mcode.analyzer;

public class CodeAnalyzerUtils {
    public static java.lang.Object setCategoryEnabled(java.lang.String a0, boolean a1) { return null; }
    /** A menu item for each Code Analyzer configuration besides the built-in one; the stand-in has none. */
    public static java.util.List<javax.swing.JMenuItem> createConfigurationMenuItems() { return new java.util.ArrayList<javax.swing.JMenuItem>(); }
    public static void showErrorDialog(java.lang.Object a0, java.lang.String a1, java.io.File a2, java.lang.Exception a3) {  }
    public static boolean isWarning(java.lang.Integer a0) { return false; }
    public static java.lang.Object defaultSelectionValue(com.mathworks.widgets.text.mcode.MLint.MessageDefinition a0) { return null; }
    public static javax.swing.Icon getSeverityIcon(java.lang.Integer a0, int a1) { return null; }

    private static final java.util.Map<Object, CodeAnalyzerLayer> sLayers = new java.util.WeakHashMap<Object, CodeAnalyzerLayer>();

    /** The Code Analyzer layer of an editor UI (one per UI, made on first use). */
    public static synchronized CodeAnalyzerLayer getCodeAnalyzerLayer(com.mathworks.widgets.text.MWEditorUI ui) {
        CodeAnalyzerLayer layer = sLayers.get(ui);
        if (layer == null) {
            layer = new CodeAnalyzerLayer();
            sLayers.put(ui, layer);
        }
        return layer;
    }
}
