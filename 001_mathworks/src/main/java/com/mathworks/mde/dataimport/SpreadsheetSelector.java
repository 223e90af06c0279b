/*
 * Shows the worksheet choices as radio buttons, one for each line of the description text, labeled
 * in order from the variable names. If the description equals the busy message, a read-only busy
 * note is shown instead. Selecting a button stores its name in fZOrder and asks the import proxy
 * for that worksheet's variable list. Buttons are added at once on the event dispatch thread, or
 * queued with invokeLater from any other thread.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/*
 * Worksheet selector panel.  One radio button per worksheet, with
 * the first one initially selected.
 */
public class SpreadsheetSelector extends DataPreviewSelector {
  /**
   * The description is compared with this message to choose between the busy panel and the
   * selector panel.
   */
  static final String BUSY_MESSAGE = ImportUtils.getResource("dssp.creatingPreview");
  /**
   * Tags the busy text area so that buildAndDisplaySelectorPanel can find and remove it.
   */
  static final String WIDGET_BUSY_NAME = "SpreadSheetBusyPane";
  private String fDescription;
  private ImportProxy fImportProxy;
  private List<String> fLabels;
  private Color fBackgroundColor;

  public SpreadsheetSelector(ImportProxy importProxy) {
    super(new MJPanel());
    getChildComponent().setLayout(new BoxLayout(getChildComponent(), BoxLayout.Y_AXIS));
    getChildComponent().setBorder(BorderFactory.createTitledBorder(ImportUtils.getResource("dpp.ssw.Worksheets")));
    fImportProxy = importProxy;
  }
  
  public void setText(String description) {
    fDescription = description;
  }

  public void setChildBackground(Color background) {
    super.setChildBackground(background);
    fBackgroundColor = background;
  }

  public String[] getLabels() {
    // Returns a new array on each call, or null when no labels are set.
    return fLabels != null ? fLabels.toArray(new String[0]) : null;
  }

  public void setLabels(String[] labels) {
    // Needs at least one label, because the first one becomes the initial fZOrder to match the
    // button that starts selected.
    if (labels != null) {
      fLabels = Collections.unmodifiableList(Arrays.asList(labels));
      fZOrder = fLabels.get(0);
    } else
      fLabels = null;
  }
  
  public void setPreviewTextContents(String text, String[] variableNames) {
    super.setPreviewTextContents(text, variableNames);
    if (!BUSY_MESSAGE.equals(fDescription))
      buildAndDisplaySelectorPanel(variableNames);
    else
      buildAndDisplayBusyPanel(BUSY_MESSAGE);
  }

  public double getPreviewPaneRatio() {
    return 0.2;
  }

  private void buildAndDisplaySelectorPanel(String[] variableNames) {
    setLabels(variableNames);
    // Removes the busy text area before the buttons are added.
    int kidCount = getChildComponent().getComponentCount();
    for (int i = 0; i < kidCount; i++)
      if (WIDGET_BUSY_NAME.equals(getChildComponent().getComponent(i).getName()))
        getChildComponent().remove(i);
    // Each rebuild uses a new group, with its own ButtonGroup and a matcher over the current
    // description.
    new WorksheetSelectorGroup().makeSelectors();
    getChildComponent().repaint();
  }
  
  private void buildAndDisplayBusyPanel(String label) {
    MJTextArea busyMessage = new MJTextArea(label);
    busyMessage.setName(WIDGET_BUSY_NAME);
    busyMessage.setEditable(false);
    busyMessage.setFont(DataPreviewPanel.MSG_FONT);
    getChildComponent().add(busyMessage);
  }
  
  private class WorksheetSelectorGroup {
    private ButtonGroup fButtonGroup;
    private Matcher fMatcher;
    private Map<String, MJRadioButton> fButtonList;
    private String[] fLabelsArray;

    WorksheetSelectorGroup() {
      fLabelsArray = getLabels();
      makeGroup();
      makeMatcher();
    }

    private void makeGroup() {
      fButtonGroup = new ButtonGroup();
    }

    private void makeMatcher() {
      // Each line of the description gives a button name, paired with the label at the same index.
      // For example, "A\nB" with labels {"x", "y"} gives buttons named A and B showing x and y;
      // there must be at least as many labels as lines.
      fMatcher = Pattern.compile("^(.*)$", Pattern.MULTILINE).
        matcher(fDescription);
    }

    private void makeSelectors() {
      fButtonList = new HashMap<String, MJRadioButton>();
      int count = 0;
      String name;
      while ((name = findMatch(fMatcher)) != null) {
        // Only the first line's button starts selected; the ButtonGroup keeps a single selection
        // after that.
        boolean firstOne = count == 0;
        MJRadioButton button = makeButton(name, fLabelsArray[count++]);
        if (button != null) { //if it's not, we have some weirdness in the string
          // Swing components are changed on the event dispatch thread; from any other thread the
          // add is queued.
          if (SwingUtilities.isEventDispatchThread()) {
            addSelector(button, name, firstOne);
          } else {
            SwingUtilities.invokeLater(new SelectorPanelUpdater(button, name, firstOne));
          }
        }
      }
    }

    private void addSelector(MJRadioButton theButton, String name, boolean firstOne) {
      getChildComponent().add(theButton);
      fButtonList.put(name, theButton);
      theButton.setSelected(firstOne);
      // Uses the last background passed to setChildBackground, or white if none was set.
      theButton.setBackground(fBackgroundColor != null? fBackgroundColor: Color.WHITE);
    }

    /**
     * Holds one addSelector call's arguments for later use on the event dispatch thread.
     */
    private class SelectorPanelUpdater implements Runnable {
      private final MJRadioButton fTheButton;
      private final String fName;
      private final boolean fFirstOne;
      SelectorPanelUpdater(MJRadioButton theButton,
                           String name,
                           boolean firstOne) {
        fTheButton = theButton;
        fName = name;
        fFirstOne = firstOne;
      }

      public void run() {
        addSelector(fTheButton, fName, fFirstOne);
      }
    }

    private MJRadioButton makeButton(String name, String label) {
      MJRadioButton retval = null;
      if (name != null) {
        retval = new MJRadioButton(label);
        retval.setName(name);
        retval.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
              // Reacts only when a button becomes selected; the deselection of the previous button
              // is ignored.
              if (((AbstractButton) e.getSource()).isSelected()) {
                fZOrder = ((Component) e.getSource()).getName();
                fImportProxy.requestVariableList(fZOrder); // this will get you the preview list going
              }
            }
          });
        fButtonGroup.add(retval);
      }
      return retval;
    }
    
    private String findMatch(Matcher matcher) {
      String retval = null;
      // Returns the next line, or null when none are left, which ends the loop in makeSelectors.
      if (matcher.find()) {
        retval = matcher.group(1);
      }
      return retval;
    }

    /**
     * Does nothing before makeSelectors has run or when no button has that name.
     */
    public void setSelectorLabel(String name, String label) {
      if (fButtonList != null) {
        MJRadioButton theButton = fButtonList.get(name);
        if (theButton != null)
          theButton.setText(label);
      }
    }
  }
}
