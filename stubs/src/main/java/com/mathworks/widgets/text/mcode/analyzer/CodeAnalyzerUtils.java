// Stand-in for the platform's CodeAnalyzerUtils (com.mathworks.widgets.text.mcode.analyzer), written from its callers.
package com.mathworks.widgets.text.mcode.analyzer;

public class CodeAnalyzerUtils {
    public static java.lang.Object setCategoryEnabled(java.lang.String category, boolean enabled) { return null; }
    /** A menu item for each Code Analyzer configuration besides the built-in one; the stand-in has none. */
    public static java.util.List<javax.swing.JMenuItem> createConfigurationMenuItems() { return new java.util.ArrayList<javax.swing.JMenuItem>(); }
    public static void showErrorDialog(java.lang.Object parent, java.lang.String key, java.io.File file, java.lang.Exception exception) {  }
    public static boolean isWarning(java.lang.Integer severity) { return false; }
    public static java.lang.Object defaultSelectionValue(com.mathworks.widgets.text.mcode.MLint.MessageDefinition definition) { return null; }
    public static javax.swing.Icon getSeverityIcon(java.lang.Integer severity, int size) { return null; }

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
