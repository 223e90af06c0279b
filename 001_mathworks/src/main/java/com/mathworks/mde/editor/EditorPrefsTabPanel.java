/*
 * Builds the indent preferences panel: two size fields and two checkboxes in a titled grid-bag
 * group, each seeded from EditorOptions, plus a hyperlink that opens the editor language
 * preferences page. createPrefsPanel stores the newest panel in a static field.
 * commitPrefsChanges(true) writes that panel's values back through saveOptions and does nothing if
 * no panel exists yet. A size that cannot be parsed keeps the currently stored value, and a parsed
 * value below one is stored as one.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.BorderFactory;

/**
 * JavaBean that loads and saves indent preferences.
 *
 */
public class EditorPrefsTabPanel extends MJPanel {
  private static EditorPrefsTabPanel sPrefsPanel = null;

  private final MJTextField fSpacesPerTabInputField;
  private final MJTextField fSpacesPerIndentInputField;
  private final MJCheckBox fChangeTabsToSpaces;
  private final MJCheckBox fEmacsStyleTab;

  public EditorPrefsTabPanel() {

    setLayout(new MGridLayout(1, 1, 6, 5, 131072));
    final MJPanel indentsPanel = new MJPanel( new GridBagLayout() );
    indentsPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.key.GroupIndents")));
    indentsPanel.setName("Indents");

    final MJLabel spacesPerTabLabel = new MJLabel(EditorUtils.lookup("pref.key.TabSize"));
    spacesPerTabLabel.setName("TabSizeLabel");
    fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3);
    fSpacesPerTabInputField.setName("TabSizeInputField");
    fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key.acc.TabSize"));
    fChangeTabsToSpaces = new MJCheckBox(EditorUtils.lookup("pref.key.Spaces"), EditorOptions.isTabChangedToSpaces());
    fChangeTabsToSpaces.setName("TabSpaceCheckbox");

    final MJLabel spacesPerIndentLabel = new MJLabel(EditorUtils.lookup("pref.key.IndentSize"));
    spacesPerIndentLabel.setName("IndentSizeLabel");
    fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3);
    fSpacesPerIndentInputField.setName("IndentSizeInputField");
    fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key.acc.IndentSize"));
    fEmacsStyleTab = new MJCheckBox(EditorUtils.lookup("pref.key.EmacsStyle"), EditorOptions.isEmacsStyleTab());
    fEmacsStyleTab.setName("EmacsStyleTabCheckbox");

    // One constraints object is reused for every add. GridBagLayout copies the constraints when a
    // component is added, so a field changed after an add does not affect components already
    // placed.
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 0;
    layoutConstraints.gridheight = 1;
    layoutConstraints.gridwidth = 1;
    layoutConstraints.weightx = 0.0;
    layoutConstraints.weighty = 0.0;
    layoutConstraints.anchor = GridBagConstraints.WEST;
    layoutConstraints.fill = GridBagConstraints.NONE;
    // The same insets (6 left and right, 5 below) apply to every cell, because the object is never
    // given new insets.
    layoutConstraints.insets = new Insets(0, 6, 5, 6);
    // Row 0 holds the tab-size label in column 0, its field in column 1 and the tabs-to-spaces
    // checkbox in column 2.
    indentsPanel.add(spacesPerTabLabel, layoutConstraints);

    layoutConstraints.gridx = 1;
    // text field column gets all unallocated extra space
    layoutConstraints.weightx = 1.0;
    indentsPanel.add(fSpacesPerTabInputField, layoutConstraints);

    layoutConstraints.gridx = 2;
    layoutConstraints.weightx = 0.0;
    indentsPanel.add(fChangeTabsToSpaces, layoutConstraints);

    // Row 1 mirrors row 0 for indent size. weightx is reset to zero so only the text-field column
    // takes extra width.
    layoutConstraints.weightx = 0.0;
    layoutConstraints.gridy = 1;
    layoutConstraints.gridx = 0;
    indentsPanel.add(spacesPerIndentLabel, layoutConstraints);

    layoutConstraints.gridx = 1;
    layoutConstraints.weightx = 1.0;
    indentsPanel.add(fSpacesPerIndentInputField, layoutConstraints);

    layoutConstraints.weightx = 0.0;
    layoutConstraints.gridx = 2;
    indentsPanel.add(fEmacsStyleTab, layoutConstraints);

    add(indentsPanel);

    // The message resource is formatted with the link text as its argument, and clicking the link
    // runs the handler below.
    final HyperlinkTextLabel editorLangLabel =
      new HyperlinkTextLabel(MessageFormat.format(EditorUtils.lookup("pref.key.view.message"),
                                                  EditorUtils.lookup("pref.key.link.indent")),
                             new HyperlinkTextLabel.HyperlinkHandler() {
                               public void processHyperlink(final String id) {
                                 // The preferences dialog path is the editor/debugger area name
                                 // and its language sub-area name, joined with a dot.
                                 MLPrefsDialogServices.showPrefsDialog( EditorUtils.lookupInPrefsBundle( "area.editordebugger" )
                                                                        + "." + EditorUtils.lookupInPrefsBundle( "area.editordebugger.language" ) );
                               }
                             }, false, "EditorLangPrefLink", "Link to Editor language preferences.");
    // The link goes in row 2 across all three columns. weightx is still 0.0 here, left from the
    // checkbox in row 1.
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 2;
    layoutConstraints.gridwidth = 3;
    indentsPanel.add(editorLangLabel.getComponent(), layoutConstraints);
  }

  public static MJPanel createPrefsPanel() {
    if(sPrefsPanel != null) {
      sPrefsPanel = null;
    }
    sPrefsPanel = new EditorPrefsTabPanel();
    sPrefsPanel.setName("EditorPrefsTabPanel");
    return sPrefsPanel;
  }

  /**
   * Both a true argument and an existing panel are needed, otherwise nothing is saved.
   */
  public static void commitPrefsChanges(final boolean saveChanges) {
    if(saveChanges && sPrefsPanel != null) {
      sPrefsPanel.saveOptions();
    }
  }

  private void saveOptions() {
    // Tab and indent sizes are stored as at least 1.
    EditorOptions.setSpacesPerTab(Math.max(1, parseSize(fSpacesPerTabInputField.getText(), EditorOptions.getSpacesPerTab())));

    // Examples: "0" or "-3" is stored as 1, "abc" keeps the current indent size, and "4" is stored
    // as 4.
    EditorOptions.setSpacesPerIndent(Math.max(1, parseSize(fSpacesPerIndentInputField.getText(), EditorOptions.getSpacesPerIndent())));

    EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected());

    EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
  }

  /**
   * Integer.parseInt does not trim. So " 4", an empty string, or a number beyond int range throws
   * NumberFormatException, and the stored value is returned unchanged.
   */
  private static int parseSize(final String text, final int current) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return current;
    }
  }

  /**
   * Returns a pair of strings: the help map file name for the environment topics, and the topic id
   * of the editor keyboard preferences page.
   */
  public static String[] getHelpInfo() {
    return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_editorkeyboard_prefs"};
  }
}
