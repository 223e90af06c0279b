/*
 * Builds the text-import toolstrip tab, with a "Delimiters" section: a delimited/fixed-width radio
 * pair, a delimiter popup button and a more-options dropdown. Radio clicks notify
 * TextFileTypeListeners and enable or disable the delimiter controls. The enabled state of the
 * delimiter popup records the current mode, so clicking the already chosen radio fires nothing.
 * setFixedWidth selects a radio in code. Swing's setSelected fires no action event, so it neither
 * notifies listeners nor toggles the controls.
 */
package com.mathworks.mlwidgets.importtool;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.importtool.popuplist.DelimiterPopupButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.sections.ToolstripSections;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.Icon;

public class TextToolstripTab extends ImportToolstripTab {
  private DelimiterPopupButton fDelimiterCombo;
  private TSRadioButton fFixedwidthRadio;
  private TSRadioButton fDelimitedRadio;
  final Icon checkUnselected;
  final Icon checkSelected;
  private ArrayList<TextFileTypeListener> fTextFileTypeListeners;

  TextToolstripTab(String title, boolean showCodeGeneration, String name) {
    super();
    this.checkUnselected = ImportToolUtils.getResourceIcon("checkbox_unchecked.png");
    this.checkSelected = ImportToolUtils.getResourceIcon("checkbox_checked.png");
    this.fTextFileTypeListeners = new ArrayList();
    ButtonGroup group = new ButtonGroup();
    // A two-row grid stacks the radios; the ButtonGroup makes them mutually exclusive.
    TSPanel radioPanel = new TSPanel(new GridLayout(2, 1, 0, 0));
    this.fDelimitedRadio = new TSRadioButton(ImportToolUtils.getResourceString("toolstrip.delimited"), true);
    this.fDelimitedRadio.setName("DelimitedRadio");
    this.fFixedwidthRadio = new TSRadioButton(ImportToolUtils.getResourceString("toolstrip.fixedWidth"), false);
    this.fFixedwidthRadio.setName("FixedWidthRadio");
    group.add(this.fDelimitedRadio);
    group.add(this.fFixedwidthRadio);
    radioPanel.add(this.fDelimitedRadio);
    radioPanel.add(this.fFixedwidthRadio);
    TSPanel radioContainer = new TSPanel(new BorderLayout());
    radioContainer.add(radioPanel, "West");
    // The listener reads fDelimiterCombo, assigned further down; it runs only on a click, after
    // construction has finished.
    this.fDelimitedRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // An enabled popup means delimited mode is already active, so returning here avoids a
        // duplicate event.
        if(TextToolstripTab.this.fDelimiterCombo.isEnabled()) {
          return;
        }

        TextToolstripTab.this.fireTextFileTypeChanged(TextToolstripTab.TextFileType.DELIMITED);
        TextToolstripTab.this.fDelimiterCombo.setEnabled(true);
        TextToolstripTab.this.fMoreOptionsCombo.getCoalesceDelimitersItem().setEnabled(true);
      }
    });
    this.fFixedwidthRadio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // A disabled popup means fixed-width mode is already active.
        if(!TextToolstripTab.this.fDelimiterCombo.isEnabled()) {
          return;
        }

        TextToolstripTab.this.fireTextFileTypeChanged(TextToolstripTab.TextFileType.FIXEDWIDTH);
        TextToolstripTab.this.fDelimiterCombo.setEnabled(false);
        TextToolstripTab.this.fMoreOptionsCombo.getCoalesceDelimitersItem().setEnabled(false);
      }
    });
    this.fDelimiterCombo = new DelimiterPopupButton(ImportToolUtils.getResourceString("delimiter.delimiter"));
    this.fDelimiterCombo.setName("DelimiterPopupButton");
    this.fDelimiterCombo.setMinimumSize(new Dimension(120, this.fDelimiterCombo.getPreferredSize().height));
    this.fDelimiterCombo.setPreferredSize(new Dimension(120, this.fDelimiterCombo.getPreferredSize().height));
    // fMoreOptionsCombo is inherited from ImportToolstripTab.
    this.fMoreOptionsCombo = new MoreOptionsDropDownButton(true, true, false);
    this.fMoreOptionsCombo.setName("MoreOptionsDropDownButton");
    // The delimiter popup's preferred height is reused, so both buttons are 120 pixels wide and
    // equally tall.
    this.fMoreOptionsCombo.setMinimumSize(new Dimension(120, this.fDelimiterCombo.getPreferredSize().height));
    this.fMoreOptionsCombo.setPreferredSize(new Dimension(120, this.fDelimiterCombo.getPreferredSize().height));
    // Columns: a preferred-width radio column, a 10px gap, and a growing column. Rows: 5px spacers
    // alternating with three content rows (2, 4 and 6).
    FormLayout layout = new FormLayout("left:pref,10px,left:pref:grow", "5px,pref,5px,pref,5px,pref");
    MJPanel sectionPanel = new MJPanel(layout);
    sectionPanel.setOpaque(false);
    CellConstraints constraints = new CellConstraints();
    // The radio block spans rows 2 through 6 of column 1; the label, popup and options button take
    // rows 2, 4 and 6 of column 3.
    sectionPanel.add(radioContainer, constraints.xywh(1, 2, 1, 5));
    sectionPanel.add(new TSLabel(ImportToolUtils.getResourceString("toolstrip.columnDelimiters")), constraints.xy(3, 2));
    sectionPanel.add(this.fDelimiterCombo, constraints.xy(3, 4, CellConstraints.LEFT, CellConstraints.DEFAULT));
    sectionPanel.add(this.fMoreOptionsCombo, constraints.xy(3, 6));
    // The section is added to the tab model before code-generation visibility and init are
    // applied.
    this.getModel().add(ToolstripSections.newSectionBuilder("Delimiters", ImportToolUtils.getResourceString("toolstrip.delimiters")).add(sectionPanel).build());
    this.setShowCodeGeneration(showCodeGeneration);
    this.init(title, name);
  }

  void setFixedWidth(boolean fixedWidth) {
    if(fixedWidth) {
      this.fFixedwidthRadio.setSelected(true);
    } else {
      this.fDelimitedRadio.setSelected(true);
    }

  }

  /**
   * Enables or disables only the radio for the given type; a null type changes nothing.
   */
  void setTextFileTypeEnabled(TextToolstripTab.TextFileType type, boolean enabled) {
    if(type == TextToolstripTab.TextFileType.DELIMITED) {
      this.fDelimitedRadio.setEnabled(enabled);
    } else if(type == TextToolstripTab.TextFileType.FIXEDWIDTH) {
      this.fFixedwidthRadio.setEnabled(enabled);
    }

  }

  DelimiterPopupButton getDelimiterComboBox() {
    return this.fDelimiterCombo;
  }

  public void addTextFileTypeListener(TextToolstripTab.TextFileTypeListener listener) {
    this.fTextFileTypeListeners.add(listener);
  }

  public void removeTextFileTypeListener(TextToolstripTab.TextFileTypeListener listener) {
    this.fTextFileTypeListeners.remove(listener);
  }

  /**
   * An index loop that re-reads size each pass, so a listener added during dispatch is also
   * called.
   */
  private void fireTextFileTypeChanged(TextToolstripTab.TextFileType type) {
    for(int i = 0; i < this.fTextFileTypeListeners.size(); ++i) {
      this.fTextFileTypeListeners.get(i).textFileTypeChanged(type);
    }

  }

  interface TextFileTypeListener {
    void textFileTypeChanged(TextToolstripTab.TextFileType type);
  }

  static enum TextFileType {
    DELIMITED,
    FIXEDWIDTH;

    private TextFileType() {
    }
  }

  interface DelimiterListener {
    void delimiterChanged(String delimiter);
  }
}
