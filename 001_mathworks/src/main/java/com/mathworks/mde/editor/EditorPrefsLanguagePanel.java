package com.mathworks.mde.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Language options panel for use in the Preferences dialog.
 */
public class EditorPrefsLanguagePanel implements PrefsEditorPanelV1
{
    /**
     * Name given to the outer panel; language cards are named by internal name plus
     * LANGUAGE_PANEL_SUFFIX.
     */
    public static final String PANEL_NAME = "EditorPrefsLanguagePanel";

    public static final String LANGUAGE_COMBOBOX_NAME = "LanguageComboBox";
    public static final String LANGUAGE_PANEL_SUFFIX = "Panel";

    private static final int VGAP = 5;
    private static final int HGAP = 6;

    /** All of the panels that have been created.  There is one panel for each
     *  language, but those panels are lazily created when the user requests
     *  and stored in this set. */
    private final Set<EditorLanguagePreferencesPanel> fCreatedPanels = new HashSet<>();
    /** The card layout used to switch between different languages. */
    private final CardLayout fCardLayout;
    /** The panel that actually contains the specific languages.  We use a card
     *  layout so the language the user wants is the one that's shown. */
    private final JComponent fLanguagesPanel;
    /** The outer panel that contains everything. */
    private final JComponent fPanel;


    /**
     * Get all of the language-specific panels to show in preferences.
     */
    public static List<EditorLanguagePreferencesPanel> getPanels()
    {
        // Returns a new sorted list on each call, so the constructor and the combo box each get
        // their own copy in the same order.
        Collection<EditorLanguagePreferencesPanel> found = ImplementorsCacheFactory.getInstance()
            .getImplementors(EditorLanguagePreferencesPanel.class);
        List<EditorLanguagePreferencesPanel> panels = new ArrayList<EditorLanguagePreferencesPanel>(found);
        // Show the languages sorted in the order we've defined.
        Collections.sort(panels, new Comparator<EditorLanguagePreferencesPanel>() {
            public int compare(EditorLanguagePreferencesPanel p1,
                               EditorLanguagePreferencesPanel p2)
            {
                return EditorLanguageUtils.compareLanguages(p1.getLanguage(), p2.getLanguage());
            }
        });

        // Hide CUDA when plain code is supported in the live editor.
        if (MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
            // The comparison is by display name, not internal name.
            panels.removeIf(p -> p.getLanguage().getName().equals("CUDA"));
        }

        return panels;
    }


    /**
     * Create the panel for viewing and editing the language preferences.
     */
    public EditorPrefsLanguagePanel(Dimension panelSize)
    {
        //
        // Create the panel for the language pulldown.
        //

        MJPanel languagePanel = new MJPanel(new FormLayout("pref, 3dlu, pref", "pref"));
        languagePanel.setBorder(BorderFactory.createEmptyBorder(0, HGAP, VGAP, 0));
        CellConstraints cellConstraints = new CellConstraints();

        MJLabel languageLabel = new MJLabel(EditorUtils.lookup("pref.language.Language"));
        languageLabel.setName("LanguageLabel");
        languagePanel.add(languageLabel, cellConstraints.xy(1, 1));

        // The combo box is filled before any card exists; its first item and the card shown below
        // both come from the first entry of the same sorted list.
        languagePanel.add(createLanguageComboBox(), cellConstraints.xy(3, 1));

        //
        // Create the panel that actually shows the language.  Default to
        // selecting the first element in the languages.
        //

        fCardLayout = new CardLayout();
        fLanguagesPanel = new MJPanel(fCardLayout);
        Collection<EditorLanguagePreferencesPanel> all = getPanels();
        // Throws NoSuchElementException if no language panel is found.
        showLanguage(all.iterator().next());

        //
        // Create the outer panel that contains everything.
        //

        fPanel = new MJPanel(new MGridLayout(2, 1, 0, 0, 131072));
        fPanel.setName(PANEL_NAME);
        fPanel.add(languagePanel);
        fPanel.add(fLanguagesPanel);
    }

    /** Create the combo box that selects which actual language is selected. */
    private MJComboBox createLanguageComboBox()
    {
        final MJComboBox combo = new MJComboBox();
        combo.setName(LANGUAGE_COMBOBOX_NAME);
        combo.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.language.accLanguages"));

        for (EditorLanguagePreferencesPanel langPrefsPanel : getPanels()) {
            combo.addItem(new ComboBoxItem(langPrefsPanel.getLanguage().getName(), langPrefsPanel));
        }

        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ComboBoxItem item = (ComboBoxItem) combo.getSelectedItem();
                EditorLanguagePreferencesPanel langPrefsPanel = (EditorLanguagePreferencesPanel) item.getValue();

                showLanguage(langPrefsPanel);
            }
        });
        return combo;
    }

    /** Selects the specified language, lazily creating the language's panel if needed. */
    private void showLanguage(EditorLanguagePreferencesPanel langPrefsPanel)
    {
        // Builds a panel only the first time its language is chosen; after that the existing card
        // is shown again.
        if (!fCreatedPanels.contains(langPrefsPanel)) {
            Component component = langPrefsPanel.createPanel();
            assert component.getName()==null
                : "Panel for "+langPrefsPanel+" should not have a name; a name is automatically assigned";
            // The internal name is used both as the component name and as the card key, so it must
            // be unique across languages.
            component.setName(langPrefsPanel.getLanguage().getInternalName() + LANGUAGE_PANEL_SUFFIX);
            fLanguagesPanel.add(component, langPrefsPanel.getLanguage().getInternalName());
            fCreatedPanels.add(langPrefsPanel);
        }

        // The card key must match the one used in add above.
        fCardLayout.show(fLanguagesPanel, langPrefsPanel.getLanguage().getInternalName());
    }


    @Override
    public void commitChanges(PrefsNode node)
    {
        // Ask every language panel we've created to commit their changes.
        for (EditorLanguagePreferencesPanel langPrefsPanel : fCreatedPanels) {
            langPrefsPanel.commit();
        }
    }

    /**
     * Always reports valid; language panels are not asked to validate.
     */
    @Override
    public boolean validateChanges(PrefsNode node)
    {
        // Nothing to do.
        return true;
    }

    @Override
    public void cancelChanges(PrefsNode node)
    {
        // Nothing to do.
    }

    @Override
    public boolean canDetectPendingEdits(PrefsNode node)
    {
        // Pending edits are not tracked.
        return false;
    }

    @Override
    public boolean hasPendingEdits(PrefsNode node)
    {
        // Pending edits are not tracked.
        return false;
    }

    @Override
    public PrefsHelp getHelp()
    {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                             "matlab_env_editorlanguage_prefs");
    }

    @Override
    public void doHelp()
    {
        PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(),
                                    help.getHelpTopicKey());
    }

    @Override
    public JComponent getComponent(PrefsNode node)
    {
        return fPanel;
    }

    @Override
    public void dispose()
    {
        // Only panels that were actually created are cleaned up.
        for (EditorLanguagePreferencesPanel langPrefsPanel : fCreatedPanels) {
            langPrefsPanel.cleanup();
        }
    }
}
