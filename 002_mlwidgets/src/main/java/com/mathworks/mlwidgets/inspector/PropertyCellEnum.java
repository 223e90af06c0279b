/*
 * Shows an enumerated property as a label with a drop-down button, and lets the user pick a new
 * value from a popup menu of the editor's tags. The same panel is built once and serves as both
 * renderer and editor. For an editable cell, the tags are read on the MATLAB thread and the menu
 * items are then built on the event thread. Choosing an item updates the label and writes the
 * value back through the property editor.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

class PropertyCellEnum extends PropertyCell implements ActionListener {

  /**
   * Built lazily by getRendererComponent and shared with getEditorComponent, so both views always
   * show the same label.
   */
  private MJPanel fRendererPanel;
  private MJPanel fPanel;
  private MJLabel fLabel;
  private String fValue;

  private MJPopupMenu fPopupMenu;
  /**
   * Set when the menu items are built; it sizes the popup to one panel height per item.
   */
  private int fNItems = 0;

  PropertyCellEnum(JComponent label, PropertyTarget obj, int column, int row, NamedEditor editor) {
    super(label, obj, column, row, editor);
  }

  MJPanel getRendererComponent() {
    if (fRendererPanel == null) {
      fRendererPanel = createPanel();
    }
    return fRendererPanel;
  }

  MJPanel getEditorComponent() {
    return getRendererComponent();
  }

  /**
   * When the panel has not been created yet there is no label, so the text is only cached in
   * fValue.
   */
  public void updateComponent_EventThread() {
    fValue = getEditor().getAsText();
    if (fLabel != null) {
      fLabel.setText(fValue);
    }
  }

  /**
   * Each menu item registers this cell as its listener, so the item's text is the chosen value.
   */
  public void actionPerformed(ActionEvent event) {
    String value = ((JMenuItem) event.getSource()).getText();
    if (fLabel != null) {
      fLabel.setText(value);

      setEnumValue(value);
    }
  }

  /**
   * Attached to both the label and the button, so a press on either opens the menu; a press while
   * it is showing is ignored.
   */
  private class ShowPopup extends MouseAdapter {
    public void mousePressed(MouseEvent mouseEvent) {
      if (!fPopupMenu.isShowing()) {
        // A 20-pixel-tall panel with 5 items gives a popup of panel width by 100 pixels, placed
        // one cell height below the panel's top.
        fPopupMenu.setPopupSize(fPanel.getWidth(),
                                (fPanel.getHeight() * fNItems));

        fPopupMenu.show(fPanel, 0, InspectorUIResources.getCellHeight());
      }
    }
  }

  private void populatePopupMenu_MatlabThread() {
    // called in the Matlab Thread so call getTags()
    assert NativeMatlab.nativeIsMatlabThread();

    // The tags are read here on the MATLAB thread, while the Swing menu items must be created on
    // the event thread.
    final String[] tags = getEditor().getTags();

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createMenuItems_EventThread(tags);
      }
    });
  }

  private void createMenuItems_EventThread(String[] tags) {
    // Runs only for an editable cell, since only then is fPopupMenu created.
    if (fPopupMenu != null) {
      fNItems = tags.length;

      for (int i = 0; i < tags.length; i++) {
        JMenuItem menuItem = new JMenuItem(tags[i]);
        menuItem.addActionListener(this);
        fPopupMenu.add(menuItem);
      }
    }
  }

  private MJPanel createPanel() {
    BorderLayout panelLayout = new BorderLayout();
    fPanel = new MJPanel(panelLayout);
    int iconHorizontalOffset = InspectorUIResources.getIconHorizontalOffset();

    // failures reading the current value leave the label empty
    String value = "";
    try {
      value = getEditor().getAsText();
    }
    catch (Exception ex) {
    }
    fLabel = new MJLabel(value);
    fLabel.setBorder(BorderFactory.createEmptyBorder(0, iconHorizontalOffset, 0, 0));
    fPanel.add(fLabel, BorderLayout.CENTER);

    MJButton button = PropertyCell.createRightSideButton(InspectorUIResources.getDropDownIcon());

    // Under the Windows XP appearance the button gets a basic UI instead of the platform one.
    if (PlatformInfo.useWindowsXPAppearance()) {
      button.setUI(new BasicButtonUI());
    }

    // If cell is editable, then attach event listeners
    if (isEditable()) {
      fPopupMenu = new MJPopupMenu();
      // The menu is created empty now and filled once MATLAB is ready, so it can be opened before
      // its items exist.
      Matlab.whenMatlabReady(new Runnable() {
        public void run() {
          populatePopupMenu_MatlabThread();
        }
      });

      ShowPopup showPopup = new ShowPopup();
      fLabel.addMouseListener(showPopup);
      button.addMouseListener(showPopup);

      // A read-only cell gets no button, no popup and no mouse listeners, only a greyed label.
      fPanel.add(button, BorderLayout.EAST);
    }
    else {
      fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
    }

    fPanel.setOpaque(false);
    return fPanel;
  }

  void setEnumValue(String value) {
    // Picking the value already shown sends nothing to the editor; the tag " -" is sent as "-".
    if (!value.equals(getEditor().getAsText())) {
      if (value.equals(" -")) {
        value = "-";
      }

      getEditor().setAsText(value);
    }
  }

}
