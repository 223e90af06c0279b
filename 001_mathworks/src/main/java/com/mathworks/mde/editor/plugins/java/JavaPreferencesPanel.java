package com.mathworks.mde.editor.plugins.java;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.java.JavaLanguage;
import com.mathworks.widgets.text.java.JavaSyntaxHighlighting;

import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Panel for preferences editor
 */
public class JavaPreferencesPanel extends AbstractEditorLanguagePanel
{
    /**
     * The bundle from which properties are loaded in this class.
     */
    private final static ResourceBundle BUNDLE =
        ResourceBundle.getBundle(JavaPreferencesPanel.class.getPackage().getName() + ".resources." + "RES_java");

    /**
     * Contruct the panel for editing Java preferences.
     */
    public JavaPreferencesPanel() {
        super();
    }

    /**
     * Build the panel UI.
     */
    @Override
    public void build() {

        //Layout
        setSyntaxHighlightingComponent(createMethodPanel());
    }

    /**
     * Creates the (currently empty) preferences panel for Java options.
     *
     * @return the panel for the Java preferences
     */
    private JComponent createMethodPanel() {

        // Two preferred-size columns with a 3dlu gap, in one row. No components are added, so the
        // returned panel is empty.
        FormLayout lm = new FormLayout("pref, 3dlu, pref", "pref");

        PanelBuilder builder = new PanelBuilder(lm);
        CellConstraints cc = new CellConstraints();

        //Build the panel
        return builder.getPanel();
    }

    /**
     * @see AbstractEditorLanguagePanel#getModifiableKit()
     * @return the kit
     */
    @Override
    public MWKit getModifiableKit() {
        // Anonymous subclass that reports the Java MIME type from JavaLanguage as its content
        // type.
        return new JavaKit() {
            @Override
            public String getContentType() {
                return JavaLanguage.INSTANCE.getMimeType();
            }
        };
    }

    /**
     * @see AbstractEditorLanguagePanel#getSyntaxHighlighting()
     * @return the syntax highlighting
     */
    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // A new highlighting instance is created on each call.
        return new JavaSyntaxHighlighting();
    }

    /**
     * @see AbstractEditorLanguagePanel#getSampleCode()
     * @return sample code
     */
    @Override
    public String getSampleCode() {
        // Preview text for highlighting. It mixes a keyword, a char literal, a string, a line
        // comment and a line starting with "#".
        return "switch(getCurrentState()){\n" +
               "    case 'a':\n" +
               "        return \"alive\"; // active state\n" +
               "# end of test";
    }

    /**
     * @see AbstractEditorLanguagePanel#getLanguage()
     * @return Java
     */
    @Override
    public EditorLanguage getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    /**
     * Commit any changes to the interface.
     */
    @Override
    public void commit() {
        // Adds nothing to the parent's commit.
        super.commit();
    }
}
