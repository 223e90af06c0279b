/*
 * Shows an enumerated property value as a label with a drop-down button in one panel, which serves
 * as both the renderer and the editor. The panel, label and popup are built lazily on the first
 * getRendererComponent call, so label updates before then only cache the text. For editable cells
 * the popup is filled in two hops: the editor's tags are read on the MATLAB thread once MATLAB is
 * idle, then the menu items are built on the event thread. Picking an item updates the label and
 * pushes the text to the editor, and updateComponent_EventThread pulls the editor's text back into
 * the label.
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

    private MJPanel fRendererPanel;
    private MJPanel fPanel;
    private MJLabel fLabel;
    
    private String fValue;
    private MJPopupMenu fPopupMenu;
    /**
     * Set to the number of tags when the menu items are built.
     */
    private int fNItems = 0;
    
    PropertyCellEnum(JComponent view, PropertyTarget target, int row, int column, NamedEditor editor) {
        super(view, target, row, column, editor);
    }
    
    /**
     * Created once on first use and reused, so every later call, including getEditorComponent,
     * returns the same panel.
     */
    MJPanel getRendererComponent() {
        if (fRendererPanel == null)
            fRendererPanel = createPanel();
        return fRendererPanel;
    }
    
    MJPanel getEditorComponent() {
        return getRendererComponent();
    }
    
    public void updateComponent_EventThread() {
        // The text is cached even when the label does not exist yet, because fLabel stays null
        // until createPanel runs.
        fValue = getEditor().getAsText();       
        if (fLabel != null)
            fLabel.setText(fValue);
    }

    public void actionPerformed(ActionEvent e) {
        // This listener is registered on the menu items built in createMenuItems_EventThread,
        // which is why the event source is cast to JMenuItem.
        String text = ((JMenuItem)e.getSource()).getText();
        if (fLabel != null) {
            fLabel.setText(text);
            setEnumValue(text);
        }
    }
    
    private class ShowPopup extends MouseAdapter {
        
        public void mousePressed(MouseEvent e) {
            // A press while the menu is already visible is ignored. The menu is sized to the
            // panel's width and opened one cell height below the panel's top, so it lines up just
            // under the row.
            if (!fPopupMenu.isShowing()) {
                fPopupMenu.setPopupSize(fPanel.getWidth(), fPopupMenu.getPreferredSize().height);
                fPopupMenu.show(fPanel, 0,
                        InspectorUIResources.getCellHeight());
            }           
        }
    }
    
    private void populatePopupMenu_MatlabThread() {
        // The tags are read on the MATLAB thread, and the Swing menu is touched only on the event
        // thread, hence the handoff through invokeLater.
        assert NativeMatlab.nativeIsMatlabThread();
        final String[] values = getEditor().getTags();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createMenuItems_EventThread(values);
            }
        });        
    }
    private void createMenuItems_EventThread(String[] values) {
        // Each tag becomes one menu item whose selection is routed to actionPerformed; items are
        // appended, not replacing any existing ones.
        if (fPopupMenu != null) {
            fNItems = values.length;
            for (int i = 0; i < values.length; i++) {
                JMenuItem item = new JMenuItem(values[i]);
                item.addActionListener(PropertyCellEnum.this);
                fPopupMenu.add(item);
            }    
        }        
    }
    
    private MJPanel createPanel() {
        BorderLayout layout = new BorderLayout();
        fPanel = new MJPanel(layout);
        
        int iconHorizontalOffset = InspectorUIResources.getIconHorizontalOffset();
        // If the editor throws while producing its text, the label starts out empty instead of
        // failing panel creation.
        String text = "";
        try {
            text = getEditor().getAsText();
        } catch (Exception e) {
            // keep going
        }
        fLabel = new MJLabel(text);
        fLabel.setBorder(BorderFactory.createEmptyBorder(0, iconHorizontalOffset, 0, 0));
        fPanel.add(fLabel, BorderLayout.CENTER);
        
        final MJButton button = PropertyCell.createRightSideButton(InspectorUIResources.getDropDownIcon());
        if (PlatformInfo.useWindowsXPAppearance()) {
            button.setUI(new BasicButtonUI());
        }
        
        if (isEditable()) {
            fPopupMenu = new MJPopupMenu();
            // Filling is deferred until MATLAB is idle, so a click before then opens an empty
            // menu.
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    populatePopupMenu_MatlabThread();
                    }
                });
            ShowPopup adapter = new ShowPopup();
            fLabel.addMouseListener(adapter);
            button.addMouseListener(adapter);
            fPanel.add(button, BorderLayout.EAST);
        } else {
            // Non-editable cells get the disabled color and no button, popup or mouse listener.
            fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
        }
        // Non-opaque, so the table row's own background shows through the cell.
        fPanel.setOpaque(false);
        return fPanel;
    }
    
    void setEnumValue(String value) {    
        // The comparison is made before the conversion below, so choosing " -" while the current
        // text is "-" still calls setAsText, with "-".
        if (!value.equals(getEditor().getAsText())) {
            if (value.equals(" -")) value = "-";
            getEditor().setAsText(value);
        }
    }
}
