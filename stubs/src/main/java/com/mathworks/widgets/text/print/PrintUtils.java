// Stand-in for the platform's text printing (com.mathworks.widgets.text.print), written from its callers.
package com.mathworks.widgets.text.print;

public class PrintUtils {
    public static com.mathworks.widgets.SyntaxTextPane createSyntaxTextPane(java.lang.String text, javax.swing.JLabel label, boolean ignored) { return null; }
    public java.lang.Object fontToMap(java.lang.Object font) { return null; }

    public static void showPrintError(Exception e, java.awt.Component parent) {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            System.err.println("Printing failed: " + e.getMessage());
            return;
        }
        javax.swing.JOptionPane.showMessageDialog(parent, "Printing failed: " + e.getMessage(), "Print", javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    /** The page setup dialog for the document of that title; the format chosen is kept for its next printing. */
    public static void showPageSetupDialog(String title) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        job.pageDialog(PrintSettings.getInstance().getLastPrintRequestAttributes(title));
    }

    /** The page attributes used last, kept for the next page setup. */
    public static class PageAttributesHelper {
        private static java.util.HashMap<Object, Object> sLast = new java.util.HashMap<Object, Object>();

        public static synchronized java.util.HashMap<Object, Object> getLastUsedPageAttributes() {
            return new java.util.HashMap<Object, Object>(sLast);
        }

        @SuppressWarnings("unchecked")
        public static synchronized void setLastUsedPageAttributes(java.util.HashMap attributes) {
            sLast = attributes == null ? new java.util.HashMap<Object, Object>() : new java.util.HashMap<Object, Object>(attributes);
        }
    }

    /** Fonts as maps (name, style, size) and the logical font names of Java. */
    public static class FontHelper {
        public static java.util.Map<String, Object> fontToMap(java.awt.Font font) {
            java.util.Map<String, Object> m = new java.util.HashMap<String, Object>();
            if (font != null) {
                m.put("name", font.getName());
                m.put("style", font.getStyle());
                m.put("size", font.getSize());
            }
            return m;
        }

        public static java.awt.Font mapToFont(java.util.Map map) {
            if (map == null || map.get("name") == null) return null;
            return new java.awt.Font(String.valueOf(map.get("name")), Integer.parseInt(String.valueOf(map.get("style"))), Integer.parseInt(String.valueOf(map.get("size"))));
        }

        /** Each logical font name mapped to itself. */
        public static java.util.Map<String, String> getLogicalFontMap() {
            java.util.Map<String, String> m = new java.util.HashMap<String, String>();
            for (String n : new String[]{java.awt.Font.DIALOG, java.awt.Font.DIALOG_INPUT, java.awt.Font.MONOSPACED, java.awt.Font.SANS_SERIF, java.awt.Font.SERIF}) m.put(n, n);
            return m;
        }
    }

    /** Maps as text for the native page setup dialog: one "key=value" a line (nested maps as key.sub=value). */
    public static class PListSerializer {
        public static String hashMapToPListString(java.util.Map map) {
            StringBuilder sb = new StringBuilder();
            write(sb, "", map);
            return sb.toString();
        }

        private static void write(StringBuilder sb, String prefix, java.util.Map<?, ?> map) {
            for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
                if (e.getValue() instanceof java.util.Map) write(sb, prefix + e.getKey() + ".", (java.util.Map<?, ?>) e.getValue());
                else sb.append(prefix).append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }

        @SuppressWarnings("unchecked")
        public static java.util.Map<String, Object> plistStringToHashMap(String text) {
            java.util.Map<String, Object> root = new java.util.HashMap<String, Object>();
            if (text == null) return root;
            for (String line : text.split("\n")) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String[] path = line.substring(0, eq).split("\\.");
                java.util.Map<String, Object> m = root;
                for (int i = 0; i < path.length - 1; i++) m = (java.util.Map<String, Object>) m.computeIfAbsent(path[i], k -> new java.util.HashMap<String, Object>());
                m.put(path[path.length - 1], line.substring(eq + 1));
            }
            return root;
        }
    }
}
