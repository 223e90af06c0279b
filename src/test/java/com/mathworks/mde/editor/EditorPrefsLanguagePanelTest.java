/*
 * Drives the Editor's preference pages on the Swing event thread and checks what they display and
 * what their commit calls store. Most tests find controls by component name with a depth-first
 * search, or by the first component of a given type. Language pages are reached by choosing an
 * entry in the language combo box before the controls are looked up. Several tests change a value,
 * commit, then build a new panel and read the value back, so each test relies on the preference
 * store keeping values between panels.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.text.matlab.comment.CommentWrappingPreferences;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The Editor's preference pages: what they show and what OK stores. */
public class EditorPrefsLanguagePanelTest {
    /**
     * Depth-first search that checks the component itself before its children and returns the
     * first match; it returns null if none matches. Calling equals on the wanted name avoids a
     * NullPointerException for unnamed components.
     */
    private static Component named(Component c, String name) {
        if (name.equals(c.getName())) return c;
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                Component found = named(k, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first component, the starting one included, that is an instance
     * of type. A non-container just contributes an empty child array.
     */
    private static <T> T first(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = first(k, type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Selects the "MATLAB" entry so the panel shows MATLAB's controls. If several entries match,
     * the last one stays selected; if none matches, the selection is left unchanged.
     */
    private static Component matlabPage(EditorPrefsLanguagePanel prefs) {
        Component panel = prefs.getComponent(null);
        JComboBox<?> languages = (JComboBox<?>) named(panel, EditorPrefsLanguagePanel.LANGUAGE_COMBOBOX_NAME);
        for (int i = 0; i < languages.getItemCount(); i++) {
            if ("MATLAB".equals(languages.getItemAt(i).toString())) languages.setSelectedIndex(i);
        }
        return panel;
    }

    private static JSpinner matlabCommentWidth(EditorPrefsLanguagePanel prefs) {
        return (JSpinner) named(matlabPage(prefs), "MaxWidthSpinner");
    }

    // the language panel shows the code language's settings when that language is chosen; a comment width set there is stored and shown again
    @Test
    public void languageSettingIsStoredAndReadBack() throws Exception {
        // widths[0] holds the value that was set and widths[1] the value a new panel shows.
        final int[] widths = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            EditorPrefsLanguagePanel prefs = new EditorPrefsLanguagePanel(new Dimension(500, 400));
            JSpinner width = matlabCommentWidth(prefs);
            // The new width is the current one plus 5; for example 75 becomes 80, so the value
            // always differs from the one already stored.
            widths[0] = (Integer) width.getValue() + 5;
            width.setValue(widths[0]);
            // commitChanges stores the value; the panel is then disposed, so the read-back has to
            // come from a newly built panel.
            prefs.commitChanges(null);
            prefs.dispose();
            widths[1] = (Integer) matlabCommentWidth(new EditorPrefsLanguagePanel(new Dimension(500, 400))).getValue();
        });
        // The stored preference itself must hold the committed width, not only the controls.
        assertEquals(widths[0], CommentWrappingPreferences.getMaximumCommentWidth());
        assertEquals(widths[0], widths[1]);
    }

    // the function indenting choices say in words how function bodies are indented
    @Test
    public void functionIndentingChoicesAreWords() throws Exception {
        final java.util.List<String> shown = new java.util.ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<Object> box = (JComboBox<Object>) named(matlabPage(new EditorPrefsLanguagePanel(new Dimension(500, 400))),
                    com.mathworks.mde.editor.plugins.matlab.MPreferencesPanel.FUNCTION_INDENTING_COMBOBOX_NAME);
            // The label text comes from the combo's renderer, because the test checks what is
            // shown to the user, not the items' toString values.
            for (int i = 0; i < box.getItemCount(); i++)
                shown.add(((javax.swing.JLabel) box.getRenderer().getListCellRendererComponent(new javax.swing.JList<Object>(), box.getItemAt(i), i, false, false)).getText());
        });
        assertEquals(java.util.Arrays.asList("Classic: function bodies not indented", "Indent nested functions", "Indent all functions"), shown);
    }

    // after the Display page has been shown, OK stores its settings: the default view holds its factory value
    @Test
    public void displaySettingsAreStoredOnOk() throws Exception {
        final boolean[] numbers = new boolean[1];
        final Object[] view = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            Component panel = EditorPrefsDisplayPanel.createPrefsPanel();
            view[0] = ((JComboBox<?>) named(panel, "DefaultView")).getSelectedItem();
            javax.swing.AbstractButton lineNumbers = (javax.swing.AbstractButton) named(panel, "ShowLineNumbers");
            // Flips the current checkbox state, so the committed value always differs from what
            // was shown.
            numbers[0] = !lineNumbers.isSelected();
            lineNumbers.setSelected(numbers[0]);
            EditorPrefsDisplayPanel.commitPrefsChanges(true);
        });
        // The combo shows the words "Output on the right", while the check below expects the
        // stored default view to be "code".
        assertEquals("Output on the right", String.valueOf(view[0]));
        assertEquals(numbers[0], EditorOptions.getShowLineNumbers());
        assertEquals("code", EditorOptions.getDefaultView());
    }

    // Tab size, "Tab key inserts spaces", Emacs-style Tab and the text limit column, set on their pages, are stored on OK and shown on new pages
    @Test
    public void tabAndTextLimitSettingsAreKept() throws Exception {
        // Holds tab size text, the two checkbox states and the limit column. The final list
        // comparison relies on autoboxed Boolean and Integer equality.
        final Object[] shown = new Object[4];
        SwingUtilities.invokeAndWait(() -> {
            Component tabs = EditorPrefsTabPanel.createPrefsPanel();
            ((javax.swing.JTextField) named(tabs, "TabSizeInputField")).setText("7");
            ((javax.swing.AbstractButton) named(tabs, "TabSpaceCheckbox")).setSelected(false);
            ((javax.swing.AbstractButton) named(tabs, "EmacsStyleTabCheckbox")).setSelected(true);
            EditorPrefsTabPanel.commitPrefsChanges(true);
            // The text limit spinner is the first JSpinner under the component named "RightHand".
            first(named(EditorPrefsDisplayPanel.createPrefsPanel(), "RightHand"), JSpinner.class).setValue(90);
            EditorPrefsDisplayPanel.commitPrefsChanges(true);

            // Fresh pages are built here, so the values they show come from the stored settings,
            // not from the panels edited above.
            tabs = EditorPrefsTabPanel.createPrefsPanel();
            shown[0] = ((javax.swing.JTextField) named(tabs, "TabSizeInputField")).getText();
            shown[1] = ((javax.swing.AbstractButton) named(tabs, "TabSpaceCheckbox")).isSelected();
            shown[2] = ((javax.swing.AbstractButton) named(tabs, "EmacsStyleTabCheckbox")).isSelected();
            shown[3] = first(named(EditorPrefsDisplayPanel.createPrefsPanel(), "RightHand"), JSpinner.class).getValue();
        });
        assertEquals(java.util.Arrays.asList("7", false, true, 90), java.util.Arrays.asList(shown));
    }

    // the C/C++ page's sample code draws its keywords in the colour that the page's Keywords swatch shows
    @Test
    public void cSampleDrawsKeywordsInTheSwatchColour() throws Exception {
        // A distinctive keyword colour is stored first, so the page's swatch and sample should
        // both take it up. The finally block removes it again so that later tests see the default.
        com.mathworks.services.Prefs.setColorPref("Colors_CPP_Keywords", java.awt.Color.MAGENTA);
        final Object[] swatch = new Object[1];
        final int[] inked = new int[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                EditorPrefsLanguagePanel prefs = new EditorPrefsLanguagePanel(new Dimension(500, 400));
                Component panel = prefs.getComponent(null);
                JComboBox<?> languages = (JComboBox<?>) named(panel, EditorPrefsLanguagePanel.LANGUAGE_COMBOBOX_NAME);
                for (int i = 0; i < languages.getItemCount(); i++) {
                    if ("C++".equals(languages.getItemAt(i).toString())) languages.setSelectedIndex(i);
                }
                swatch[0] = ((com.mathworks.widgets.color.ColorPicker) named(panel, "Colors_CPP_KeywordsPicker")).getValue();
                com.mathworks.widgets.SyntaxTextPane sample = first(panel, com.mathworks.widgets.SyntaxTextPane.class);
                // If no sample pane is found, inked stays 0 and the final assertion fails.
                if (sample != null) {
                    // Gives the pane a nonzero size so it has an area to paint into.
                    sample.setSize(400, 80);
                    // getRGB includes the alpha byte, so masking with 0xffffff keeps only red,
                    // green and blue for the comparison.
                    inked[0] = com.mathworks.widgets.PaintedText.pixels(sample, sample.getBounds(), rgb -> rgb == (java.awt.Color.MAGENTA.getRGB() & 0xffffff));
                }
                prefs.dispose();
            });
        } finally {
            com.mathworks.services.Prefs.remove("Colors_CPP_Keywords");
        }
        assertEquals(java.awt.Color.MAGENTA, swatch[0]);
        org.junit.Assert.assertTrue("the sample's keywords are drawn in the swatch's colour", inked[0] > 0);
    }

    // the code language's page offers "Set the colors" as a link (to the Colors page)
    @Test
    public void codeLanguagePageLinksToTheColors() throws Exception {
        final String[] link = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            EditorPrefsLanguagePanel prefs = new EditorPrefsLanguagePanel(new Dimension(500, 400));
            // Called only for its side effect of selecting the MATLAB page, so the hyperlink pane
            // exists under its name.
            matlabCommentWidth(prefs);
            javax.swing.JEditorPane pane = (javax.swing.JEditorPane) named(prefs.getComponent(null),
                    com.mathworks.mde.editor.plugins.matlab.MPreferencesPanel.COLOR_PREFS_HYPERLINK_NAME);
            javax.swing.text.html.HTMLDocument d = (javax.swing.text.html.HTMLDocument) pane.getDocument();
            // Iterates over anchor tags in the HTML document; the text between the first anchor's
            // start and end offsets is the link text.
            javax.swing.text.html.HTMLDocument.Iterator a = d.getIterator(javax.swing.text.html.HTML.Tag.A);
            try {
                // If there is no anchor, or the offsets are bad, link[0] stays null and the
                // assertion fails.
                link[0] = a.isValid() ? d.getText(a.getStartOffset(), a.getEndOffset() - a.getStartOffset()) : null;
            } catch (javax.swing.text.BadLocationException e) {
                link[0] = null;
            }
            prefs.dispose();
        });
        assertEquals("Set the colors", link[0]);
    }
}
