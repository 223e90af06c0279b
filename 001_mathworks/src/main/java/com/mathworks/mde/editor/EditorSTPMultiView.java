/*
 * A multi-view syntax text pane whose primary pane is an EditorSyntaxTextPane, and which exposes
 * split-divider control and the primary pane's key provider to editor code.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

import java.awt.event.KeyEvent;

public class EditorSTPMultiView extends SyntaxTextPaneMultiView {
  protected SyntaxTextPane createPrimarySTP() {
      return new EditorSyntaxTextPane();
  }

  protected void processKeyEvent(KeyEvent e) {
      super.processKeyEvent(e);
  }
    
  public SyntaxTextPane getPrimarySTP() {
      return super.getPrimarySTP();
  }
    
  void setSplitLocation(final int position, final double divider){
      // Only positions 1 and 2 are accepted; any other value is silently ignored.
      if (position == 1 || position == 2) {
          splitAndSetDividerLocation(position, divider);
      }
  }
    
  double getSplitLoction() {
      return getSplitDividerLocation();
  }

  public void setPreferenceKeyProvider(SyntaxTextPane.UniqueKeyProvider fileInfoProvider) {
    // The key provider is set on the primary pane only.
    fPrimaryPane.setUniqueKeyProvider(fileInfoProvider);
  }
}
