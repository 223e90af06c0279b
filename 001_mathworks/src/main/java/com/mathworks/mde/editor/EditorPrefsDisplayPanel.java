/*
 * Builds the Editor's display preferences page as two stacked titled sections, general display
 * options and the right-hand margin line, with every control starting from the current
 * EditorOptions value. createPrefsPanel makes a fresh panel and keeps it in a static field that
 * commitPrefsChanges later reads. When OK was pressed, saveOptions writes every control back to
 * EditorOptions. Listeners enable or disable the dependent controls, the colour pickers, spinner
 * and labels, as their checkboxes toggle. A panel must therefore be created before a commit can
 * save anything.
 */
package com.mathworks.mde.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.color.ColorPicker;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

/**
 * The container for Editor preferences of the display panel.
 */
public class EditorPrefsDisplayPanel extends MJPanel
{

  // Instance Data Members
  private static EditorPrefsDisplayPanel sPrefsPanel = null;

  private MJCheckBox fDataTips;
  private MJCheckBox fShowLineNumbers;
    private MJCheckBox fZoomOnScroll;
    private MJCheckBox fCaretRowHighlighting;
    private MJComboBox fDefaultViewComboBox;
    private MJCheckBox fEnableInlineOutputFocusCheckbox;
    private MJCheckBox fShowOpenAsLiveScriptBanner;
    private ColorPicker fCaretRowHighlightingColorPicker;

  // Right Hand Margin
  private MJCheckBox fRightHandLine;
  private MJSpinner fRightHandLimit;
  private MJLabel fRightHandLimitUnitsLabel;
  private ColorPicker fRightHandLimitColor;
  private MJLabel fRightHandLimitColorLabel;
  private MJLabel fRightHandLimitLabel;


  /**
   * Creates a <code>EditorPrefsDisplayPanel</code>.
   */
  public EditorPrefsDisplayPanel()
  {
    // Display options
    MJPanel displayPanel = new MJPanel(new GridBagLayout());
    displayPanel.setBorder(BorderFactory.createTitledBorder
        (EditorUtils.lookup("pref.disp.Display")));
    displayPanel.setName("Display");
    // One constraints object is reused for every cell in the display section; each later step
    // changes only some fields, so values such as gridwidth and anchor carry over to the following
    // rows.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 5, 6);

    fCaretRowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CaretRowHighlighting"));
    fCaretRowHighlighting.setName("ShowCaretRowHighlightingCheckbox");
    fCaretRowHighlighting.setSelected(EditorOptions.isCaretRowHighlightingOn());
    displayPanel.add(fCaretRowHighlighting, c);

    // place color picker next to the caret row highlighting checkbox
    c.gridx = 1;
    // The picker sits in column 1 with weight 1 and no fill, so it keeps its preferred size beside
    // the checkbox while the spare width goes into its column.
    c.weightx = 1;
    c.fill = GridBagConstraints.NONE;
    fCaretRowHighlightingColorPicker = new ColorPicker(ColorPicker.PickerIcon.NONE);
    fCaretRowHighlightingColorPicker.setValue(EditorOptions.getHighlightCaretRowColor());
    fCaretRowHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
    // Listeners fire only on user action, so the picker's starting enabled state must be set here
    // from the stored option.
    fCaretRowHighlightingColorPicker.setEnabled(EditorOptions.isCaretRowHighlightingOn());
    displayPanel.add(fCaretRowHighlightingColorPicker, c);

      fCaretRowHighlighting.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            fCaretRowHighlightingColorPicker.setEnabled(fCaretRowHighlighting.isSelected());
          }
      });

    fShowLineNumbers = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLineNumbers"),
        EditorOptions.getShowLineNumbers());
    fShowLineNumbers.setName("ShowLineNumbers");
    // keep the line number checkbox on a separate line
    c.gridy = 1;
    c.gridx = 0;
    c.weightx = 0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    displayPanel.add(fShowLineNumbers, c);
    c.gridy = 2;

    fDataTips = new MJCheckBox(EditorUtils.lookup("pref.disp.DataTips"),
        EditorOptions.getDataTips());
    fDataTips.setName("DataTips");
    displayPanel.add(fDataTips, c);
    c.gridy = 3;

    // The platform's modifier key name is substituted by MessageFormat into the looked-up label
    // pattern.
    String controlLabel = PlatformInfo.isMacintosh() ? "Cmd" : "Ctrl";
    fZoomOnScroll = new MJCheckBox(
        MessageFormat.format(EditorUtils.lookup("pref.disp.EnableZoomOnScroll"), controlLabel),
        EditorOptions.getZoomOnScroll());
    fZoomOnScroll.setName("EnableZoomOnScroll");
    displayPanel.add(fZoomOnScroll, c);

    // Fill is turned off so the view row keeps its preferred width instead of stretching; it is
    // set back to HORIZONTAL for the checkboxes below.
    c.fill = GridBagConstraints.NONE;
    Map<String,ComboBoxItem> userFriendlyToAppKeys = new HashMap<String,ComboBoxItem>(3);
    // Besides building the row, this call assigns fDefaultViewComboBox and fills the map. The
    // initial selection after it depends on both, so the order must stay.
    MJPanel defaultViewPanel = this._createDefaultViewComboBox( c, userFriendlyToAppKeys);
    c.gridy = 4;   
    displayPanel.add(defaultViewPanel, c);
    // initial value
    fDefaultViewComboBox.setSelectedItem(userFriendlyToAppKeys.get(EditorOptions.getDefaultView())); 


    // Checkbox for enabling focus on inline output
    c.fill = GridBagConstraints.HORIZONTAL;
    fEnableInlineOutputFocusCheckbox = new MJCheckBox(EditorUtils.lookup("pref.disp.InlineOutputFocus"),
        EditorOptions.getEnableInlineOutputFocus());
    fEnableInlineOutputFocusCheckbox.setName("InlineOutputFocus");
    c.gridy = 5;
    displayPanel.add(fEnableInlineOutputFocusCheckbox,c);

    // Checkbox for showing the "open as live script" banner
    fShowOpenAsLiveScriptBanner = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowOpenAsLiveScriptBanner"),
            EditorOptions.getShowOpenAsLiveScriptBanner());
    fShowOpenAsLiveScriptBanner.setName("ShowOpenAsLiveScriptBanner");
    c.gridy = 6;
    displayPanel.add(fShowOpenAsLiveScriptBanner,c);

    // Right Hand Margin: Show Line Options
    MJPanel rightHandPanel = new MJPanel(new FormLayout(
        MJUtilities.getCheckBoxIndent() + "px, p, " +
        "2dlu, l:p, 2dlu, p",
        "p, 2dlu, p, 4dlu, p, 4dlu, p"));
    rightHandPanel.setBorder(
      BorderFactory.createTitledBorder(
        EditorUtils.lookup("pref.disp.RightHand")));
    rightHandPanel.setName("RightHand");
    CellConstraints rcc = new CellConstraints();
    boolean isLineOn = EditorOptions.isTextLimitOn();

    fRightHandLine = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLine"),
      isLineOn);
    // Toggles all five margin controls together; their starting enabled state comes from isLineOn
    // below, since this listener does not run at construction.
    fRightHandLine.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean isSelected = fRightHandLine.isSelected();
        fRightHandLimit.setEnabled(isSelected);
        fRightHandLimitUnitsLabel.setEnabled(isSelected);
        fRightHandLimitLabel.setEnabled(isSelected);
        fRightHandLimitColor.setEnabled(isSelected);
        fRightHandLimitColorLabel.setEnabled(isSelected);
      }
    });
    // Spanning columns 1 to 5 lets the checkbox start at the left edge, while the label and colour
    // rows begin at column 2, indented under it.
    rightHandPanel.add(fRightHandLine, rcc.xyw(1, 1, 5));

    fRightHandLimitLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineLabel"));
    fRightHandLimitLabel.setEnabled(isLineOn);
    rightHandPanel.add(fRightHandLimitLabel, rcc.xy(2, 3));
    // Range is 1 to 160 with a step of 5: from 80 the up arrow gives 85, and from 158 the next
    // value would be 163, past the maximum, so the spinner stays put. SpinnerNumberModel throws
    // IllegalArgumentException if the stored limit lies outside 1 to 160.
    fRightHandLimit = new MJSpinner(new SpinnerNumberModel(
      (EditorOptions.getTextLimit()), 1, 160, 5));
    fRightHandLimit.setEnabled(isLineOn);
    fRightHandLimit.setDefaultEditorAccessibleName("Right-hand text limit spinner, specified as number of columns");
    rightHandPanel.add(fRightHandLimit, rcc.xy(4, 3));
    fRightHandLimitUnitsLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineUnitsLabel"));
    fRightHandLimitUnitsLabel.setEnabled(isLineOn);
    rightHandPanel.add(fRightHandLimitUnitsLabel, rcc.xy(6, 3));

    fRightHandLimitColorLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineColor"));
    fRightHandLimitColorLabel.setEnabled(isLineOn);
    rightHandPanel.add(fRightHandLimitColorLabel, rcc.xy(2, 5));
    fRightHandLimitColor = new ColorPicker(ColorPicker.PickerIcon.NONE);
    fRightHandLimitColor.setValue(EditorOptions.getTextLimitLineColor());
    fRightHandLimitColor.getAccessibleContext().setAccessibleName
       (EditorUtils.lookup("prefs.language.acc.ColorPicker"));
    fRightHandLimitColor.setEnabled(isLineOn);
    rightHandPanel.add(fRightHandLimitColor, rcc.xy(4, 5));


    setLayout(new MGridLayout(0, 1, 6,
        5, 131072));
    add(displayPanel);
    add(rightHandPanel);
  }


    /**
     * Fills the map with two items keyed by the stored option strings "code" and "document", each
     * pairing a localized label with that string as its value. It then loads the combo box from
     * the map's key set, so item order follows HashMap iteration rather than the put calls. The
     * label and combo box are returned in a flow panel for the caller to place.
     */
    private MJPanel _createDefaultViewComboBox( GridBagConstraints c, Map<String,ComboBoxItem> userFriendlyToAppKeys)
    {
        userFriendlyToAppKeys.put("code", 
            new ComboBoxItem(EditorUtils.lookup("pref.disp.OnRightView"),
                "code"));
        userFriendlyToAppKeys.put("document", 
            new ComboBoxItem(EditorUtils.lookup("pref.disp.InlineView"),
                "document"));

        MJPanel jp = new MJPanel(new FlowLayout());
        MJLabel viewLabel = new MJLabel(EditorUtils.lookup("pref.disp.View")); 
        fDefaultViewComboBox = new MJComboBox();
        for ( String key : userFriendlyToAppKeys.keySet() )
        {
            fDefaultViewComboBox.addItem(userFriendlyToAppKeys.get(key));
        }
        fDefaultViewComboBox.setName("DefaultView");
        fDefaultViewComboBox.getAccessibleContext().
          setAccessibleName(EditorUtils.lookup("pref.disp.View"));
        jp.add(viewLabel,c);
        jp.add(fDefaultViewComboBox,c);
        return jp;
    }


  /**
   * Creates a new display preferences panel and holds it as the current one.
   * @return a display preferences panel
   */
  public static MJPanel createPrefsPanel()
  {
    // Set this as the instance
    if (sPrefsPanel != null)
    {
      // we don't hold on to a PrefsPanel instance when we don't need it
      sPrefsPanel = null;
    }
    sPrefsPanel = new EditorPrefsDisplayPanel();
    sPrefsPanel.setName("EditorPrefsDisplayPanel");
    return sPrefsPanel;
  }

  /**
   * Update Preferences given knowledge of if and how Cancel was pressed
   * @param okPressed did the user cancel or not
   */
  public static void commitPrefsChanges(boolean okPressed) {
    // A cancelled dialog, or a commit before any panel exists, saves nothing; the static reference
    // is not cleared either way.
    if (okPressed && sPrefsPanel != null) {
      sPrefsPanel.saveOptions();
    }
  }

  /**
   * Sets the Editor options that have been changed in the panel.
   */
  private void saveOptions() {
    EditorOptions.setShowLineNumbers(fShowLineNumbers.isSelected());
    EditorOptions.setDataTips(fDataTips.isSelected());
    EditorOptions.setZoomOnScroll(fZoomOnScroll.isSelected());
    // The stored value is the item's key string, "code" or "document", matching the keys the
    // constructor uses to find the initial selection.
    EditorOptions.setDefaultView(
        ((ComboBoxItem)fDefaultViewComboBox.getSelectedItem()).getValue().toString());
    EditorOptions.setEnableInlineOutputFocus(fEnableInlineOutputFocusCheckbox.isSelected());

    // Right Hand Text Limit
    EditorOptions.setTextLimitOn(fRightHandLine.isSelected());
    // The spinner model was built from int arguments, so its value is an Integer and this cast
    // matches.
    EditorOptions.setTextLimit((Integer) fRightHandLimit.getValue());
    EditorOptions.setTextLimitLineColor((Color)fRightHandLimitColor.getValue());

    // Set highlight caret row
     EditorOptions.setCaretRowHighlightingOptions(fCaretRowHighlighting.isSelected(), (Color) fCaretRowHighlightingColorPicker.getValue());

      // Set ShowOpenAsLiveScriptBanner
      EditorOptions.setShowOpenAsLiveScriptBanner(fShowOpenAsLiveScriptBanner.isSelected());

  }

  /**
   * @return the help topic identification
   */
  public static String[] getHelpInfo()
  {
    // A two-element array: the help map file name for the "matlab" and "matlab_env" pair, then the
    // topic identifier for this page.
    return new String[]{MLHelpServices.getMapfileName("matlab","matlab_env"),
                        "matlab_env_editordisplay_prefs"};
  }
}
