// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class AbstractEditorLanguagePanel extends com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel {
    private javax.swing.JComponent fSyntaxHighlighting;
    private java.util.Map fSections;
    private javax.swing.JComponent fSmartIndenting;
    private final java.util.Map<String, com.mathworks.widgets.color.ColorPicker> fColorPickers = new java.util.LinkedHashMap<String, com.mathworks.widgets.color.ColorPicker>();

    public java.lang.Object setSyntaxHighlightingComponent(javax.swing.JComponent c) { fSyntaxHighlighting = c; return null; }
    /** Titled sections (title to component) shown below the language's other settings. */
    public java.lang.Object setAdditionalSections(java.util.Map sections) { fSections = sections; return null; }
    public java.lang.Object setAdditionalSmartIndentingComponent(javax.swing.JComponent c) { fSmartIndenting = c; return null; }

    /** Builds the language's settings (build() fills the parts) and lays them out one under another, each section titled. */
    @Override
    public java.awt.Component createPanel() {
        build();
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        // the language's colours, then what the language adds to them (the code language: a link to its colours' page)
        if (getSyntaxHighlighting() != null) panel.add(createSyntaxHighlightingComponent());
        if (fSyntaxHighlighting != null) panel.add(fSyntaxHighlighting);
        if (fSmartIndenting != null) panel.add(fSmartIndenting);
        if (fSections != null) {
            for (Object e : fSections.entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) e;
                javax.swing.JComponent section = (javax.swing.JComponent) entry.getValue();
                section.setBorder(javax.swing.BorderFactory.createTitledBorder(String.valueOf(entry.getKey())));
                panel.add(section);
            }
        }
        return panel;
    }
    /** The language's highlighting colours, each with a picker, over its sample code coloured as a picker shows. */
    private javax.swing.JComponent createSyntaxHighlightingComponent() {
        com.mathworks.mlwidgets.prefs.SyntaxHighlightingColorPanel colors = new com.mathworks.mlwidgets.prefs.SyntaxHighlightingColorPanel("Syntax highlighting colors");
        com.mathworks.widgets.SyntaxTextPane sample = new com.mathworks.widgets.SyntaxTextPane();
        com.mathworks.matlab.api.editor.EditorSyntaxHighlighting highlighting = getSyntaxHighlighting();
        for (com.mathworks.matlab.api.editor.SyntaxHighlightingColor c : highlighting.getColors()) {
            fColorPickers.put(c.getPreferenceKey(), colors.addLabelItem(c.getDisplayName(), c.getPreferenceKey(), c.getCurrentColor(),
                    e -> sample.setSyntaxColor(highlighting, c, (java.awt.Color) ((com.mathworks.widgets.color.ColorPicker) e.getSource()).getValue())).getColorPicker());
        }
        if (getSampleCode() != null) {
            if (getLanguage() != null) sample.setContentType(getLanguage().getMimeType());
            sample.setText(getSampleCode());
            sample.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
            sample.setEditable(false);
            sample.setBorder(javax.swing.BorderFactory.createTitledBorder("Sample code"));
            colors.add(sample, java.awt.BorderLayout.SOUTH);
        }
        return colors;
    }
    public com.mathworks.matlab.api.editor.EditorSyntaxHighlighting getSyntaxHighlighting() { return null; }
    public java.lang.String getSampleCode() { return null; }
    protected void build() {  }
    public com.mathworks.widgets.text.MWKit getModifiableKit() { return null; }
    public com.mathworks.matlab.api.editor.EditorLanguage getLanguage() { return null; }
    /** Stores the colours chosen in the pickers under their preference keys. */
    public void commit() {
        for (java.util.Map.Entry<String, com.mathworks.widgets.color.ColorPicker> e : fColorPickers.entrySet()) {
            if (e.getValue().getValue() instanceof java.awt.Color) com.mathworks.services.Prefs.setColorPref(e.getKey(), (java.awt.Color) e.getValue().getValue());
        }
    }
}
