/*
 * Read-only text area used as a preview selector; it shows a source-type prompt until setText
 * replaces it and asks for half of the preview pane.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJTextArea;

import javax.swing.text.JTextComponent;

public class TextSelector extends DataPreviewSelector {
  public TextSelector() {
    super(new MJTextArea(ImportUtils.getResource("dssp.selectSourceType")));
    ((JTextComponent)getChildComponent()).setEditable(false);
  }

  public void setText(String text) {
    ((JTextComponent)getChildComponent()).setText(text);
  }

  public double getPreviewPaneRatio() {
    return 0.5;
  }
}
